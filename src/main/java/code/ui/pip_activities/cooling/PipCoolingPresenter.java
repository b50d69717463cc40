/*
 * Presenter with no members of its own, so it relies entirely on BasePresenter.
 */
package code.ui.pip_activities.cooling;

import code.ui.base.BaseContract;
import code.ui.base.BasePresenter;

public final class PipCoolingPresenter extends BasePresenter<BaseContract.View> {}
