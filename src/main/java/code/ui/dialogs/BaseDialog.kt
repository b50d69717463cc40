/*
 * Base for dialogs that report back to a SupportDialog listener. Constructor settings go into the
 * arguments Bundle in init and are read back in onCreate after injection, so a dialog rebuilt from
 * its arguments keeps them. show() makes a BaseFragment parent the target fragment, and onAttach
 * picks that target, or else the host context, as parentListener. Cancelling, by Back when not
 * blocked or by the getClickViewId view, runs through onCancel and reaches the listener with the
 * dialog's type.
 */
package code.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import code.SuperCleanerApp
import code.di.PresenterComponent
import code.di.PresenterModule
import code.ui.base.BaseFragment
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.interfaces.ISupportObjContext
import code.utils.interfaces.ITagImpl
import code.utils.interfaces.SupportDialog
import code.utils.interfaces.TypeDialog
import code.utils.tools.Tools
import com.belreren.R

abstract class BaseDialog<T: SupportDialog>(
    type: TypeDialog,
    blockBackPressed: Boolean,
    isCancelableDialog: Boolean,
    textGA: String
) : DialogFragment(), ISupportObjContext, ITagImpl {

    private var defaultBlockBackPressed = false

    /**
     * Event name and category come from Action and Category; screen_name is the screen prefix
     * followed by textGA, and label is textGA alone.
     */
    open fun sendAnalytics(textGA: String) {
        val event = Action.getActionName()
        val bundle = Bundle()
        bundle.putString("screen_name", Label.getScreenPrefix() + textGA)
        bundle.putString("category", Category.getCategory())
        bundle.putString("label", textGA)
        Tools.trackAction(event, bundle)
    }

    protected var parentListener: T? = null
        private set

    open var type: TypeDialog = TypeDialog.NONE
    private var blockBackPressed: Boolean = defaultBlockBackPressed
    private var cancelable: Boolean = defaultBlockBackPressed
    private var textGA: String = ""

    /**
     * These keys must stay declared above init: property initializers and init run in source
     * order, so keys declared later would still be null when init writes the Bundle.
     */
    private val TYPE_KEY = "EXTRA_TYPE_DIALOG"
    private val BLOCK_BACK_PRESSED_KEY = "EXTRA_BLOCK_BACK_PRESSED"
    private val CANCELABLE_KEY = "EXTRA_IS_CANCELABLE"
    private val TEXT_GA_KEY = "EXTRA_TEXT_GA"

    init {
        val args = Bundle()
        args.putInt(TYPE_KEY, type.getCode())
        args.putBoolean(BLOCK_BACK_PRESSED_KEY, blockBackPressed)
        args.putBoolean(CANCELABLE_KEY, isCancelableDialog)
        args.putString(TEXT_GA_KEY, textGA)
        arguments = args
    }

    fun show(parent: T, transaction: FragmentTransaction) {
        try {
            // Only a BaseFragment parent becomes the target; any other parent is found in onAttach
            // only if it is the host context.
            if (parent is BaseFragment) setTargetFragment((parent as Fragment), 0)
            transaction.add(this, TAG)
            // Commits even after state is saved; an IllegalStateException from add or commit is
            // printed, not rethrown.
            transaction.commitAllowingStateLoss()
        } catch (e: java.lang.IllegalStateException) {
            e.printStackTrace()
        }
    }

    /**
     * The dialog itself is its context object.
     */
    override fun getContextObject(): Any = this

    protected abstract fun getLayoutRes(): Int

    protected abstract fun getClickViewId(): Int

    protected open fun initViews(view: View, savedInstanceState: Bundle?) {}

    override fun onAttach(context: Context) {
        Tools.logDebug(TAG, "onAttach()")
        super.onAttach(context)
        // The target fragment wins over the host context. A parent that does not implement
        // SupportDialog leaves parentListener null, and the cast to T is unchecked.
        val parent: Any = targetFragment?.let { it } ?: context
        parentListener = if (parent is SupportDialog) {
            @Suppress("UNCHECKED_CAST") (parent as T)
        } else null
    }

    override fun onCancel(dialog: DialogInterface) {
        Tools.logDebug(TAG, "onCancel()")
        super.onCancel(dialog)
        parentListener?.onCancelDialog(type)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inject(SuperCleanerApp.appComponent.createPresenterComponent(PresenterModule(this)))
        arguments?.let {
            type = TypeDialog.getTypeByCode(it.getInt(TYPE_KEY, TypeDialog.NONE.getCode()))
            blockBackPressed = it.getBoolean(BLOCK_BACK_PRESSED_KEY, defaultBlockBackPressed)
            // A Bundle without this key makes the dialog cancelable, unlike the false field
            // default.
            cancelable = it.getBoolean(CANCELABLE_KEY, true)
            textGA = it.getString(TEXT_GA_KEY, "")
        }
        // Runs in every onCreate, so a recreated dialog reports its screen again.
        sendAnalytics(textGA)
        showsDialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Tools.logDebug(TAG, "onCreateDialog()")
        val dialog = object : Dialog(requireContext(), theme) {
            // With blockBackPressed set, Back does nothing; otherwise it cancels, which reaches
            // onCancel and the listener.
            override fun onBackPressed() {
                if (!this@BaseDialog.blockBackPressed) this.cancel()
            }
        }
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent, so the layout root's own size is not applied; width and
        // height are set in onResume instead.
        return inflater.inflate(getLayoutRes(), null)
    }

    override fun onDestroyView() {
        Tools.logDebug(TAG, "onDestroyView")
        super.onDestroyView()
    }

    override fun onDetach() {
        Tools.logDebug(TAG, "onDetach()")
        super.onDetach()
    }

    override fun onDismiss(dialog: DialogInterface) {
        Tools.logDebug(TAG, "onDetach()")
        super.onDismiss(dialog)
    }

    override fun onResume() {
        Tools.logDebug(TAG, "onResume()")
        super.onResume()
        dialog?.let {
            it.window?.setBackgroundDrawable(ColorDrawable(0))
            setStyle(STYLE_NO_FRAME, R.style.AppTheme)
            // Fixed width from width_dialog and wrap-content height, over a transparent window
            // background.
            val width = resources.getDimension(R.dimen.width_dialog).toInt()
            it.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            val divId = it.context.resources.getIdentifier("android:id/titleDivider", null, null)
            val divider = it.findViewById<View>(divId)
            divider?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view, savedInstanceState)
        // A layout without the getClickViewId view gets no cancel click. Otherwise the click goes
        // through vCancel, which logs any error instead of throwing.
        view.findViewById<View>(getClickViewId())?.setOnClickListener { vCancel(this) }
        isCancelable = cancelable
    }

    fun withArguments(args: Bundle): BaseDialog<T> {
        // Merges into the Bundle that init always sets, so keys in args overwrite same-named
        // constructor values; the setArguments branch covers a null Bundle.
        arguments?.let { a -> a.putAll(args) } ?: setArguments(args)
        return this
    }

    abstract fun inject(presenterComponent: PresenterComponent)

    /**
     * Subclasses may override this to add work on cancel; dialog.cancel() leads to onCancel and
     * the listener.
     */
    protected open fun cancelDialog() {
        dialog?.cancel()
    }

    private fun vCancel(dialog: BaseDialog<T>) {
        try {
            dialog.cancelDialog()
        } catch (t: Throwable) {
            Tools.logCrash(dialog.TAG, "ERROR!!! vCancel()", t)
        }
    }
}
