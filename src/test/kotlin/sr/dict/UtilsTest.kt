/*
 * Checks the text helpers on small fixed inputs: transliteration both ways, ё folding, edit
 * distance, trigram padding, Russian plural forms, the experiments preference, the paid flag and
 * CSV reading.
 */
package sr.dict

import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun latinAndCyrillicConvertWithDigraphsFirst() {
        // Nj is read as the one letter Њ, not Н followed by ј, and its capital carries over.
        assertEquals("Њива", lat2cyr("Njiva"))
        assertEquals("књига џеп", lat2cyr("knjiga džep"))
        assertEquals("книга", lat2cyr("книга"))
        assertEquals("Ljubav ćerka", cyr2lat("Љубав ћерка"))
    }

    @Test
    fun unaccentFoldsOnlyLowercaseYo() {
        assertEquals("елка", unaccent("ёлка"))
        assertEquals("Ёлка", unaccent("Ёлка"))
    }

    @Test
    fun levenshteinCountsEdits() {
        assertEquals(3, levenshtein("kitten", "sitting"))
        assertEquals(0, levenshtein("дом", "дом"))
        // An empty side costs one insertion or deletion per letter of the other.
        assertEquals(3, levenshtein("", "дом"))
        assertEquals(3, levenshtein("дом", ""))
    }

    @Test
    fun trigramsArePaddedWithUnderscores() {
        // Two underscores pad each end, so a two-letter word yields four trigrams.
        assertEquals(listOf("__a", "_ab", "ab_", "b__"), getTrigrams("ab"))
    }

    @Test
    fun pluralTextTakesTheTeensBeforeTheLastDigit() {
        val forms = { n: Int -> pluralText(n, "слово", "слова", "слов") }
        // 21 ends in 1 and takes слово, but 12 sits in the teens and takes слов, as does 0.
        assertEquals(listOf("слово", "слово", "слова", "слов", "слов", "слов"), listOf(1, 21, 3, 12, 5, 0).map(forms))
    }

    @Test
    fun experimentsFollowThePreferenceAndTheAppIsNotPaid() {
        val context = RuntimeEnvironment.getApplication()
        assertFalse(experimentsEnabled(context))
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("experiment", true).commit()
        assertTrue(experimentsEnabled(context))
        assertFalse(isPaidVersion())
    }

    @Test
    fun readCsvSplitsTheBundledRowsOnSemicolons() {
        val rows = readCsv(RuntimeEnvironment.getApplication(), "Tolstoj.csv")
        assertEquals(4, rows.size)
        // The first bundled row splits into the headword а and the translation а, но, же.
        assertEquals(listOf("а", "а, но, же"), rows[0])
    }
}
