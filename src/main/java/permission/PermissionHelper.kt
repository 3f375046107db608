package permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** Runtime permissions; the answer comes back through the activity's onRequestPermissionsResult. */
object PermissionHelper {
    fun hasPermission(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** Asks for [permission], telling the user [rationale] first when the system says to. */
    fun requestPermission(activity: Activity, rationale: String, requestCode: Int, permission: String) {
        // The rationale appears only when the system reports an earlier refusal. The request
        // follows at once, without waiting for the toast.
        if (shouldShowRationale(activity, permission)) {
            Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show()
        }
        // The answer reaches onRequestPermissionsResult with [requestCode].
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
    }

    fun shouldShowRationale(activity: Activity, permission: String) =
        ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
}
