/*
 * Supplies the two views the cleaner tutorial spotlights: the start target first, then the end
 * target.
 */
package code.ui.tutorial.cleaner;

import android.view.View;

import code.ui.tutorial.TutorialViewsOwner;

/**
 * Views owner for {@link CleanerTutorialImpl}
 */
public interface TutorialCleanerContract$ViewOwner extends TutorialViewsOwner {

    View getEndTargetView();

    View getStartTargetView();
}
