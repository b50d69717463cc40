package code.ui.main_section_wallpaper.category_detail;

import code.ui.base.BaseContract$Presenter;

/**
 * Adds nothing to the base presenter; the type argument binds it to this screen's view contract.
 */
public interface DetailCategoryContract$Presenter extends BaseContract$Presenter<DetailCategoryContract$View> {
}
