/*
 * Builds and starts a two-step spotlight tutorial for the cleaner section. showTutorial gives the
 * view owner to buildTutorialTargets, which inflates one pointer view per target, configures it
 * and registers it through the base class. The list then goes to startSpotlight, with the start
 * target before the end target.
 */
package code.ui.tutorial.cleaner;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import code.ui.tutorial.TutorialBase;
import code.utils.Res;

import com.takusemba.spotlight.target.Target;

import java.util.ArrayList;

public final class CleanerTutorialImpl
  extends TutorialBase
  implements TutorialCleanerContract$TutorialImpl
{
  @Override
  public void showTutorial(TutorialCleanerContract$ViewOwner viewOwner) {
    // A null owner turns the call into a no-op instead of a failure.
    if (viewOwner != null) {
      startSpotlight(viewOwner, buildTutorialTargets(viewOwner));
    }
  }

  private ArrayList<Target> buildTutorialTargets(TutorialCleanerContract$ViewOwner viewOwner) {
    ArrayList<Target> tutorialTargets = new ArrayList<>();
    Activity activity = viewOwner.getActivity2();
    int diameterPlus = getTargetRadius() * 2;
    // The pointer offset is a dimension resource plus dpToPx of the target diameter plus 20; with
    // a radius of 30 that is the resource value plus dpToPx(80).
    int spotlightContentOffset = (int) Res.Companion.getRes().getDimension(2131165375) + Res.Companion.dpToPx(diameterPlus + 20);

    View sectionCleaningView = inflatePointerView(activity, 2131558604);
    TutorialBase.setupPointerView$default(this, sectionCleaningView, spotlightContentOffset, 0, 0, 0,
      Gravity.START, Integer.valueOf(2131821135),
      2131821522, 0, 284, null);
    TutorialBase.addTarget$default(this, activity, tutorialTargets, viewOwner.getStartTargetView(), sectionCleaningView, getTargetRadius(), null, null, 96, null);
    sectionCleaningView.setVisibility(View.VISIBLE);

    View scaningView = inflatePointerView(activity, 2131558604);
    TutorialBase.setupPointerView$default(this, scaningView, spotlightContentOffset, 0, 0, 0,
      Gravity.CENTER_HORIZONTAL, Integer.valueOf(2131821320),
      2131821524, 0, 284, null);
    TutorialBase.addTarget$default(this, activity, tutorialTargets, viewOwner.getEndTargetView(), scaningView, getTargetRadius(), null, null, 96, null);
    // At build time only the first pointer view is visible; this second one starts hidden.
    scaningView.setVisibility(View.GONE);

    return tutorialTargets;
  }
}
