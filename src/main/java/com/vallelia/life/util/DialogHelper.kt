/*
 * Shows OK/Cancel alert dialogs for permission prompts; OK runs onConfirm, while Cancel only
 * closes the dialog.
 */
package com.vallelia.life.util

import android.app.AlertDialog
import android.content.Context
import com.vallelia.life.R

object DialogHelper {

    /** type 3 asks for the camera; 4 for storage and the microphone. */
    fun showPermissionDialog(context: Context, type: Int, onConfirm: () -> Unit) {
        // Any type other than 3, not only 4, gets the storage message.
        show(context, if (type == 3) R.string.permission_camera else R.string.permission_storage, onConfirm)
    }

    fun showNoPermission(context: Context, onConfirm: () -> Unit) {
        show(context, R.string.permission_denied, onConfirm)
    }

    /**
     * message is a string resource id, passed straight to setMessage.
     */
    private fun show(context: Context, message: Int, onConfirm: () -> Unit) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
