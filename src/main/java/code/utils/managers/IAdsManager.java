package code.utils.managers;

import code.utils.interfaces.ITagImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface IAdsManager extends ITagImpl {
    /**
     * actionOnDismiss is the callback for when the interstitial is dismissed.
     */
    IAdsManager tryLoadInterstitialTrueActionAd(Function0<Unit> actionOnDismiss);
}
