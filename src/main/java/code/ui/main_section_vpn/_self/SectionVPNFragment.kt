/*
 * Shows the VPN screen, with connection state, current location and IP, chosen server, remaining
 * time and a buy-plan button, and passes user actions to the injected
 * SectionVPNContract.Presenter. The presenter drives the screen back through the View callbacks:
 * changeState switches the layout between disconnected, connecting and connected,
 * setCurrentLocation fills the location row and setUpdateTime fills the remaining time. The
 * presenter must be injected before onCreateView, which hands it to the base class. onViewReady
 * wires the click listeners and builds the refresh animation, and setCurrentLocation later starts
 * and stops that animation. Flag images go to their views and are also stored as a bitmap in
 * VpnManager for the panel notification.
 */
package code.ui.main_section_vpn._self

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import code.di.PresenterComponent
import code.network.api.LocationInfo
import code.ui.base.BaseActivity
import code.ui.base.PresenterFragment
import code.ui.main.MainActivity
import code.ui.main_section_vpn.chooseServer.ChooseVPNServerActivity
import code.utils.PhUtils
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.managers.SmartControlPanelNotificationManager
import code.utils.managers.SmartControlPanelNotificationManager.Static.RequesterUpdatePanelNotification
import code.utils.managers.VpnManager
import code.utils.managers.vpn.AtomVpnManager
import code.utils.managers.vpn.VpnLocation
import code.utils.tools.CustomToast
import code.utils.tools.Tools
import code.utils.tools.loadBitmapBlocking
import code.utils.tools.loadUrl
import code.utils.lazyFragmentView
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.belreren.R
import javax.inject.Inject
import kotlinx.coroutines.launch

class SectionVPNFragment : PresenterFragment(), SectionVPNContract.View,
	SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Injected through injectDependencies; being lateinit, any read before injection throws.
	 */
	@Inject
	lateinit var presenter: SectionVPNContract.Presenter

	/**
	 * Built in startRefreshAnimation and reused by setCurrentLocation to spin or stop the refresh
	 * icon.
	 */
	private var animation: RotateAnimation? = null
	private val layoutId = R.layout.fragment_section_vpn
	private val progressBar by lazyFragmentView<ProgressBar>(R.id.progressBar)
	private val fragmentLayout by lazyFragmentView<View>(R.id.fragmentLayout)
	private val swipeRefresh by lazyFragmentView<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
	private val buyPlanButton: AppCompatButton by lazyFragmentView(R.id.btnBuyPlan)
	private val locationRefreshIcon: AppCompatImageView by lazyFragmentView(R.id.ivLocationRefresh)
	private val locationFlag: AppCompatImageView by lazyFragmentView(R.id.ivLocationFlag)
	private val chooseServerFlag: AppCompatImageView by lazyFragmentView(R.id.ivChooseServerFlag)
	private val vpnIcon: TextView by lazyFragmentView(R.id.ivVPN)
	private val chooseServerIcon: AppCompatImageView by lazyFragmentView(R.id.ivChooseServerIcon)
	private val mainButton: AppCompatButton by lazyFragmentView(R.id.btnMain)
	private val chooseServerLayout: RelativeLayout by lazyFragmentView(R.id.rlChooseServer)
	private val mainTitle: AppCompatTextView by lazyFragmentView(R.id.tvMainTitle)
	private val expiredTime: AppCompatTextView by lazyFragmentView(R.id.tvExpiredTime)
	private val locationCountry: AppCompatTextView by lazyFragmentView(R.id.tvLocationCountry)
	private val locationIp: AppCompatTextView by lazyFragmentView(R.id.tvLocationIp)
	private val mainHint: AppCompatTextView by lazyFragmentView(R.id.tvMainHint)
	private val chooseServerCountry: AppCompatTextView by lazyFragmentView(R.id.tvChooseServerCountry)

	override fun getContext(): FragmentActivity? = activity
	override fun getLayoutResId(): Int = layoutId
	override fun getTitle(): String = Res.string(R.string.vpn)

	override fun getBaseActivity(): BaseActivity? = activity as? BaseActivity
	override fun requireActivity2(): BaseActivity? = getBaseActivity()

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// The presenter is handed to the base class right after the view is created, so it must
		// already be injected here.
		val view = super.onCreateView(inflater, container, savedInstanceState)
		setPresenter(presenter)
		return view
	}

	override fun onResume() {
		super.onResume()
		// Re-evaluated on every resume so the button reflects premium changes made while the
		// screen was hidden.
		updateBuyPlanButton()
	}

	@SuppressLint("CheckResult")
	override fun onViewReady(view: View, savedInstanceState: Bundle?) {
		super.onViewReady(view, savedInstanceState)
		logOpenEvent()
		Tools.addStatusBarPadding(fragmentLayout)
		swipeRefresh?.setColorSchemeResources(R.color.colorPrimary)
		swipeRefresh.setOnRefreshListener(this)
		// Each listener logs its own analytics event before acting.
		locationRefreshIcon?.setOnClickListener {
			PhUtils.logEvent("vpn_location_reload")
			presenter.onVpnToggled()
		}
		mainButton?.setOnClickListener {
			PhUtils.logEvent("vpn_connect")
			presenter.clearData()
		}
		chooseServerLayout?.setOnClickListener {
			PhUtils.logEvent("vpn_server_select")
			ChooseVPNServerActivity.open(this)
		}
		buyPlanButton?.setOnClickListener {
			openUnlimitedVpn()
		}
		// The animation must exist before the presenter's first setCurrentLocation(updating =
		// true) call, which starts it.
		startRefreshAnimation()
		updateBuyPlanButton()
	}

	override fun initViews() {
		presenter.attachView(this)
	}

	override fun injectDependencies(presenterComponent: PresenterComponent) {
		presenterComponent.injectSectionVPNFragment(this)
	}

	/**
	 * When the activity is not a MainActivity the callback runs at once, with no permission step.
	 */
	override fun showConfirmation(onDone: () -> Unit) {
		(activity as? MainActivity)?.runAfterPermission(onDone) ?: onDone()
	}

	override fun onRefresh() {
		Tools.logDebug(TAG, "onRefresh()")
		// The swipe spinner is cleared later, when the presenter calls changeState.
		presenter.loadData()
	}

	// 1 - disconnected, 2 - connecting, 3 - connected
	override fun changeState(state: Int, needUpdateLocation: Boolean) {
		Tools.logInfo(TAG, "changeState($state, $needUpdateLocation)")

		// Every state change ends any loading dialog and swipe spinner, whatever the state value.
		showLoadingDialog(false)
		swipeRefresh?.isRefreshing = false

		if (needUpdateLocation) presenter.onVpnToggled()

		when (state) {
			// Disconnected: the remaining time is shown only if VpnManager still reports time
			// left, e.g. timeLeft() = 0 picks layout 0 and hides it.
			1 -> {
				swipeRefresh?.isEnabled = true
				updateLayoutForState(
					if (VpnManager.timeLeft() > 0L) {
						1
					} else {
						0
					}
				)
				mainTitle?.visibility = View.VISIBLE
				mainTitle?.text = Res.string(R.string.country_of_connection)
				// This sets the main button's selection, and setupButtonMain below keeps it
				// because no selected value is passed.
				updateChooseServerView()
				chooseServerIcon?.visibility = View.VISIBLE
				chooseServerLayout?.isEnabled = true
				chooseServerCountry?.isEnabled = true
				chooseServerLayout?.visibility = View.VISIBLE
				mainHint?.visibility = View.VISIBLE
				mainHint?.text = Res.string(R.string.label_connection_description)
				progressBar?.visibility = View.GONE
				setupButtonMain(R.string.text_btn_to_connect, R.drawable.bg_btn_green_disable)
			}
			// Connecting: refresh is disabled and the main button is blocked, which also clears
			// its selection.
			2 -> {
				swipeRefresh?.isEnabled = false
				updateLayoutForState(0)
				mainTitle?.visibility = View.VISIBLE
				mainTitle?.text = Res.string(R.string.text_state_connecting)
				chooseServerLayout?.visibility = View.INVISIBLE
				mainHint?.visibility = View.INVISIBLE
				progressBar?.visibility = View.VISIBLE
				setupButtonMain(
					R.string.text_btn_terminate_connection,
					R.drawable.bg_btn_green_disable,
					needBlocking = true
				)
			}
			3 -> {
				swipeRefresh?.isEnabled = true
				updateLayoutForState(1)
				mainTitle?.visibility = View.VISIBLE
				mainTitle?.text = Res.string(R.string.text_title_connected_to)
				updateChooseServerView()
				chooseServerIcon?.visibility = View.VISIBLE
				chooseServerLayout?.isEnabled = true
				chooseServerCountry?.isEnabled = true
				chooseServerLayout?.visibility = View.VISIBLE
				mainHint?.visibility = View.VISIBLE
				mainHint?.text = Res.string(R.string.hint_vpn_state_connected)
				progressBar?.visibility = View.GONE
				setupButtonMain(R.string.vpn_state_disconnected, R.drawable.bg_btn_red)
				// Runs on every change into the connected state, not just the first.
				presenter.attachLifecycle(lifecycle)
			}
		}
	}

	override fun showConnectedToast() {
		CustomToast.show7(CustomToast.Companion.Type.SUCCESS, getString(R.string.successfully_connected))
	}

	/**
	 * Picks between the base class's showLoading and hideLoading.
	 */
	override fun showLoadingDialog(show: Boolean, text: String?, callback: (() -> Unit)?) {
		if (show) {
			showLoading(text, callback)
		} else {
			hideLoading()
		}
	}

	override fun hideLoading2() = showLoadingDialog(false)

	override fun hideProgress() {
		progressBar?.visibility = View.GONE
	}

	override fun updateBuyPlanButton() {
		setBuyPlanButtonVisibility()
	}

	override fun setUpdateTime(time: String?) {
		Tools.logError(TAG, "setExpiredTime($time)")
		// A null time empties the label but leaves its colour as it was.
		if (time == null) {
			expiredTime?.text = ""
		} else {
			expiredTime?.setTextColor(Color.WHITE)
			expiredTime?.text = Res.formattedString(R.string.text_time_remains, time)
		}
	}

	override fun setCurrentLocation(
		updating: Boolean,
		location: LocationInfo?,
		connectedTo: VpnLocation?,
	) {
		// Stays as the error text when nothing below replaces it, for example while updating with
		// no connected server.
		var name = Res.string(R.string.text_error_check_location)
		// A connected server's flag wins over the detected location's flag.
		var iconUrl = connectedTo?.getFlagUrl() ?: location?.getCountryIconUrl()

		if (updating) {
			locationRefreshIcon?.startAnimation(animation)
		} else {
			locationRefreshIcon?.clearAnimation()
		}

		when {
			connectedTo != null -> {
				VpnManager.setStatusText(connectedTo.title)
				name = connectedTo.title
			}
			updating || location == null -> Unit
			(location.location?.length ?: 0) > 0 -> {
				VpnManager.setStatusText(location.location)
				name = when {
					location.city?.isNotBlank() == true -> "${location.location}, ${location.city}"
					else -> "${location.location}"
				}
			}
		}

		locationCountry?.text = name
		iconUrl.loadFlagIcon(locationFlag)
		locationIp?.text = when {
			updating -> ""
			location != null -> location.ip ?: "0.0.0.0"
			else -> "0.0.0.0"
		}
	}

	override fun showErrorMessage(error: Int?, payload: Any?) {
		Tools.logError(TAG, "error($error)")
		showLoadingDialog(false)

		// A null error only hides the loading dialog; otherwise the code picks a message and shows
		// a snackbar whose retry action calls presenter.clearData.
		error?.let {
			val errorMessage =  when (it) {
				getStateConnected() -> getString(R.string.text_error_vpn_auth_failed)
				getStateFailed() -> getString(R.string.text_error_vpn_no_network)
				getStateUpdating() -> getString(R.string.text_error_get_vpn_config_server)
				getStateDisconnecting() -> getString(R.string.text_error_check_user_data)
				else -> getString(R.string.text_error_vpn_start)
			}
			showSnack(
				errorMessage,
				getString(R.string.btn_retry),
				{ presenter.clearData() })
			(payload as? Int)?.let { state -> changeState(state) }
		}
	}

	fun openUnlimitedVpn() {
		PhUtils.logEvent("vpn_unlimited_vpn")
		PhUtils.showSupportDialog(requireActivity(), "vpn")
	}

	private fun setBuyPlanButtonVisibility() {
		// Premium while connected hides the button at once; otherwise it is decided inside a
		// coroutine on the fragment's lifecycle scope, cancelled when that lifecycle is destroyed.
		if (PhUtils.isPremium() && presenter.isConnected()) {
			buyPlanButton.visibility = View.GONE
			return
		}
		lifecycleScope.launch {
			buyPlanButton.visibility =
				if (PhUtils.isPremium() && PhUtils.hasPremiumVpnAccess()) View.GONE else View.VISIBLE
		}
	}

	private fun logOpenEvent() {
		PhUtils.logEvent("vpn_click")
		Tools.trackAction(
			Action.open(),
			Bundle().apply {
				// The same screen name goes into both screen_name and label.
				val screenName = ScreenName.sectionVpn()
				putString("screen_name", screenName)
				putString("category", Category.vpn())
				putString("label", screenName)
			}
		)
	}

	/**
	 * Extension on a nullable URL so callers can pass a missing flag URL; a null view skips
	 * everything.
	 */
	private fun String?.loadFlagIcon(iv: ImageView?) {
		iv ?: return
		val context = Res.context()
		// The default flag shows while loading and when loading fails.
		val options = RequestOptions()
			.fitCenter()
			.placeholder(ContextCompat.getDrawable(context, R.drawable.ic_flag_def))
			.error(ContextCompat.getDrawable(context, R.drawable.ic_flag_def))
			.priority(Priority.HIGH)
		loadUrl(context, this.orEmpty(), iv, options)
		// The same URL is loaded again as a bitmap on a background executor for VpnManager, and a
		// null URL stores a null bitmap. The panel notification is refreshed only while
		// AtomVpnManager reports a switch in progress, and any failure is logged rather than
		// thrown.
		Tools.runOnExecutor {
			try {
				VpnManager.setBitmap(this?.let { loadBitmapBlocking(Res.context(), it) })
				if (AtomVpnManager.isSwitching()) {
					SmartControlPanelNotificationManager.updatePanel(RequesterUpdatePanelNotification.VPN_CHANGE)
				}
			} catch (e: Throwable) {
				Tools.logErrorWithThrowable(TAG, "!!ERROR setIconFlag($iv, $this)", e)
			}
		}
	}

	private fun startRefreshAnimation() {
		// One full turn every 2000 ms around the icon's centre, repeated without end at a constant
		// speed.
		animation = RotateAnimation(
			0f, 360f,
			Animation.RELATIVE_TO_SELF, 0.5f,
			Animation.RELATIVE_TO_SELF, 0.5f
		).apply {
			interpolator = LinearInterpolator()
			repeatCount = Animation.INFINITE
			duration = 2000
		}
		locationRefreshIcon?.animation = animation
	}

	// 0 - hide remaining time, 1 - show icon or remaining time depending on connection
	private fun updateLayoutForState(state: Int) {
		// In state 1 exactly one of the VPN icon and the remaining time is visible: the icon when
		// connected, the time when not.
		when (state) {
			0 -> {
				expiredTime?.visibility = View.GONE
				vpnIcon?.visibility = View.VISIBLE
			}
			1 -> {
				vpnIcon?.visibility = if (presenter.isConnected()) View.VISIBLE else View.GONE
				expiredTime?.visibility = if (!presenter.isConnected()) View.VISIBLE else View.GONE
			}
			else -> {
				vpnIcon?.visibility = View.VISIBLE
				expiredTime?.visibility = View.VISIBLE
			}
		}
	}

	private fun updateChooseServerView() {
		// With no chosen server the row shows the prompt text and default flag and deselects the
		// main button; otherwise it shows the server's title and flag and selects it.
		val location = presenter.getCurrentLocation()
		if (location == null) {
			chooseServerCountry?.text = Res.string(R.string.text_choose_server_vpn)
			chooseServerFlag?.setImageResource(R.drawable.ic_flag_def)
			mainButton?.isSelected = false
		} else {
			chooseServerCountry?.text = location.title
			location.getFlagUrl().loadFlagIcon(chooseServerFlag)
			mainButton?.isSelected = true
		}
	}

	override fun setupButtonMain(
		textId: Int?,
		bgId: Int?,
		selected: Boolean?,
		needBlocking: Boolean?
	) {
		Tools.logError(TAG, "setupBtnMain($needBlocking)")
		mainButton?.visibility = View.VISIBLE
		// Null text or background ids leave the button's current text or background as they are.
		textId?.let { id ->
			mainButton?.text = Res.string(id)
		}
		bgId?.let { id ->
			mainButton?.background = Res.drawable(id)
		}
		// Blocking disables and deselects the button; otherwise it is enabled and takes the given
		// selection, else keeps its current one, else false.
		if (needBlocking == true) {
			mainButton?.isSelected = false
			mainButton?.isEnabled = false
		} else {
			mainButton?.isEnabled = true
			mainButton?.isSelected = selected ?: mainButton?.isSelected ?: false
		}
	}

	companion object {

		fun newInstance(): SectionVPNFragment {
			return SectionVPNFragment()
		}
	}


}
