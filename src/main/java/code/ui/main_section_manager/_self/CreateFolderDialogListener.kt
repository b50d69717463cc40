/*
 * Handles the folder-creation dialog: cancelling does nothing, and confirming creates a folder.
 */
package code.ui.main_section_manager._self

import code.ui.dialogs.TextEditDialog

class CreateFolderDialogListener(
    private val path: String,
    private val fragment: SectionManagerFragment
) : TextEditDialog.CreateFolderDialogListener {

    override fun onCancel(dialog: TextEditDialog) {
    }

    /**
     * Skipped when path is empty; otherwise asks the fragment's presenter to create the typed name
     * under path, using the fragment's cloudData.
     */
    override fun onConfirm(dialog: TextEditDialog) {
        val folderName = dialog.getText()
        if (path.isNotEmpty()) {
            fragment.presenter.createDirectory(
                path,
                folderName,
                fragment.cloudData
            )
        }
    }
}
