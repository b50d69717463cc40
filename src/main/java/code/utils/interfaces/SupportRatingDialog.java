/*
 * Contract for a view that records a rating. DefaultImpls.setRating2 logs the call, saves the
 * rating to preferences, then acts on its value.
 */
package code.utils.interfaces;

import android.os.Handler;
import android.view.Gravity;

import code.utils.Preferences;
import code.utils.Res;
import code.utils.consts.ActivityRequestCode;
import code.utils.tools.CustomToast;
import code.utils.tools.CustomToast.Companion.Type;
import code.utils.tools.Tools;

public interface SupportRatingDialog extends IBaseView, ITag {
    void setRating(int rating, String loaderKey);

    Handler getHandler();

    final class DefaultImpls {

        public static void setRating2(SupportRatingDialog dialog, int rating, String loaderKey) {
            Tools.Static tools = Tools.Static;
            tools.log(dialog.getTAG(), "setRating(" + rating + ", " + (loaderKey) + ")");
            Preferences.Static.saveRating(rating);
            // Rating 0 is saved but nothing is shown. A rating of 5 opens the app's Google Play
            // page. Any other nonzero value, such as 3, shows a success toast at the bottom of the
            // screen.
            if (rating != 0) {
                if (rating != 5) {
                    CustomToast.Companion.show7(Type.SUCCESS, Res.getString(2131886495), false, "", false, Gravity.BOTTOM);
                } else {
                    tools.openGooglePlay(dialog.getContextObject(), Res.getAppContext().getPackageName(), ActivityRequestCode.RATE_APP_GOOGLE_PLAY.getCode());
                }
            }
        }
    }
}
