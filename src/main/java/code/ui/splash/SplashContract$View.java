/*
 * Callbacks the splash presenter uses to drive its activity: finish the splash, show loading, or
 * show a start dialog whose confirm and cancel actions are passed as function values.
 */
package code.ui.splash;

import code.ui.base.BaseActivity;
import code.ui.base.BaseContract$View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface SplashContract$View extends BaseContract$View {
	BaseActivity getBaseActivity();

	void onSplashFinished();

	void showLoadingScreen();

	void showStartDialog(boolean isCancelable, boolean isFirstLaunch, String message, Function0<Unit> onConfirm, Function0<Unit> onCancel);
}
