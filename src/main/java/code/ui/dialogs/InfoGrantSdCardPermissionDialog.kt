/*
 * Shows a modal message dialog with a header, a body, a confirm button and an optional second
 * button; show2 is the only way in, packing the texts into fragment arguments and attaching the
 * callback and cancel lambda directly to the new instance. onCreate reads the arguments back into
 * fields and logs a screen event, onViewCreated fills the layout and wires the buttons, and
 * onResume sizes the window. A companion flag shared by all instances is set on attach and cleared
 * on detach or on a button click, and show2 adds nothing while it is set.
 */
package code.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import code.R
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.tools.Tools

/** info dialog to explain SD-Card permission granting required
 */
class InfoGrantSdCardPermissionDialog : DialogFragment {

	constructor() : super()

	/**
	 * Receives button results: onConfirm for the main button, and onSecondary only when
	 * second-button text was given.
	 */
	abstract class Callback {
		abstract fun onConfirm()
		abstract fun onSecondary()
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val dialog = object : Dialog(
			context ?: Res.getAppContext(), theme) {
			override fun onBackPressed() {
				// The dialog closes on back unless blockBackPressed was set, but cancelAction runs
				// in both cases.
				if (!blockBackPressed) super.dismiss()
				cancelAction?.invoke()
			}
		}
		dialog.apply { window?.requestFeature(Window.FEATURE_NO_TITLE) }
		return dialog
	}

	override fun onAttach(context: Context) {
		Tools.Static.log(TAG,"onAttach()")
		super.onAttach(context)
		attached = true
	}

	override fun onCancel(dialog: DialogInterface) {
		Tools.Static.log(TAG,"onCancel()")
		super.onCancel(dialog)
		cancelAction?.invoke()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Each text defaults to an empty string when missing or stored as null, so a null gaText
		// from show2 becomes "".
		arguments?.apply {
			title = getString(titleKey, "")
			message = getString(messageKey, "")
			okButtonText = getString(okButtonKey, "")
			secondButtonText = getString(secondButtonKey, "")
			gaText = getString(gaTextKey, "")
			blockBackPressed = getBoolean(blockBackPressedKey,false)
		}
		// The tracked label is gaText, so a dialog shown without gaText logs the bare screen-name
		// prefix.
		trackScreen(gaText)
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// No parent is passed, so the root view is inflated without layout params from any
		// container.
		return inflater.inflate(layoutId, null)
	}

	override fun onDestroyView() {
		Tools.Static.log(TAG,"onDestroyView")
		super.onDestroyView()
	}

	override fun onDetach() {
		Tools.Static.log(TAG,"onDetach()")
		super.onDetach()
		attached = false
	}

	override fun onDismiss(dialog: DialogInterface) {
		Tools.Static.log(TAG,"onDetach()")
		super.onDismiss(dialog)
	}

	override fun onResume() {
		super.onResume()
		dialog?.also {
			it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
			setStyle(STYLE_NO_FRAME, com.microsoft.aad.adal.R.style.AppTheme)
			val newWidth =
				Tools.Static.getScreenWidth()-(2*resources.getDimension(2131165396).toInt())
			it.window?.setLayout(newWidth, WindowManager.LayoutParams.WRAP_CONTENT)

			// Hide the title divider
			val divider = it.findViewById<View>(
				it.context.resources.getIdentifier("android:id/titleDivider", null, null))
			if (divider != null) {
				divider.setBackgroundColor(resources.getColor(android.R.color.transparent))
			}
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		requireView().findViewById<AppCompatTextView>(R.id.tvContent).text = message
		// The header and second button stay in their layout state unless their texts are
		// non-empty.
		if (title.isNotEmpty()) {
			requireView().findViewById<AppCompatTextView>(R.id.tvHeader).text = title
			requireView().findViewById<AppCompatTextView>(R.id.tvHeader).visibility = View.VISIBLE
		}
		if (okButtonText.isNotEmpty()) {
			val btn = requireView().findViewById<AppCompatButton>(R.id.btnOk)
			btn.text = okButtonText
		}

		if (secondButtonText.isNotEmpty()) {
			val btn = requireView().findViewById<AppCompatButton>(R.id.btnSecond)
			btn.text = secondButtonText
			requireView().findViewById<AppCompatButton>(R.id.btnSecond).visibility = View.VISIBLE
		}

		requireView().findViewById<AppCompatButton>(R.id.btnOk).apply {
			setOnClickListener {
				try {
					// The shared flag is cleared before the callback, so a callback that calls
					// show2 again is not refused.
					attached = false
					callback?.onConfirm()
					super.dismiss()
				} catch (e: Throwable) {
					Tools.Static.logError(TAG, "ERROR!!! btnOkClick()",e)
				}
			}
		}
		requireView().findViewById<AppCompatButton>(R.id.btnSecond).apply {
			setOnClickListener {
				try {
					attached = false
					// The second button can still be clicked when its text is empty if the layout
					// shows it, and then it only dismisses.
					if (secondButtonText.isNotEmpty()) callback?.onSecondary()
					super.dismiss()
				} catch (e: Throwable) {
					Tools.Static.logError(TAG, "ERROR!!! btnSecondClick()",e)
				}
			}

		}
		// The fragment is marked cancelable only when show2 received a cancel lambda.
		isCancelable = cancelAction != null
	}

	/**
	 * Builds an event bundle whose screen name is the label prefix joined with the given text.
	 */
	private fun trackScreen(title:String) =
		Tools.Static.logEvent(Action.openScreen(),Bundle().apply {
			putString("screen_name", Label.screenName() + title)
			putString("category", Category.screen())
			putString("label", title)
		})

	companion object {
		private const val layoutId = 2131558502

		val TAG = InfoGrantSdCardPermissionDialog::class.java.simpleName

		// Static, so one attached dialog of this class blocks show2 for every caller until detach
		// or a button click.
		private var attached = false
		private fun isAttached() = attached

		/** Shows the dialog unless one is already attached; returns null without a transaction
		 */
		fun show2(transaction: FragmentTransaction?, title: String, message: String,
			btnOk: String, btnSecond:String, callback: Callback?,
			cancel:(() -> Unit)? = null, gaText: String? = null,
			blockBackPressed: Boolean = false): InfoGrantSdCardPermissionDialog? {

			// A null transaction yields null, the only case where no instance is returned.
			if (transaction == null) return null
			val newDialog = InfoGrantSdCardPermissionDialog()
			try {
				// When a dialog is already attached, this is skipped and show2 still returns the
				// new, never-added instance.
				if (!isAttached()) {
					val args = Bundle()
					args.putString(titleKey, title)
					args.putString(messageKey, message)
					args.putString(okButtonKey, btnOk)
					args.putString(secondButtonKey,btnSecond)
					args.putString(gaTextKey, gaText)
					args.putBoolean(blockBackPressedKey,blockBackPressed)
					newDialog.callback = callback
					newDialog.cancelAction = cancel
					newDialog.arguments = args
					transaction.add(newDialog, TAG)
					// Committing with state loss allowed avoids an exception if the host has
					// already saved its state.
					transaction.commitAllowingStateLoss()
				}
			} catch (e: Throwable) { Tools.Static.logException(TAG, "ERROR!!! show()",e) }
			return newDialog
		}

		private const val titleKey = "EXTRA_TITLE"
		private const val messageKey = "EXTRA_MESSAGE"
		private const val okButtonKey = "EXTRA_BUTTON_OK"
		private const val secondButtonKey = "EXTRA_BUTTON_SECOND"
		private const val gaTextKey = "EXTRA_TEXT_GA"
		private const val blockBackPressedKey = "EXTRA_BLOCK_BACK_PRESSED"

	}

	private var title = ""
	private var message = ""
	private var okButtonText = ""
	private var secondButtonText = ""
	private var gaText = ""
	private var callback: Callback? = null
	private var cancelAction: (()->Unit)? = null
	private var blockBackPressed = false

}
