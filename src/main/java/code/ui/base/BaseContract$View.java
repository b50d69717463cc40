package code.ui.base;

import code.utils.interfaces.IBaseView;

public interface BaseContract$View extends IBaseView {

    /**
     * Gives the hosting activity to the presenter side. PresenterActivity returns itself here.
     */
    BaseActivity getActivity2();

}
