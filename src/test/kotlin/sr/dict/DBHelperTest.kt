/*
 * Tests the database helper under Robolectric against the bundled dictionaries. Before each test
 * the singleton is dropped, rebuilt on the new test application and filled at once, so every test
 * starts from the same rows.
 */
package sr.dict

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DBHelperTest {
    private lateinit var db: DBHelper

    @Before
    fun loadDictionaries() {
        // The static instance outlives each test's application and would keep the previous
        // database.
        DBHelper.mInstance = null
        db = DBHelper.getInstance(RuntimeEnvironment.getApplication())
        // Loads on this thread, so the assertions can read rows at once without idling a looper.
        db.loadInitialData(db.writableDatabase)
    }

    @Test
    fun historyReadsOpenedWordsNewestFirst() {
        db.addHistory(1000004)
        db.addHistory(2000002)
        assertEquals(listOf("књига", "книга"), db.getHistory().map { it.word })
    }

    @Test
    fun favoritesReadLastMarkedFirstAndUnmarkingRemovesThem() {
        db.setFavorite(2000002, 1)
        Thread.sleep(1100) // modified_at keeps whole seconds
        db.setFavorite(1000004, 1)
        // 1000004, marked about a second later, comes first.
        assertEquals(listOf(1000004, 2000002), db.getFavorites().map { it.id })
        db.setFavorite(1000004, 0)
        assertEquals(listOf(2000002), db.getFavorites().map { it.id })
    }

    @Test
    fun searchPutsPrefixMatchesBeforeMarkedTranslationMatches() {
        val rows = db.search("книга")
        assertEquals(1000004, rows[0].id)
        assertEquals("књига", rows[0].translation)
        // The two translation hits may come in either order, so they are compared as a set.
        assertEquals(setOf(2000002, 3000002), rows.drop(1).map { it.id }.toSet())
        assertTrue(rows.drop(1).all { it.translation.contains("<b>книга</b>") })
        // ё and е are alike
        assertEquals(listOf("ёлка"), db.search("елка").map { it.word })
        // quotes and dashes that the user types are plain text to the full-text match
        for (text in listOf("книга\"", "-книга")) assertEquals(listOf(2000002, 3000002), db.search(text).map { it.id }.sorted())
    }

    @Test
    fun latinInputFindsOnlySerbianHeadwordsByPrefix() {
        // Translation hits carry <b> marks, so dropping them leaves only headword prefix matches.
        val prefixIds = { text: String -> db.search(text).filter { !it.translation.contains("<b>") }.map { it.id }.sorted() }
        assertEquals(listOf(1000009, 2000006), prefixIds("ученик"))
        // The Latin spelling finds only the Serbian headword 2000006, not the Russian 1000009.
        assertEquals(listOf(2000006), prefixIds("učenik"))
    }

    @Test
    fun similarWordsKeepTheDirectionAndADistanceUnderThree() {
        assertEquals(listOf("книга", "књига"), db.searchSimilarWords("кнега"))
        assertEquals(listOf("књига"), db.searchSimilarWords("knega"))
        // кућа shares three trigrams with it, but lies four edits away
        assertEquals(listOf<String>(), db.searchSimilarWords("кућерак"))
    }

    @Test
    fun getWordReadsTheWholeEntryOrNothing() {
        // The whole translation comes back, 114 characters; id 42 matches no row and gives null.
        assertEquals(114, db.getWord(1000005)!!.translation.length)
        assertNull(db.getWord(42))
    }

    @Test
    fun upgradeEmptiesTheDatabaseSoTheNextLaunchLoadsAgain() {
        assertFalse(db.isEmpty())
        // Passing the previous version as the old one drives the same path a real version bump
        // would.
        db.onUpgrade(db.writableDatabase, DBHelper.DATABASE_VERSION - 1, DBHelper.DATABASE_VERSION)
        assertTrue(db.isEmpty())
    }
}
