/*
 * Starts the cleaner tutorial: it first records the tutorial as shown in Preferences, then passes
 * the view's tutorialViewOwner, or null when view is null, to the injected tutorial.
 */
package code.ui.main_section_cleaner._self

import code.ui.base.BasePresenter
import code.ui.tutorial.cleaner.TutorialCleanerContract
import code.utils.Preferences
import javax.inject.Inject

class SectionCleanerPresenter : BasePresenter<SectionCleanerContract.View>(),
        SectionCleanerContract.Presenter {

    @Inject lateinit var tutorial: TutorialCleanerContract.TutorialImpl

    override fun startCleaning() {
        Preferences.markCleanerTutorialShown()

        tutorial.showTutorial(view?.tutorialViewOwner)
    }
}
