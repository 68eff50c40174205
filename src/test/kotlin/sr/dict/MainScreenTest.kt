/*
 * Exercises the main search screen under Robolectric: app start, first-launch loading, typing,
 * similar-word suggestions, clearing, opening a word and copying the bundled file. Most tests
 * launch through the shared helper, which resets the database singleton and idles until the
 * progress row hides. Text is put into the search field, and rows are read after the pending
 * layout runs, telling dictionaries apart by flag drawable and background color.
 */
package sr.dict

import android.app.Application
import android.database.DatabaseUtils
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sr.dict.ui.mainscreen.MainActivity
import sr.dict.ui.mainscreen.SimilarWordsAdapter
import sr.dict.ui.mainscreen.WordAdapter
import sr.dict.ui.wordscreen.WordActivity

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp") // a tall screen shows every row
class MainScreenTest {
    // an empty field searches "а": headwords that start with it, then the full-text hit
    private val startRows = listOf("а", "автобус", "апельсин", "аутобус", "а")

    /**
     * Setting the text alone starts a search; rows are read only after shownRows runs the pending
     * layout.
     */
    private fun type(activity: MainActivity, text: String) =
        activity.findViewById<EditText>(R.id.et_search).setText(text)

    /**
     * Headwords of the rows on screen, in display order, from the main result list unless another
     * list is named.
     */
    private fun words(activity: MainActivity, listId: Int = R.id.rv_search) =
        shownRows(activity.findViewById(listId)).map { it.findViewById<TextView>(R.id.tv_word).text.toString() }

    @Test
    fun appStartActivatesAppMetricaAndOpensTheSearchScreen() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyApp)
        // AppMetrica activates on its own thread, then follows the activities (auto-tracking)
        // through a lifecycle callback
        val callbacks = Application::class.java.getDeclaredField("mActivityLifecycleCallbacks")
            .apply { isAccessible = true }.get(app) as Collection<*>
        // Matched by class-name prefix, since the callback object belongs to the analytics
        // library.
        val tracking = { callbacks.any { it!!.javaClass.name.startsWith("com.yandex.metrica") } }
        idleUntil(tracking)
        assertTrue(tracking())

        val activity = launchMainActivity().get()
        assertEquals(activity.getString(R.string.search), activity.supportActionBar!!.title)
        // The drawer indicator must be on so the home button opens the drawer.
        assertTrue(activity.toggle.isDrawerIndicatorEnabled)
        assertTrue(activity.findViewById<RecyclerView>(R.id.rv_search).adapter is WordAdapter)
        assertTrue(activity.findViewById<RecyclerView>(R.id.rv_similar_words).adapter is SimilarWordsAdapter)
    }

    @Test
    fun firstLaunchLoadsTheThreeDictionariesAndALaterLaunchSkipsIt() {
        DBHelper.mInstance = null
        // create() alone returns before the load finishes, so the progress row still shows.
        val first = Robolectric.buildActivity(MainActivity::class.java).create().get()
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.ll_progress).visibility)
        waitForLoad(first)
        assertEquals(View.GONE, first.findViewById<View>(R.id.ll_progress).visibility)

        val db = DBHelper.getInstance(first).readableDatabase
        // Dividing id by 1000000 gives the dictionary number, so each output line is one
        // dictionary, its direction and its word count.
        val dicts = db.rawQuery("select id / 1000000, direction, count(*) from words group by 1, 2 order by 1", null)
            .use { c -> generateSequence { if (c.moveToNext()) "${c.getInt(0)} ${c.getString(1)} ${c.getInt(2)}" else null }.toList() }
        assertEquals(listOf("1 ru-sr 10", "2 sr-ru 10", "3 sr-ru 4"), dicts)
        assertTrue(DatabaseUtils.longForQuery(db, "select count(*) from trigrams", null) > 0)
        // One full-text row for each of the 10 + 10 + 4 = 24 words.
        assertEquals(24L, DatabaseUtils.longForQuery(db, "select count(*) from my_fts", null))

        // The singleton still holds the filled database, so a second activity skips the load and
        // never shows progress.
        val later = Robolectric.buildActivity(MainActivity::class.java).create().get()
        assertEquals(View.GONE, later.findViewById<View>(R.id.ll_progress).visibility)
    }

    @Test
    fun typingSearchesPrefixesThenTranslations() {
        val activity = launchMainActivity().get()
        assertEquals(startRows, words(activity))

        type(activity, "knjiga")
        val rows = shownRows(activity.findViewById(R.id.rv_search))
        // The Latin text is searched as Cyrillic, giving the Serbian headword from both sr-ru
        // dictionaries before the full-text hit.
        assertEquals(listOf("књига", "књига", "книга"), words(activity))
        val flag = rows[0].findViewById<ImageView>(R.id.img_flag).drawable
        assertEquals(R.drawable.serbia, shadowOf(flag).createdFromResId)
        // Background color marks the dictionary: the first row is from dictionary 2, the second
        // from dictionary 3.
        assertEquals(activity.getColor(R.color.dict2_bg), (rows[0].background as ColorDrawable).color)
        assertEquals(activity.getColor(R.color.dict3_bg), (rows[1].background as ColorDrawable).color)
        // the last row is a full-text hit in a Russian headword's translation
        assertEquals(R.drawable.russia, shadowOf(rows[2].findViewById<ImageView>(R.id.img_flag).drawable).createdFromResId)

        type(activity, "дом")
        val translation = shownRows(activity.findViewById(R.id.rv_search))[0].findViewById<TextView>(R.id.tv_translation).text
        // The list cuts long translations: 100 characters plus '...' make 103, while the word
        // screen below shows all 114.
        assertEquals(103, translation.length)
        assertTrue(translation.endsWith("..."))
    }

    @Test
    fun aWordThatFindsNothingOffersSimilarWords() {
        val activity = launchMainActivity().get()
        type(activity, "кнега")
        assertEquals(listOf<String>(), words(activity))
        // Nothing matched, so the similar list fills instead, in the order searchSimilarWords
        // returns.
        assertEquals(listOf("книга", "књига"), words(activity, R.id.rv_similar_words))

        // Tapping a suggestion puts it in the field, which searches again and empties the
        // suggestions.
        shownRows(activity.findViewById(R.id.rv_similar_words))[0].performClick()
        assertEquals("книга", activity.findViewById<EditText>(R.id.et_search).text.toString())
        assertEquals("книга", words(activity)[0])
        assertEquals(listOf<String>(), words(activity, R.id.rv_similar_words))
    }

    @Test
    fun clearEmptiesTheFieldAndShowsTheStartRows() {
        val activity = launchMainActivity().get()
        type(activity, "дом")
        activity.findViewById<View>(R.id.img_clear).performClick()
        assertEquals("", activity.findViewById<EditText>(R.id.et_search).text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.rv_search)
        assertEquals(startRows, words(activity))
        // The first child on screen must be adapter position 0, so the list is back at its top.
        assertEquals(0, list.getChildAdapterPosition(list.getChildAt(0)))
    }

    @Test
    fun tappingARowRecordsHistoryAndOpensTheWord() {
        val activity = launchMainActivity().get()
        type(activity, "дом")
        shownRows(activity.findViewById(R.id.rv_search))[0].performClick()

        // The tap records the word in history before it starts the word screen.
        assertEquals(listOf("дом"), DBHelper.getInstance(activity).getHistory().map { it.word })
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WordActivity::class.java.name, intent.component!!.className)
        val word = Robolectric.buildActivity(WordActivity::class.java, intent).setup().get()
        assertEquals("дом", word.findViewById<TextView>(R.id.tv_word).text.toString())
        assertEquals(114, word.findViewById<TextView>(R.id.tv_translation).text.length)

        // a translation with markup shows as formatted text
        DBHelper.getInstance(activity).writableDatabase.execSQL("update words set translation = ? where id = ?", arrayOf("<i>разг.</i> кћи", 1000006))
        // The same intent, now pointing at id 1000006, whose translation was just rewritten with
        // markup.
        val marked = Robolectric.buildActivity(WordActivity::class.java, intent.putExtra("word_id", 1000006)).setup().get()
        assertEquals("разг. кћи", marked.findViewById<TextView>(R.id.tv_translation).text.toString())
    }

    @Test
    fun copyFileCopiesTheBundledDictionary() {
        val activity = launchMainActivity().get()
        // The copy lands at the database path copy.db and must match the bundled ru-sr.csv byte
        // for byte.
        activity.copyFile()
        val copy = activity.getDatabasePath("copy.db").readBytes()
        assertTrue(activity.assets.open("ru-sr.csv").use { it.readBytes() }.contentEquals(copy))
    }
}
