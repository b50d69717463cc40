/*
 * Presenter contract for the cleaner section, adding a start-cleaning command.
 */
package code.ui.main_section_cleaner._self;

import code.ui.base.BaseContract$Presenter;

public interface SectionCleanerContract$Presenter extends BaseContract$Presenter<SectionCleanerContract$View> {
    void startCleaning();
}
