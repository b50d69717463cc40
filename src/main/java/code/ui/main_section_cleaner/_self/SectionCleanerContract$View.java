/*
 * View contract for the cleaner section, exposing the owner of the views the cleaner tutorial
 * spotlights.
 */
package code.ui.main_section_cleaner._self;

import code.ui.base.BaseContract$View;
import code.ui.tutorial.cleaner.TutorialCleanerContract$ViewOwner;

public interface SectionCleanerContract$View extends BaseContract$View {
    TutorialCleanerContract$ViewOwner getTutorialViewOwner();
}
