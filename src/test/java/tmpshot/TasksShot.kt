package tmpshot

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import app.core.TimerStateHolder
import com.AT.PomodoroTimer.timer.R
import com.AT.PomodoroTimer.timer.ui.activity.TaskListActivity
import com.AT.PomodoroTimer.timer.ui.activity.TaskSettingActivity
import androidx.fragment.app.DialogFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class TasksShot {
    private fun idle() { repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(10) } }
    private fun shot(v: View, name: String) {
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(b))
        File("/tmp/tasks/$name.png").outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    @Test
    fun shots() {
        idle()
        val list = Robolectric.buildActivity(TaskListActivity::class.java).setup().get()
        idle()
        (list.supportFragmentManager.findFragmentByTag("TaskTipDialogFragment") as DialogFragment).dismiss()
        idle()
        shot(list.window.decorView, "list")
        val intent = Intent(list, TaskSettingActivity::class.java).putExtra("task", TimerStateHolder.currentTask)
        val s = Robolectric.buildActivity(TaskSettingActivity::class.java, intent).setup().get()
        idle()
        shot(s.window.decorView, "setting")
        s.findViewById<View>(R.id.tvt_white_noise).performClick()
        idle()
        val d = (s.supportFragmentManager.findFragmentByTag("ChooseWhiteNoiseDialogFragment") as DialogFragment).requireDialog()
        shot(d.window!!.decorView, "noise")
    }
}
