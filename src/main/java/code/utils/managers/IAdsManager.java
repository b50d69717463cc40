package code.utils.managers;

import android.app.Activity;

import code.utils.interfaces.ITagImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface IAdsManager extends ITagImpl {
    /**
     * actionOnDismiss is the callback for when the interstitial is dismissed.
     */
    IAdsManager tryLoadInterstitialTrueActionAd(Function0<Unit> actionOnDismiss);

    /** The activity interstitials are shown over; null releases it. */
    void setActivity(Activity activity);

    /** Whether an interstitial follows a tap on play (then an apology dialog is offered). */
    boolean isShowInterstitialAfterTappingPlay();
}
