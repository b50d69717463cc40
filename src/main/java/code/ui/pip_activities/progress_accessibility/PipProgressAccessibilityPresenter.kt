/*
 * Adds nothing to BasePresenter; the activity attaches its view in initViews.
 */
package code.ui.pip_activities.progress_accessibility

import code.ui.base.BaseContract
import code.ui.base.BasePresenter

class PipProgressAccessibilityPresenter : BasePresenter<BaseContract.View>()
