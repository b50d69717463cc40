/*
 * Presenter that adds nothing to BasePresenter, so all its behaviour comes from the base class.
 */
package code.ui.pip_activities.battery_optimization;

import code.ui.base.BaseContract;
import code.ui.base.BasePresenter;

public final class PipBatteryOptimizationPresenter extends BasePresenter<BaseContract.View> {}
