/*
 * Drives the main screen's navigation drawer and the intents its items send. Each test launches
 * the main activity and waits for the first-launch load. The select helper fires a menu item by
 * id, idles the main looper so posted work runs, and returns the next started intent. Drawer
 * slides are stepped to their end with settle, and the about test builds the started activity from
 * the captured intent.
 */
package sr.dict

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import sr.dict.ui.aboutscreen.AboutActivity
import sr.dict.ui.mainscreen.MainActivity
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DrawerTest {

    /**
     * Gives null when the item started nothing; reading the intent removes it, so later reads see
     * only newer starts.
     */
    private fun select(activity: MainActivity, itemId: Int): Intent? {
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity).nextStartedActivity
    }

    /** Lets the drawer's slide run to its end; drawing would move it, and Robolectric does not draw. */
    private fun settle(drawer: DrawerLayout) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        drawer.computeScroll()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun homeButtonTogglesTheDrawerAndResumeClosesIt() {
        val controller = launchMainActivity()
        val activity = controller.get()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Carries the home id that the action bar's up button hands to onOptionsItemSelected.
        val home = RoboMenuItem(android.R.id.home)

        // True means the activity handled the press instead of passing it on.
        assertTrue(activity.onOptionsItemSelected(home))
        settle(drawer)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        activity.onOptionsItemSelected(home)
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))

        activity.onOptionsItemSelected(home)
        settle(drawer)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // Pausing and resuming the same instance must close a drawer left open.
        controller.pause().resume()
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun feedbackOpensAnEmailChooser() {
        val activity = launchMainActivity().get()
        val chooser = select(activity, R.id.item_feedback)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(activity.getString(R.string.feedback_dialog_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        // The chooser wraps the send intent in EXTRA_INTENT, so address and subject are read from
        // the inner intent.
        val email = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, email.action)
        assertEquals(listOf("support@dictionary.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals(activity.getString(R.string.feedback_email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun rateAsksPlayForAReviewAndLaunchesNothingWithoutTheStore() {
        val activity = launchMainActivity().get()
        // Rating starts no activity itself; the request goes through the in-app review library
        // instead.
        assertNull(select(activity, R.id.item_rate))
        // The sleep and idle give the review request time to log under the PlayCore tag.
        Thread.sleep(200)
        ShadowLooper.idleMainLooper()
        val playCore = ShadowLog.getLogsForTag("PlayCore").map { it.msg }
        // Passing the logs as the message shows what was logged when no line matches.
        assertTrue(playCore.toString(), playCore.any { it.endsWith("requestInAppReview (sr.dict)") })
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun shareOpensAChooserWithTheStoreLink() {
        val activity = launchMainActivity().get()
        val chooser = select(activity, R.id.item_share)!!
        assertEquals(activity.getString(R.string.share), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("text/plain", share.type)
        assertEquals(activity.getString(R.string.app_name) + ": https://play.google.com/store/apps/details?id=sr.dict",
            share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aboutShowsTheTextAndTheVersion() {
        val activity = launchMainActivity().get()
        val intent = select(activity, R.id.item_about)!!
        assertEquals(AboutActivity::class.java.name, intent.component!!.className)
        val about = Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get()
        assertEquals(about.getString(R.string.about), about.supportActionBar!!.title)
        // The version name comes from the build config; the about text must sit in exactly one
        // view.
        assertEquals("1.13", about.findViewById<TextView>(R.id.tv_version).text.toString())
        val shown = ArrayList<View>()
        about.window.decorView.findViewsWithText(shown, about.getString(R.string.about_text), View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, shown.size)
    }
}
