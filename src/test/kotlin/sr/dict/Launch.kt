package sr.dict

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import sr.dict.ui.mainscreen.MainActivity

/**
 * Starts MainActivity as the launcher does and lets the main looper run until the first-launch
 * load (a background thread that posts back to the UI thread) has hidden the progress row.
 */
fun launchMainActivity(): ActivityController<MainActivity> {
    // every test has a new application and database, but the singleton outlives them
    DBHelper.mInstance = null
    return Robolectric.buildActivity(MainActivity::class.java).setup().also { waitForLoad(it.get()) }
}

fun waitForLoad(activity: MainActivity) {
    val progress = activity.findViewById<View>(R.id.ll_progress)
    idleUntil { progress.visibility != View.VISIBLE }
}

/** Runs the main looper while other threads work, until done() holds or a minute has passed. */
fun idleUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 60_000
    while (!done() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** The rows that a list shows on the screen once the pending layout has run. */
fun shownRows(list: RecyclerView): List<View> {
    shadowOf(Looper.getMainLooper()).idle()
    return (0 until list.childCount).map { list.getChildAt(it) }
}
