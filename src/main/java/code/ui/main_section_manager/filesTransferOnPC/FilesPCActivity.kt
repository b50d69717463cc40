/*
 * Screen for starting and stopping the file-transfer web server and for sharing or copying the
 * server link. The injected presenter attaches this view in initViews, and the UI is then drawn
 * from the service's live state, so a server left running earlier shows as running. A tap on the
 * link shares it, a long press copies it, and the button toggles the server through the presenter,
 * which calls updateServerState back. Going back while the server runs opens a confirmation dialog
 * first.
 */
package code.ui.main_section_manager.filesTransferOnPC

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import code.di.PresenterComponent
import code.jobs.other.filesTransferOnPC.WebServer
import code.ui.base.PresenterActivity
import code.ui.dialogs.SimpleDialog
import code.utils.Res
import code.utils.bind
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.consts.ScreenName
import code.utils.interfaces.ITagImpl
import code.utils.managers.LocalNotificationManager
import code.utils.managers.SessionManager
import code.utils.tools.Tools
import com.belreren.R
import javax.inject.Inject

class FilesPCActivity : PresenterActivity(), FilesPCContract.View {

    @Inject
    lateinit var presenter: FilesPCContract.Presenter

    private val toolbar: Toolbar by bind(R.id.toolbar)
    private val linkView: AppCompatTextView by bind(R.id.tvLink)
    private val startStopButton: AppCompatButton by bind(R.id.btnStartStop)
    private val labelBeforeStart: LinearLayout by bind(R.id.llLabelBeforeStart)
    private val labelAfterStart: LinearLayout by bind(R.id.llLabelAfterStart)

    override val layoutId: Int get() = R.layout.activity_files_pc

    /**
     * Stays null unless checkNotificationOpen finds the web-server notification extra; the
     * presenter reads it through getOpeningAppType and binds nothing when it is null.
     */
    private var openingAppType: SessionManager.OpeningAppType? = null

    fun setOpeningAppType(openingAppType: SessionManager.OpeningAppType?) {
        this.openingAppType = openingAppType
    }

    override fun getOpeningAppType(): SessionManager.OpeningAppType? =  openingAppType

    companion object : ITagImpl {

        val requestCode: Int = ActivityRequestCode.FILES_PC.code
        val activityClass: Class<*> = FilesPCActivity::class.java

        /**
         * Stores the notification object's name under "TYPE_NOTIFICATION", the same key
         * checkNotificationOpen reads back, so the two must stay in step.
         */
        fun createIntent(ctx: Context, typeNotification: LocalNotificationManager.NotificationObject): Intent {
            return Intent(ctx, activityClass).apply { putExtra("TYPE_NOTIFICATION", typeNotification.name) }
        }

        /**
         * The intent built here carries no notification extra, so a screen opened this way keeps a
         * null opening type.
         */
        fun openScreen(objContext: Any) {
            Tools.log(activityClass.simpleName, "open()")

            val intent = Intent(Res.getContext(), activityClass)
            Tools.startActivityForResultSafe(objContext, intent, requestCode)
        }

        /**
         * Shares whatever linkView currently shows, which initScreen set from
         * WebServer.getServerUrl().
         */
        private fun shareLink(activity: FilesPCActivity, btn: View) = with(activity) {
            Tools.shareText(
                    this,
                    getString(R.string.text_share_title_dialog),
                    getString(R.string.text_share_title_text),
                    linkView.text.toString())
        }

        /**
         * Returns the clipboard call's result so the long-click listener reports whether the press
         * was consumed.
         */
        private fun copyLink(activity: FilesPCActivity, btn: View): Boolean = with(activity) {
            return@with Tools.copyToClipboard(this, linkView.text.toString(), getString(R.string.text_copy_to_clipboard))
        }

        /**
         * Chooses by the service's live running state, not by the button label, so repeated taps
         * alternate between start and stop.
         */
        private fun toggleServer(activity: FilesPCActivity, btn: View) = with(activity) {
            if (presenter.isServerRunning()) presenter.stopServer() else presenter.startServer()
        }
    }

    private fun checkNotificationOpen() {
        // No extras leaves the opening type untouched, and a missing key is read as "NONE"; only a
        // name matching WEB_SERVER sets it.
        intent.extras?.let {
            if (LocalNotificationManager.NotificationObject.WEB_SERVER ==
                    LocalNotificationManager.NotificationObject.fromName(it.getString("TYPE_NOTIFICATION", "NONE"))) {
                setOpeningAppType(SessionManager.OpeningAppType.OPEN_FROM_NOTIF_WEB_SERVER)
            }
        }
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectFilesPCActivity(this)
    }

    override fun sendAnalytics() {
        Tools.trackAction(Action.openScreen(), Bundle().apply {
            putString("screen_name", ScreenName.filesTransferOnPC())
            putString("category", Category.drawerButtons())
            putString("label", ScreenName.filesTransferOnPC())
        })
    }

    override fun getActivity(): Activity =  this

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled in initScreen goes through onBack, so it gets the same stop-server
        // confirmation as the back button.
        if (item.itemId == android.R.id.home) {
            onBack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun initScreen(savedInstanceState: Bundle?) {

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        linkView.text = WebServer.getServerUrl()
        linkView.setOnClickListener { shareLink(this, it) }
        linkView.setOnLongClickListener { copyLink(this, it) }
        startStopButton.setOnClickListener { toggleServer(this, it) }
        // Runs after the views are wired so the opening type is set from the launching intent's
        // extras.
        checkNotificationOpen()
    }

    /**
     * Called by the presenter right after it starts or stops the service.
     */
    override fun updateServerState(isRunServer: Boolean) = updateServerUi(isRunServer)

    override fun onBack() {
        // A running server turns back into the confirmation dialog; otherwise the normal back
        // handling runs.
        if (presenter.isServerRunning()) confirmStopServer() else super.onBack()
    }

    override fun initViews() {
        setPresenter(presenter)
        // The view must be attached before start or stop is used, because the presenter reaches
        // updateServerState and the activity only through its view reference.
        presenter.attachView(this)
        // Syncs the UI with a server that may already be running when the screen opens.
        updateServerUi(presenter.isServerRunning())
    }

    /**
     * For example, true shows the after-start label, hides the before-start one and labels the
     * button with the stop text; false does the reverse.
     */
    private fun updateServerUi(isRunServer: Boolean) {
        if (isRunServer) {
            labelAfterStart.visibility = View.VISIBLE
            labelBeforeStart.visibility = View.GONE
            startStopButton.text = getString(R.string.text_btn_stop_server)

        } else {
            labelAfterStart.visibility = View.GONE
            labelBeforeStart.visibility = View.VISIBLE
            startStopButton.text = getString(R.string.text_btn_start_server)
        }
        // Selected state mirrors the running state so the button's appearance can follow it.
        startStopButton.isSelected = isRunServer
    }

    private fun confirmStopServer() {
        // Skips the dialog when the activity is finishing or destroyed, since a fragment
        // transaction is needed to show it.
        if (isFinishing || isDestroyed) return
        SimpleDialog.show(
                transaction = getFragmentTransaction(),
                title = Res.getStringById(R.string.text_title_dialog_stop_file_transfer_service),
                message = Res.getStringById(R.string.text_description_dialog_stop_file_transfer_service),
                btnOk = Res.getStringById(R.string.text_success_stop_file_transfer_service),
                btnSecond = Res.getStringById(R.string.text_failure_stop_file_transfer_service),
                clickCallback = object : SimpleDialog.Callback {
                    override fun onOkClick() {
                        // Re-checks the state before stopping; stopServer also deletes the
                        // temporary zips, and the screen then closes.
                        if (presenter.isServerRunning()) {
                            presenter.stopServer()
                            finish()
                        }
                    }

                    override fun onSecondClick() {
                        // Closes the screen without stopping the server, which keeps running.
                        finish()
                    }
                },
                textGA = Label.stopFileTransferServiceDialog())
    }
}
