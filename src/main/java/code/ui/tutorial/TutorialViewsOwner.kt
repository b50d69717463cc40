/*
 * Lets tutorials get the host Activity and close the tutorial.
 */
package code.ui.tutorial

import android.app.Activity

interface TutorialViewsOwner {
    fun getActivity2(): Activity?
    fun hideTutorial()
}
