package code.ui.main_section_wallpaper.category_detail;

import code.ui.base.BaseContract$View;

/**
 * Declares no members of its own beyond BaseContract$View.
 */
public interface DetailCategoryContract$View extends BaseContract$View {
}
