/*
 * Shows a list of trash types that can be cleared and passes the user's taps to a presenter, which
 * drives the screen through its loading, item-list and done states. The companion builds the
 * launch intent and stores a notification type name under "TYPE_NOTIFICATION". That extra later
 * decides whether the toolbar's home button opens MainActivity or goes back. initScreen sets up
 * the toolbar and the adapter, and initViews attaches the presenter. The result starts as canceled
 * and becomes OK once the clean-memory request returns.
 */
package code.ui.few_space._self

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import code.data.adapters.base.FlexibleModelAdapter
import code.data.items.OfferClearTrashItem
import code.data.items.OfferClearTrashItemInfo
import code.di.PresenterComponent
import code.ui.base.PresenterActivity
import code.ui.main.MainActivity
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.IModelView
import code.utils.interfaces.ITagImpl
import code.utils.managers.LocalNotificationManager.NotificationObject
import code.utils.tools.Tools
import code.utils.Res
import code.utils.bindView
import com.belreren.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

class FewSpaceActivity : PresenterActivity(), FewSpaceContract.View, FlexibleAdapter.OnItemClickListener, IModelView.Listener {

    companion object : ITagImpl {
        val requestCode = ActivityRequestCode.FEW_SPACE_ACTIVITY.code
        val activityClass: Class<*> = FewSpaceActivity::class.java

        /**
         * Always launches with the app context and the default NONE type, so only callers of
         * buildIntent that pass another type mark the screen as opened from a notification.
         */
        fun open(objContext: Any) {
            Tools.logDebug(TAG, "open()")
            Tools.startActivityForResultSafe(objContext, buildIntent(Res.getAppContext()), requestCode)
        }

        /**
         * Writes the type's name rather than the object, so isOpenedFromNotification has to map it
         * back with NotificationObject.getByName.
         */
        fun buildIntent(ctx: Context, typeNotification: NotificationObject = NotificationObject.NONE): Intent {
            val intent = Intent(ctx, activityClass)
            intent.putExtra("TYPE_NOTIFICATION", typeNotification.name)
            return intent
        }
    }


    override fun sendAnalytics() {
        Tools.sendAnalyticsEvent(
                Action.OPEN_NEW_SCREEN,
                Bundle().apply {
                    putString("screen_name", ScreenName.FEW_SPACE)
                    putString("category", Category.OPEN_SCREEN)
                    putString("label", ScreenName.FEW_SPACE)
                }
        )
    }

    private val layoutRes: Int = R.layout.activity_few_space
    override val layoutId: Int get() = layoutRes

    private val ivBackground: AppCompatImageView? by bindView(R.id.ivBackground)
    private val list: RecyclerView? by bindView(R.id.list)
    private val llEmptyAcceleration: LinearLayout? by bindView(R.id.llEmptyAcceleration)
    private val loadView: LinearLayoutCompat? by bindView(R.id.loadView)
    private val toolbar: Toolbar? by bindView(R.id.toolbar)
    private val tvStatusText: AppCompatTextView? by bindView(R.id.tvStatusText)

    /**
     * Must be assigned before initViews or any click handler reads it, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: FewSpaceContract.Presenter

    /**
     * Null until initScreen builds it, so every use goes through a safe call.
     */
    private var adapter: FlexibleAdapter<OfferClearTrashItemInfo>? = null

    override val asActivity: AppCompatActivity get() = this

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectFewSpaceActivity(this)
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Starts empty, and showItems later swaps in the presenter's rows with updateDataSet.
        adapter = FlexibleModelAdapter(ArrayList<OfferClearTrashItemInfo>(), this@FewSpaceActivity, this@FewSpaceActivity)
                .setNotifyChangeOfUnfilteredItems(true)
                .also {
                    // multi-selection mode
                    it.setMode(2)
                    // A zero delay lets rows appear at once when showItems replaces the data set.
                    it.setAnimationDelay(0L)
                }

        list?.layoutManager = SmoothScrollLinearLayoutManager(this)
        list?.adapter = adapter
        list?.setHasFixedSize(true)
        list?.itemAnimator = DefaultItemAnimator()
        // The extra bottom padding, with clipToPadding off, lets the last row scroll clear of the
        // bottom edge while rows still draw into the padded area.
        list?.setPadding(list!!.paddingLeft, list!!.paddingTop, list!!.paddingRight, Res.getDimensionPixelSize(R.dimen.medium_margin))
        list?.clipToPadding = false

        // The default reply to the caller, and only onActivityResult changes it to RESULT_OK.
        setResult(RESULT_CANCELED)
    }

    override fun onItemClick(view: View, position: Int): Boolean {
        Tools.logDebug(TAG, "-onItemClick-")

        // A position with no item, or an item with a null model, is ignored, but the click is
        // still reported as handled.
        val item =
                adapter?.getItem(position)
        item?.let {
            it.model?.let {
                Tools.logDebug(TAG, "onItemClick type = ${it.trashType}")
                presenter.clickOnTrashType(it.trashType)
            }

        }

        return true
    }

    override fun initViews() {
        setPresenter(presenter)
        presenter.attachView(this)
    }

    override fun onModelAction(action: Int, model: Any?) {
        Tools.logDebug(TAG, "onModelAction($action)")
        when (action) {
            // Does the same as a row tap. The cast throws if model is null or is not an
            // OfferClearTrashItem. Action numbers not listed here are ignored.
            17 -> {
                presenter.clickOnTrashType((model as OfferClearTrashItem).trashType)
            }

            10 -> {
                presenter.clickOnMainAction()
            }
            14 -> {
                presenter.clickOnExtraAction()

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The presenter gets every result first. The screen's own result changes only for the
        // clean-memory request, whatever resultCode that request returned.
        presenter.onActivityResult(requestCode, resultCode, data)

        if (requestCode == ActivityRequestCode.FEW_SPACE_CLEAN_MEMORY_ACTIVITY.code)
            setResult(RESULT_OK)
    }

    private fun isOpenedFromNotification(): Boolean {
        val intent = intent
        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                // A missing extra falls back to "NONE", so an intent not built by buildIntent
                // counts as not opened from a notification.
                val typeNotificationName: String = bundle.getString("TYPE_NOTIFICATION", "NONE")
                if (NotificationObject.getByName(typeNotificationName) == NotificationObject.FEW_SPACE)
                    return true
            }
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // If the screen was opened from a FEW_SPACE notification, home starts
                // MainActivity; otherwise it acts as back.
                if (isOpenedFromNotification()) {
                    MainActivity.open(this, openType = 21)
                } else onBack()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun changeStateLoading(text: String?) {
        Tools.logDebug(TAG, "changeStateLoading($text)")
        // Null or blank text, such as "" or "  ", ends loading and shows the list. Any other text
        // shows the loader with that text and hides the list. loadView only becomes INVISIBLE, so
        // it keeps its layout space, while the background is removed with GONE.
        if (text.isNullOrBlank()) {
            loadView?.visibility = View.INVISIBLE
            ivBackground?.visibility = View.GONE
            list?.visibility = View.VISIBLE
        } else {
            loadView?.visibility = View.VISIBLE
            ivBackground?.visibility = View.VISIBLE
            list?.visibility = View.GONE
            tvStatusText?.text = text
        }
    }

    override fun showAccelerationDone() {
        llEmptyAcceleration?.visibility = View.VISIBLE
        list?.visibility = View.GONE

        // MainActivity opens after 3000 ms, and the done view stays on screen until then.
        Tools.runDelayed2(3000L) {
            MainActivity.open(this@FewSpaceActivity)
        }
    }

    override fun showItems(itemsList: MutableList<OfferClearTrashItemInfo>) {
        // This also hides the done view, so an empty itemsList leaves an empty but visible list
        // rather than the done state.
        llEmptyAcceleration?.visibility = View.GONE
        list?.visibility = View.VISIBLE
        adapter?.updateDataSet(itemsList)
    }

}
