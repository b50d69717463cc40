/*
 * Runs the memory cleaner's detail screen, which has a swipe-to-refresh list of expandable trash
 * groups, a clean button whose label carries a size, a cleaning status panel and a tutorial
 * overlay. The injected presenter does the work. The activity forwards button clicks, list clicks,
 * refreshes, back presses and dialog results to it. The presenter calls back through the View
 * methods (showItems, showTotalSize, setProgress, the dialogs) to redraw the screen. setProgress
 * moves the screen between a text-only state, the list state and two states where the status panel
 * replaces the list area's toolbar and refresh layout. View properties call findViewById on every
 * access, so they return views only after the layout is set.
 */
package code.ui.main_section_cleaner.memory_detail

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.belreren.R

import code.data.CleaningStatus
import code.data.FileItem
import code.data.ProcessInfo
import code.data.TrashType
import code.data.adapters.base.ExpandableAdapterItem
import code.data.adapters.base.FlexibleModelAdapter
import code.data.items.BaseTrashItemView
import code.data.items.ExpandableItem
import code.data.items.ITrashItem
import code.data.items.InteriorItem
import code.data.items.InteriorTrashItemView
import code.data.items.TrashExpandableItemInfo
import code.di.PresenterComponent
import code.network.api.LogBody
import code.ui.base.PresenterActivity
import code.ui.container_activity.ContainerActivity
import code.ui.dialogs.FeatureApkDialog
import code.ui.dialogs.LoadingDialog
import code.ui.dialogs.SimpleDialog
import code.ui.dialogs.SimpleDialogWithNotShowAgain
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.utils.ifTrue
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.consts.ScreenName
import code.utils.consts.Type
import code.utils.interfaces.IActivityCompanion
import code.utils.interfaces.IModelView
import code.utils.interfaces.TypeDialog
import code.utils.managers.ManagerNotifications
import code.utils.managers.PermissionManager
import code.utils.managers.SessionManager
import code.utils.tools.ClearTools
import code.utils.tools.CustomToast
import code.utils.tools.FileTools
import code.utils.tools.Tools

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.SelectableAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

import java.io.File


/**
 * An activity implementing view of memory detail screen
 */
class CleanerMemoryDetailActivity : PresenterActivity(),
    CleanerMemoryDetailContract.View,
    FlexibleAdapter.OnItemClickListener,
    IModelView.Listener,
    SwipeRefreshLayout.OnRefreshListener
{

    // Views of the layout, looked up by id (formerly kotlinx.android.synthetic properties).
    private val appBar get() = findViewById<com.google.android.material.appbar.AppBarLayout>(R.id.appBar)
    private val toolbar get() = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
    private val swipeRefreshLayout get() = findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefreshLayout)
    private val list get() = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.list)
    private val btnClean get() = findViewById<androidx.appcompat.widget.AppCompatButton>(R.id.btnClean)
    private val vCleaningStatus get() = findViewById<code.ui.widget.CleaningStatusView>(R.id.vCleaningStatus)
    private val vTutorial get() = findViewById<code.ui.widget.CleaningTutorialView>(R.id.vTutorial)
    private val tvText get() = findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tvText)
    private val btnSendLog get() = findViewById<androidx.appcompat.widget.AppCompatButton>(R.id.btnSendLog)
    // Gives IActivityCompanion this activity's class and the MEMORY_DETAIL_ACTIVITY request code,
    // which is the same code that getActivityRequestCode returns.
    companion object : IActivityCompanion
    {
        private val activityClass: Class<*> = CleanerMemoryDetailActivity::class.java
        private val requestCode: Int = ActivityRequestCode.MEMORY_DETAIL_ACTIVITY.code

        override fun getActivityClass(): Class<*>
        {
            return activityClass
        }

        override fun getRequestCodeValue(): Int
        {
            return requestCode
        }
    }

    //vars
    override var openingAppType: SessionManager.OpeningAppType? = null
    // Filled in by injectPresenter through component.inject. It is lateinit, so reading it before
    // injection throws UninitializedPropertyAccessException.
    override lateinit var presenter: CleanerMemoryDetailContract.Presenter
    // Stays null until initScreen creates it, which is why every use below goes through a safe
    // call.
    private var adapter: FlexibleAdapter<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>? = null
    // Used by expandIfNeeded when a hidden-cache group is present. The first group auto-expands
    // only when its chooseCount is below this value. With a threshold of 5, a count of 3 expands
    // and a count of 5 or more does not.
    private var expandThreshold = 5

    //getters
    override val layoutId: Int get() = R.layout.activity_cleaner_memory_detail
    override val activity: AppCompatActivity get() = this

    // Maps the TYPE_NOTIFICATION extra to an opening type. 6 gives OPEN_FROM_NOTIF_CLEAR_STORAGE,
    // 8 gives OPEN_FROM_NOTIF_CLEAR_AFTER_UNINSTALL, and a missing extra (default -1) or any other
    // value gives null.
    private fun readOpeningAppTypeFromIntent()
    {
        val extras = intent.extras
        if (extras != null)
        {
            val typeNotification = extras.getInt("TYPE_NOTIFICATION", -1)

            val appType = when (typeNotification)
            {
                6 -> SessionManager.OpeningAppType.OPEN_FROM_NOTIF_CLEAR_STORAGE
                8 -> SessionManager.OpeningAppType.OPEN_FROM_NOTIF_CLEAR_AFTER_UNINSTALL
                else -> null
            }

            // Runs only when extras exist, and then it always overwrites the field, with null if
            // the code was not recognised. Without extras the field keeps its previous value.
            openingAppType = appType
        }
    }

    override fun injectPresenter(component: PresenterComponent)
    {
        component.inject(this)
    }

    override fun getActivityRequestCode(): ActivityRequestCode
    {
        return ActivityRequestCode.MEMORY_DETAIL_ACTIVITY
    }

    override fun initScreen(savedInstanceState: Bundle?)
    {
        super.initScreen(savedInstanceState)

        // The toolbar must become the support action bar first, because until then
        // supportActionBar is null and the up arrow would not be enabled.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        readOpeningAppTypeFromIntent()

        swipeRefreshLayout?.setColorSchemeResources(R.color.color_refresh_indicator)
        swipeRefreshLayout?.setOnRefreshListener(this)

        btnClean?.setOnClickListener{ view ->
            presenter.clickOnClear()
        }

        // Cancel is wrapped in runAfterPermission. It puts the list back, shows the cancel toast
        // only if the presenter still reports a run in progress, and then pauses the presenter.
        vCleaningStatus?.setOnCancelListener {
            presenter.runAfterPermission {
                setProgress(CleanerMemoryDetailContract.modeFirst)

                if (presenter.isRunning())
                {
                    Tools.Static.showToast(getString(R.string.text_cancel_cleaning), true)
                }
                presenter.onPauseScreen()
            }
        }

        // Done also waits for runAfterPermission, then returns RESULT_OK to the caller and closes.
        vCleaningStatus?.setOnDoneClickListener {
            presenter.runAfterPermission {
                setResultAndFinish()
            }
        }

        // Restores the normal status bar colour that showResults replaced with the tutorial
        // colour.
        vTutorial?.setOnCloseListener {
            getWindow()?.setStatusBarColor(ContextCompat.getColor(Res.getAppContext(), R.color.color_status_bar))
        }

        // The adapter starts with an empty list. showItems later replaces its content with
        // updateDataSet.
        adapter = FlexibleModelAdapter(ArrayList<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>(), this, this)
        // MULTI mode lets several rows be selected at the same time.
        adapter?.setNotifyChangeOfUnfilteredItems(true)?.setMode(SelectableAdapter.Mode.MULTI)

        adapter?.setAnimationDelay(0)

        list?.setLayoutManager(SmoothScrollLinearLayoutManager(this))
        list?.setAdapter(adapter)
        list?.setHasFixedSize(true)
        list?.setItemAnimator(DefaultItemAnimator())
        // Keeps the existing side and top padding and adds a bottom margin. Together with
        // setClipToPadding(false), the last rows can scroll past the bottom edge while items still
        // draw inside the padding area.
        list?.setPadding(list.paddingLeft, list.paddingTop, list.paddingRight,
                getResources().getDimensionPixelSize(R.dimen.margin_bottom_list))
        list?.setClipToPadding(false)

        ManagerNotifications.cancelNotifications(this)

        // The status panel starts inactive. Only modeSecond and modeThird activate it.
        vCleaningStatus?.setActivate(false)

        // Before any scan result arrives, the clean button shows a formatted size of zero.
        showMessage(Res.formatSize(0L))

        // Shows a blocking loading dialog and hides it only when presenter.confirmClean invokes
        // the completion block.
        btnSendLog?.setOnClickListener { _ ->
            showLoadingDialog("Ожидайте", null)
            presenter.confirmClean {
                hideLoadingDialog()
            }
        }
    }

    // Puts the junk size into the clean button text and marks the button selected only while the
    // presenter reports selected items. Any exception is swallowed, which leaves the button as it
    // was.
    override fun showMessage(sizeJunk: String)
    {
        Tools.Static.log(TAG, "onUpdateCleanButton($sizeJunk)")
        try {
            btnClean?.setText(getString(R.string.cleaner_clean_button_dynamic, sizeJunk))
            btnClean?.setSelected(presenter.hasSelectedItems())
        } catch (e: Throwable) { }
    }

    // Modes not listed here change nothing. modeSecond and modeThird apply the same changes: they
    // hide the refresh layout and app bar and activate the status panel. Neither touches tvText,
    // the list or the button text, so those keep the state of the previous mode.
    override fun setProgress(mode: Int)
    {
        if (mode == CleanerMemoryDetailContract.modeNone)
        {
            vCleaningStatus?.setActivate(false)

            swipeRefreshLayout?.visibility = View.VISIBLE
            appBar?.visibility = View.VISIBLE
            tvText?.visibility = View.VISIBLE
            list?.visibility = View.GONE

            // In the text-only state the button gets the static label with no size.
            btnClean?.setText(getString(R.string.cleaner_clean_button))
        }
        else if (mode == CleanerMemoryDetailContract.modeFirst)
        {
            vCleaningStatus?.setActivate(false)
            swipeRefreshLayout?.visibility = View.VISIBLE
            appBar?.visibility = View.VISIBLE
            tvText?.visibility = View.GONE
            list?.visibility = View.VISIBLE
            // In list mode the button label is built from presenter.title.
            btnClean?.setText(getString(R.string.cleaner_clean_button_dynamic, presenter.title))
        }
        else if (mode == CleanerMemoryDetailContract.modeSecond)
        {
            swipeRefreshLayout?.visibility = View.GONE
            vCleaningStatus?.setActivate(true)

            appBar?.visibility = View.GONE
        }
        else if (mode == CleanerMemoryDetailContract.modeThird)
        {
            swipeRefreshLayout.visibility = View.GONE
            vCleaningStatus?.setActivate(true)
            appBar?.visibility = View.GONE
        }
    }

    // The toolbar title carries the formatted total. For example, totalSizeValue 0 shows the same
    // size text that initScreen puts on the button.
    override fun showTotalSize(totalSizeValue: Long)
    {
        toolbar?.setTitle(getString(R.string.cleaner_toolbar_title_dynamic,
                Res.formatSize(totalSizeValue)))
    }

    // Removes both loading indicators, the dialog and the refresh spinner, before the list
    // changes. The presenter's onDestroyScreen is called before the new data set is applied.
    override fun showItems(items: MutableList<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>)
    {
        LoadingDialog.hide(getTransaction())
        setLoading(false)
        presenter.onDestroyScreen()

        adapter?.updateDataSet(items)
        expandIfNeeded(items)

        // An empty result is treated as success: nothing was found, so a success toast is shown
        // instead of an empty-state message.
        if (items.isEmpty())
        {
            val toastType = CustomToast.Companion.Type.SUCCESS
            val toastMessage = getString(R.string.text_toast_scanning_memory_succeed)
            CustomToast.show(toastType, toastMessage)
        }
    }

    // Expands the first item, unless the list has hidden cache
    // and the user already selected at least the threshold value
    private fun expandIfNeeded(items: MutableList<ExpandableAdapterItem<ITrashItem, BaseTrashItemView<ITrashItem>>>)
    {
        var listHasHiddenCache = false
        var selectedSize = 0

        // If anything below throws, the error is logged with the list size, and each flag keeps
        // whatever value it had reached before the exception.
        try
        {
            if (items.isEmpty())
            {
                listHasHiddenCache = false
            }
            else
            {
                for (item in items)
                {
                    // Rows whose model is not an ExpandableItem produce a null type and never
                    // count as hidden cache.
                    val model = item.model as? ExpandableItem
                    val type = model?.trashItem?.trashType

                    if (type == TrashType.Type.HIDDEN_CACHE)
                    {
                        listHasHiddenCache = true
                        break
                    }
                }
            }

            if (listHasHiddenCache)
            {
                // Only the first group's chooseCount is read, even when the hidden-cache group
                // sits further down. For example, hidden cache in row 2 and chooseCount 7 in row 0
                // means that row 0 is not expanded.
                val expandableItem = items[0].model as? ExpandableItem
                selectedSize = expandableItem?.trashItem?.chooseCount ?: 0
            }
        }
        catch (e: Throwable)
        {
            Tools.Static.logE(TAG, "expendIfNeeded() list.size == " + items.size)
        }

        // Without hidden cache, row 0 is always expanded. With hidden cache, it is expanded only
        // below the threshold.
        if (listHasHiddenCache)
        {
            if (selectedSize < expandThreshold)
            {
                adapter?.expand(0)
            }
        }
        else
        {
            adapter?.expand(0)
        }
    }

    // Only InteriorTrashItemView rows open anything. Every click, whatever the view, still
    // refreshes that row, calls onDestroyScreen on the presenter and returns true so the click
    // counts as consumed.
    override fun onItemClick(view: View?, position: Int): Boolean
    {
        when (view)
        {
            is InteriorTrashItemView ->
            {
                view.model?.let { item ->
                    val filePath = if (item.process.pathList.isNullOrEmpty()) "" else item.process.pathList[0]
                    val fileType = FileTools.getFileType(File(filePath))

                    val itemFile = FileItem(
                            fileId = filePath,
                            fileType = fileType,
                            prefix = item.process.appPackage
                    )

                    // The cache check comes first. A cache or hidden-cache row with a package name
                    // opens the app dialog even if it also has a path. Any other row opens the
                    // file viewer only when the path is non-empty.
                    if ((item.isCache() || item.isHiddenCache()) && item.process.appPackage.isNotEmpty())
                    {
                        showApkDialog(itemFile)
                    }
                    else if (filePath.isNotEmpty())
                    {
                        FileWorkActivity.open(this, itemFile)
                    }
                }
            }
        }

        adapter?.notifyItemChanged(position)
        presenter.onDestroyScreen()

        return true
    }

    // When the dialog reports a clear-cache tap, the process is handed to presenter.killProcess
    // together with the dialog's callback. A null appEntity does nothing and the callback is never
    // invoked. Any thrown error is logged as a crash instead of being propagated.
    private fun showApkDialog(apk: FileItem)
    {
        FeatureApkDialog.show(this, supportFragmentManager, apk,
            object : FeatureApkDialog.Callback() {
                override fun clickOnClearCache(key: String, isChecked: Boolean, appEntity: ProcessInfo?, successCallback: (Boolean) -> Unit) {
                    try
                    {
                        appEntity?.let {
                            presenter.killProcess(appEntity, successCallback)
                        }
                    }
                    catch (e: Throwable)
                    {
                        Tools.Static.logCrash(TAG, "ERROR!! clickOnClearCache(${isChecked}, $key) apk", e)
                    }
                }
            })
    }

    // The OK button runs the optional callback. The current time is stored in the type's own
    // preference as soon as the dialog is shown, not when OK is tapped. Types without a branch
    // store nothing.
    override fun showInfoDialog(type: TrashType.Type, successCallback: (() -> Unit)?)
    {
        val title = TrashType.Type.getTitle(type)
        val message = TrashType.Type.getDescription(type)
        val okText = getResources().getString(R.string.btn_ok)
        SimpleDialog.show(supportFragmentManager, title, message,
            okText, null, object : SimpleDialog.Callback {
                override fun onOkClick() {
                    successCallback?.invoke()
                }
            }, null, Label.TRASH_INFO_DIALOG, true)

        val currentDate = System.currentTimeMillis()

        when (type) {
            TrashType.Type.HIDDEN_CACHE -> Preferences.setTimeInfoHiddenCache(currentDate)
            TrashType.Type.APP_DATA -> Preferences.setTimeInfoAppData(currentDate)
            TrashType.Type.LARGEST_FILES -> Preferences.setTimeInfoLargestFiles(currentDate)
            TrashType.Type.DUPLICATE_FILES -> Preferences.setTimeInfoDuplicateFiles(currentDate)
            TrashType.Type.SCREENSHOTS -> Preferences.setTimeInfoScreenshots(currentDate)
            TrashType.Type.THUMBNAILS -> Preferences.setTimeInfoThumbnails(currentDate)
            TrashType.Type.DOWNLOADS -> Preferences.setTimeInfoDownloads(currentDate)
            else -> { }
        }
    }

    // Shows a hidden-cache explanation that can be suppressed under its own preference key. The
    // same successCallback is passed both as the OK handler and as a separate argument.
    override fun showActionDialog(successCallback: () -> Unit)
    {
        Tools.Static.log(TAG, "onShowAboutClearHiddenCacheDialog()")

        val title = getString(R.string.clearing_hidden_cache)
        val message = getString(R.string.text_about_clearing_hidden_cache_dialog)

        SimpleDialogWithNotShowAgain.show(supportFragmentManager, title, message, null,
                null, "PREFS_ABOUT_CLEARING_HIDDEN_CACHE_DIALOG",
                object : SimpleDialog.Callback {
                    override fun onOkClick() { successCallback() }
                },
                successCallback, Label.CLEANING_DIALOG)
    }

    // Records the same clear action twice. First it goes to the analytics logger with a label
    // taken from ClearTools. Then it goes as a LogBody through the presenter, where the label is
    // the screen name.
    override fun logHiddenCacheClearEvent()
    {
        Tools.Static.logAnalytics(Action.CLEAR, Bundle().apply {
            putString("screen_name", ScreenName.MEMORY_DETAIL)
            putString("category", Category.CLEANER)
            putString("label", ClearTools.getStatusHiddenCacheForStatistics())
        })

        presenter.sendCustomAnalytics(
                LogBody(
                        type = Type.ACTION,
                        action = Action.CLEAR,
                        screen = ScreenName.MEMORY_DETAIL,
                        label = ScreenName.MEMORY_DETAIL,
                        category = Category.CLEANER
                ), true
        )
    }

    override fun showTrashList()
    {
        setProgress(CleanerMemoryDetailContract.modeFirst)
    }

    override fun showTextState()
    {
        setProgress(CleanerMemoryDetailContract.modeNone)
    }

    // hasApk selects the hidden-cache permission wording with an Allow button. Otherwise the
    // general permission wording with OK is used. Cancel drops the screen back to the text-only
    // state.
    override fun showConfirmDialog(hasApk: Boolean, successCallback: () -> Unit){
        val title = getString(R.string.text_clearing_permissions_dialog_title)
        val cancelButtonTitle = getString(R.string.btn_cancel)

        val message: String
        val okButtonTitle: String
        if (hasApk)
        {
            message = Res.getString(R.string.all_apps_clean_alert_hidden_cache_message)
            okButtonTitle = Res.getString(R.string.btn_allow)
        }
        else
        {
            message = getString(R.string.text_clearing_permissions_dialog_message)
            okButtonTitle = getString(R.string.btn_ok)
        }

        SimpleDialog.show(supportFragmentManager, title, message,
                okButtonTitle, cancelButtonTitle,
                object : SimpleDialog.Callback {
                    override fun onOkClick() { successCallback() }
                    override fun onSecondClick() { showTextState() }
                }, null, Label.PERMISSIONS_DIALOG)
    }

    override fun attachPresenter()
    {
        presenter.attachView(this)
    }

    // Forwards the request type directly to the presenter's result handler.
    override fun requestPermission(requestType: PermissionManager.PermissionRequestType)
    {
        presenter.onPermissionResult(requestType)
    }

    // After the base handling, the request code goes to presenter.selectTab.
    override fun onActivityResultReceived(requestCode: Int, result: String?)
    {
        super.onActivityResultReceived(requestCode, result)
        presenter.selectTab(requestCode)
    }

    // The title wraps the capitalised attention string. Cancel is an empty block, so only OK
    // continues. The dialog can be suppressed under its own preference key.
    override fun showMessageDialog(message: String, successCallback: () -> Unit)
    {
        val title = getString(R.string.wrapper_dialog_title, getString(R.string.attention).capitalize())
        val ok = getResources().getString(R.string.btn_yes)
        val cancel = getString(R.string.btn_cancel)

        SimpleDialogWithNotShowAgain.show(supportFragmentManager, title,
            message, ok, cancel, "PREFS_NOT_NEED_SHOW_ATTENTION_CLEARING_MEMORY_DIALOG",
            object : SimpleDialog.Callback {
                override fun onOkClick() {
                    successCallback()
                }
            }, {}, Label.CLEANING_DIALOG)
    }

    override fun showCleaningStatus(status: CleaningStatus)
    {
        vCleaningStatus?.setStatus(status)
    }

    // Action 9 dispatches by model type, and other model types are ignored. Action 10 goes back
    // through the presenter. Action 11 requires an ExpandableItem, and any other model throws a
    // ClassCastException at the cast.
    override fun onModelAction(action: Int, model: Any)
    {
        when (action)
        {
            9 ->
            {
                when (model)
                {
                    is InteriorItem -> presenter.onInteriorItemClicked(model)
                    is ExpandableItem -> presenter.onExpandableItemClicked(model)
                    is TrashExpandableItemInfo -> presenter.onTrashItemInfoClicked(model)
                }
            }

            10 -> presenter.onBackPressed()

            11 -> showInfoDialog((model as ExpandableItem).trashItem.trashType)
        }
    }

    // invalidateOptionsMenu makes the system call onCreateOptionsMenu again, so the tutorial
    // item's visibility is checked again.
    override fun refresh()
    {
        invalidateOptionsMenu()
    }

    override fun setLoading(show: Boolean)
    {
        swipeRefreshLayout?.setRefreshing(show)
    }

    // The snackbar's retry action calls onResumeScreen, the same entry point that a swipe refresh
    // uses.
    override fun showEmptyState()
    {
        setLoading(false)
        showSnackbar(getString(R.string.message_error_and_retry), getString(R.string.retry), {
            presenter.onResumeScreen()
        })
    }

    // Returns to list mode and then asks the presenter to reload.
    override fun close()
    {
        setProgress(CleanerMemoryDetailContract.modeFirst)
        presenter.onResumeScreen()
    }

    // Marks the tutorial as shown before showing it and switches the status bar to the tutorial
    // colour, which the close listener from initScreen restores.
    override fun showResults()
    {
        Preferences.setShowedCleaningTutorial()
        vTutorial?.show()
        getWindow()?.setStatusBarColor(ContextCompat.getColor(Res.getAppContext(), R.color.color_status_bar_tutorial))
    }

    // After the base handling, only a RATING dialog result starts the second cleaning step.
    override fun onDialogResult(typeDialog: TypeDialog)
    {
        super.onDialogResult(typeDialog)
        if (typeDialog == TypeDialog.RATING)
        {
            presenter.startCleaning2()
        }
    }

    // A swipe refresh reloads through onResumeScreen, and setLoading(false) in showItems or
    // showEmptyState stops the spinner.
    override fun onRefresh()
    {
        Tools.Static.log(TAG, "onRefresh()")

        presenter.onResumeScreen()
    }

    // Back navigation happens only inside runAfterPermission. If the presenter never runs the
    // block, the activity stays open.
    override fun onBackPressed()
    {
        Tools.Static.log(TAG, "onBackPressed()")

        presenter.runAfterPermission {
            super.onBackPressed()
        }
    }

    /**
     * Sets the OK result and finishes the activity
     */
    private fun setResultAndFinish()
    {
        setResult(Activity.RESULT_OK)
        finish()
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu): Boolean
    {
        Tools.Static.log(TAG, "onCreateOptionsMenu()")

        // The tutorial item's visibility is set again on every menu build, and refresh triggers
        // such a build.
        getMenuInflater().inflate(R.menu.menu_screen_cleaner_detail, menu)

        val item = menu.findItem(R.id.action_show_tutorial)
        item.setVisible(Tools.Static.canShowTutorial())

        return true
    }

    // The tutorial item calls showResults, and the home arrow goes through onBackPressed, so it
    // passes through the same permission gate. Unknown ids fall through to the base
    // implementation.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean
    {
        Tools.Static.log(TAG, "onOptionsItemSelected()")

        val res = when (item?.itemId)
        {
            R.id.action_show_tutorial -> { showResults(); true }
            R.id.action_about_us -> {
                ContainerActivity.open(this, 4)
                true
            }
            android.R.id.home -> { onBackPressed(); true }
            else -> false
        }

        return res.ifTrue(true) ?: super.onOptionsItemSelected(item)
    }
}
