/*
 * Declares the rating contract for dialogs and a static helper that saves a chosen rating, logs it
 * through the dialog's API, then acts on its value. A rating of five opens the app's Google Play
 * page, zero does nothing, and any other value shows a success toast. The helper reads the
 * dialog's type, API and context object from the interfaces it extends.
 */
package code.utils.interfaces;

import android.os.Build;
import android.view.Gravity;
import java.util.Locale;
import code.network.api.LogBody;
import code.utils.Preferences;
import code.utils.Res;
import code.utils.consts.Action1;
import code.utils.consts.ActivityRequestCode;
import code.utils.consts.Category;
import code.utils.consts.Label;
import code.utils.consts.Type;
import code.utils.tools.CustomToast;
import code.utils.tools.Tools;

public interface IRatingDialog extends IBaseDialog, ISupportObjContext, ISupportApi {

    /** setRating - установить рейтинг **/
    void setRating(final int rating, final String comment);

    final class DefaultImpls {

        // Default-argument bridge: bit 2 of the mask means the comment was omitted and defaults to null
        public static void setRating$default(final IRatingDialog context, int r, String comment, int mask, Object obj){
            // A non-null trailing object marks a super call, which this bridge rejects.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setRating");
            }
            context.setRating(r, (mask & 2) != 0 ? null : comment);
        }

        public static void setRating(final IRatingDialog context, int r, String comment){
            // The rating is saved before logging and dispatch, so it is stored even if a later
            // step throws.
            Preferences.Static.saveRating(r);
            String act;
            // Only the two rating types get a label; any other type logs an empty action string.
            switch (context.getType()){
                case RATING_WITH_CAT: act = Label.Companion.getRatingWithCat(); break;
                case RATING: act = Label.Companion.getRating(); break;
                default: act = ""; break;
            }
            // A missing comment is logged as an empty string rather than null.
            Tools.sendLog(context.getApi(),
                    new LogBody(0, Type.Companion.getRatingType(), Build.MANUFACTURER, Build.MODEL, Tools.W(),
                            Locale.getDefault().getLanguage(), Build.VERSION.SDK_INT, 518, act,
                            Category.Companion.getRatingCategory(), Action1.COMPANION.getRatingAction(), act,
                            "rating = " + r, comment != null ? comment : ""),
                    true);
            // For example, r = 3 falls to the default branch and shows the toast, while r = 0
            // shows nothing.
            switch (r){
                case 5: Tools.openGooglePlay(context.getContextObject(), Res.getAppContext().getPackageName(), ActivityRequestCode.RATE_APP_GOOGLE_PLAY.getCode()); break;
                case 0: break;
                default: CustomToast.Companion.show7(CustomToast.Companion.Type.SUCCESS, Res.getString(2131820845), false, "", false, Gravity.BOTTOM); break;
            }
        }
    }
}
