/*
 * Contract for showing the cleaner tutorial against a supplied view owner.
 */
package code.ui.tutorial.cleaner;

public interface TutorialCleanerContract$TutorialImpl {
    void showTutorial(TutorialCleanerContract$ViewOwner tutorialCleanerContract$ViewOwner);
}
