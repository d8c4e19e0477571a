/*
 * A confirm-exit dialog: the positive button calls listener.onExit, and the negative one only
 * closes the dialog.
 */
package dialog

import android.app.AlertDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ikeyboard.theme.lovely_teddy.R
import listener.ExitDialogListener

class ExitDialog : DialogFragment() {
    /**
     * Set this before showing; while it is null, the positive button just closes the dialog.
     */
    var listener: ExitDialogListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?) = AlertDialog.Builder(requireContext())
        .setMessage(R.string.exit_message)
        .setPositiveButton(R.string.exit) { _, _ -> listener?.onExit() }
        .setNegativeButton(R.string.stay, null)
        .create()

    /**
     * The tag lets callers find the dialog again with findFragmentByTag.
     */
    fun showDialog(manager: FragmentManager, tag: String) = show(manager, tag)
}
