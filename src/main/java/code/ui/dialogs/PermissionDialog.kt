/*
 * Shows one permission request that may be one step of a sequence and reports the user's choice to
 * the parent listener. The static show packs the reason text, the type name, the zero-based
 * position and the total count into arguments. The instance reads them back lazily through cached
 * loaders and rebuilds the Permission from its type name. initViews fills the name, icon, reason
 * text and optional image from the permission type and shows a sequence label built from the
 * one-based number and the amount. It wires OK to onPermissionGranted and Cancel to
 * onPermissionDenied, each followed by dismiss.
 */
package code.ui.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import code.di.PresenterComponent
import code.ui.base.BaseActivity
import code.utils.Res
import code.utils.bindView
import code.utils.consts.Label
import code.utils.hide
import code.utils.interfaces.IPermissionDialog
import code.utils.interfaces.ITagImpl
import code.utils.interfaces.TypeDialog
import code.utils.permissions.Permission
import code.utils.permissions.PermissionType
import code.utils.show
import code.utils.tools.Tools
import com.belreren.R

/**
 * The user cannot cancel this dialog; its analytics label is the permission-dialog label.
 */
class PermissionDialog : BaseDialog<IPermissionDialog>(TypeDialog.PERMISSION, blockBackPressed = true, isCancelableDialog = false, textGA = Label.permissionDialog()) {

    private val layoutResId: Int = R.layout.dialog_fragment_permission
    private val clickViewId: Int = 0
    /**
     * -1 marks a value not yet read from arguments, and the loaders below fill and cache both
     * fields on their first call.
     */
    private var number = -1
    private var amount = -1

    private val tvName          by bindView<AppCompatTextView>(R.id.tvName)
    private val tvContent       by bindView<AppCompatTextView>(R.id.tvContent)
    private val tvSequenceNumber by bindView<AppCompatTextView>(R.id.tvSequenceNumber)
    private val ivIcon          by bindView<AppCompatImageView>(R.id.ivIcon)
    private val ivImage         by bindView<ImageView>(R.id.ivImage)

    private val btnOk     by bindView<AppCompatButton>(R.id.btnOk)
    private val btnCancel by bindView<AppCompatButton>(R.id.btnCancel)

    private val nameView:     AppCompatTextView?  get() = tvName
    private val contentView:  AppCompatTextView?  get() = tvContent
    private val sequenceView:  AppCompatTextView? get() = tvSequenceNumber
    private val iconView:     AppCompatImageView? get() = ivIcon
    private val imageView:    ImageView?          get() = ivImage
    private val okButton:     AppCompatButton?    get() = btnOk
    private val cancelButton: AppCompatButton?    get() = btnCancel

    private var permission: Permission? = null

    private fun loadAmount() : Int {
        if (amount == -1) {
            // A missing bundle or key gives 0, which is cached and hides the sequence label.
            amount = arguments?.getInt("EXTRA_AMOUNT") ?: 0
        }
        return amount
    }

    // Stored number is zero-based; shown one-based
    private fun loadNumber() : Int {
        if (number == -1) {
            // For example, EXTRA_NUMBER 0 becomes 1. A missing key gives -1 + 1 = 0, which fails
            // the > 0 check in initViews and hides the label.
            number = (arguments?.getInt("EXTRA_NUMBER", -1) ?: -1) + 1
        }
        return number
    }

    private fun loadPermission() : Permission? {
        if (permission == null) {
            val description = arguments?.getString("EXTRA_TEXT_PERMISSION") ?: ""
            // The type name written by show is mapped back to a PermissionType. If it maps to
            // nothing, permission stays null and each later call tries again, the views are not
            // filled, and both buttons only dismiss.
            val type = PermissionType.fromTypeName(arguments?.getString("EXTRA_TYPE_PERMISSION") ?: "")
            type?.also { permission = Permission(it, description) }
        }
        return permission
    }

    override fun getLayoutRes(): Int {
        return layoutResId
    }

    override fun getClickViewId() : Int {
        return clickViewId
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        super.initViews(view, savedInstanceState)
        loadPermission()?.apply {
            nameView?.setText(getString(type.resName))
            iconView?.setImageResource(type.resIcon)
            contentView?.text = getFullReasonText(activity as? BaseActivity)
            type.resImage?.also { imageView?.setImageResource(it) }
        }

        when {
            // For example, a stored number of 0 with an amount of 3 shows the label with 1 and 3,
            // while a single permission with an amount of 1 hides it.
            loadAmount() > 1 && loadNumber() > 0 -> {
                sequenceView?.text = Res.getString(R.string.order_number_of, loadNumber(), loadAmount())
                sequenceView?.show()
            }

            else -> {
                sequenceView?.hide()
            }
        }

        okButton?.setOnClickListener {
            loadPermission()?.also { p ->
                parentListener?.onPermissionGranted(p)
            }
            dismiss()
        }

        cancelButton?.setOnClickListener {
            loadPermission()?.also { p ->
                parentListener?.onPermissionDenied(p)
            }
            dismiss()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Cancelling counts as a denial, so the parent hears about the permission just as when
        // Cancel is pressed.
        loadPermission()?.also { p ->
            parentListener?.onPermissionDenied(p)
        }
    }

    override fun inject(presenterComponent: PresenterComponent) {
        presenterComponent.injectPermissionDialog(this)
    }

    companion object Static : ITagImpl {

        fun show(parent: IPermissionDialog, numberPermission: Int, amountPermissions: Int, permission: Permission) : PermissionDialog? {
            Tools.Static.log(TAG, "show($numberPermission, $amountPermissions, $permission)")
            // Without a fragment transaction nothing is created and null is returned.
            return parent.getFragmentTransaction()?.let { ft ->
                val dialog = PermissionDialog()
                try {
                    val bundle = Bundle()
                    bundle.putString("EXTRA_TEXT_PERMISSION", permission.reasonText)
                    bundle.putString("EXTRA_TYPE_PERMISSION", permission.type.name)
                    bundle.putInt("EXTRA_NUMBER", numberPermission)
                    bundle.putInt("EXTRA_AMOUNT", amountPermissions)
                    dialog.withArguments(bundle)
                    dialog.show(parent, ft)
                } catch (t: Throwable) {}
                dialog
            }
        }
    }
}
