/*
 * Builds the backup and restore screen in code as public views for other code to wire up: a
 * vertical column holding a title bar, two rows and an ad container, with four full-size dialogs
 * stacked over it. The only click handler set here is the folder dialog's negative button.
 */
package layout

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.AT.PomodoroTimer.databinding.OverlayDialog
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.ui.view.TextValue

/**
 * The backup and restore screen, built in code: a title bar with a back button, the two rows, an
 * ad container, and the four dialogs drawn over them.
 */
class BackupAndRestoreView(context: Context) : FrameLayout(context) {
    val customTitleBar = TitleBar(context)
    val localBackupTextValue = TextValue(context).apply { titleText = context.getString(R.string.local_backup) }
    val restoreTextValue = TextValue(context).apply { titleText = context.getString(R.string.restore) }
    val adContainerView = FrameLayout(context)
    val backupTipDialog = BackupTipDialog(context)
    val restartTipDialog = OverlayDialog(context, R.string.restore, R.string.restart_tip)
    val requestFolderPermissionDialog = FolderPermissionDialog(context)
    val transferDataDialog = TransferDataDialog(context)

    init {
        // The screen has its own title bar in place of the theme's action bar.
        (context as? AppCompatActivity)?.supportActionBar?.hide()
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        content.addView(customTitleBar)
        content.addView(localBackupTextValue)
        content.addView(restoreTextValue)
        content.addView(adContainerView)
        addView(content)
        // The dialogs are added after the column, and a FrameLayout draws later children on top,
        // so they cover the rows. Each one fills the whole view.
        listOf(backupTipDialog, restartTipDialog, requestFolderPermissionDialog, transferDataDialog)
            .forEach { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
    }

    /**
     * Holds the back button and the screen title side by side, centred vertically. The button
     * shows only an icon, so it gets a content description for accessibility.
     */
    class TitleBar(context: Context) : LinearLayout(context) {
        val backButton = ImageButton(context).apply {
            setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
            contentDescription = context.getString(R.string.back)
        }

        init {
            gravity = Gravity.CENTER_VERTICAL
            addView(backButton)
            addView(TextView(context).apply { setText(R.string.title_backup_and_restore); textSize = 20f })
        }
    }

    class BackupTipDialog(context: Context) :
        OverlayDialog(context, R.string.local_backup, R.string.backup_tip) {
        /**
         * Its checked state is not read in this class.
         */
        val neverShowCheckBox = CheckBox(context).apply { setText(R.string.never_show_backup_tip) }

        init {
            addContent(neverShowCheckBox)
        }
    }

    class FolderPermissionDialog(context: Context) :
        OverlayDialog(context, R.string.folder_permission_title, R.string.folder_permission_message) {
        /**
         * Set only by showFor, so it holds the request code the dialog was last shown for; it is 0
         * before the first showFor.
         */
        var requestCode = 0
            private set

        init {
            // Cancelling only hides the dialog; no one is told.
            dialogView.negativeButton.setOnClickListener { hide() }
        }

        fun showFor(requestCode: Int) {
            this.requestCode = requestCode
            show()
        }
    }

    class TransferDataDialog(context: Context) : OverlayDialog(context, R.string.title_backup_and_restore) {
        val descriptionTextView = TextView(context)

        init {
            addContent(descriptionTextView)
            dialogView.visibility = View.GONE
        }
    }
}
