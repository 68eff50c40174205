/*
 * Provides stateless helpers: Serbian Cyrillic–Latin transliteration driven by two index-aligned
 * alphabet tables, Levenshtein distance and padded trigrams for fuzzy matching, plural-form
 * choice, semicolon CSV loading from assets, and checks of a preference flag and the build's
 * application ID.
 */
package sr.dict

import android.content.Context

import androidx.preference.PreferenceManager

import com.github.doyaaaaaken.kotlincsv.dsl.csvReader

import java.util.ArrayList

import kotlin.math.max
import kotlin.math.min

/**
 * Both tables list 30 letters in the same order, so splitting on whitespace pairs each letter with
 * its counterpart at the same index.
 */
val CYR_ALPHABET = "Њ  Љ  Џ  А Б Ц Ћ Ч Д Ђ Е Ф Г Х И Ј К Л М Н О П Р С Ш Т У В З Ж"
val LAT_ALPHABET = "Nj Lj Dž A B C Ć Č D Đ E F G H I J K L M N O P R S Š T U V Z Ž"

fun cyr2lat(s: String): String {
    val cyrills = (CYR_ALPHABET + " " + CYR_ALPHABET.lowercase()).split( "\\s+".toRegex()).toTypedArray()
    val latins = (LAT_ALPHABET + " " + LAT_ALPHABET.lowercase()).split( "\\s+".toRegex()).toTypedArray()
    var latin = s
    for (i in cyrills.indices) {
        latin = latin.replace(cyrills[i], latins[i])
    }
    return latin
}

fun lat2cyr(s: String): String {
    val cyrills = (CYR_ALPHABET + " " + CYR_ALPHABET.lowercase()).split( "\\s+".toRegex()).toTypedArray()
    val latins = (LAT_ALPHABET + " " + LAT_ALPHABET.lowercase()).split( "\\s+".toRegex()).toTypedArray()
    var cyril = s
    // Table order handles digraphs first: "Njiva" becomes "Њива" because Nj at index 0 is replaced
    // before N is reached.
    for (i in latins.indices) {
        cyril = cyril.replace(latins[i], cyrills[i])
    }
    return cyril
}

/**
 * Reads the whole asset into memory, splits fields on ';' and drops blank lines; a missing asset
 * throws.
 */
fun readCsv(context: Context, filename: String): List<List<String>> {
    val inputStream = context.assets.open(filename)
    val data = inputStream.bufferedReader().use { it.readText() }
    val csvReader = csvReader {
            delimiter = ';'
            skipEmptyLine = true
        }
    return csvReader.readAll(data)
}

fun unaccent(s: String): String {
    // Only lowercase ё is folded; uppercase Ё is kept.
    return s.replace('ё', 'е')
}

fun levenshtein(s : String, t : String) : Int {
    if(s == t) { return 0 }
    if(s.isEmpty()) { return t.length }
    if(t.isEmpty()) { return s.length }

    val lhsLength = s.length + 1
    val rhsLength = t.length + 1

    // Two rolling rows replace the full matrix: cost holds the previous row, indexed by prefix
    // length of s, and the rows swap after each character of t, so "kot" against "kit" gives 1.
    var cost = Array(lhsLength) { it }
    var newCost = Array(lhsLength) { 0 }

    for (i in 1 until rhsLength) {
        newCost[0] = i

        for (j in 1 until lhsLength) {
            val match = if(s[j - 1] == t[i - 1]) 0 else 1

            newCost[j] = minOf(cost[j] + 1, newCost[j - 1] + 1, cost[j - 1] + match)
        }

        val swap = cost
        cost = newCost
        newCost = swap
    }

    return cost[lhsLength - 1]
}

/**
 * 5..20 in the last two digits catches the teens before the last-digit rules: 21 → text1,
 * 3 → text2, 12 and 112 → text3.
 */
fun pluralText(n: Int, text1: String, text2: String, text3: String): String {
    // Negative n always yields text3, since no branch matches a negative remainder.
    val mod = n % 10
    return when {
        n % 100 in 5..20 -> { text3 }
        mod == 1 -> { text1 }
        mod in 2..4 -> { text2 }
        else -> { text3 }
    }
}

fun experimentsEnabled(context: Context): Boolean {
    val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
    return sharedPref.getBoolean("experiment", false)
}

// Splits the string into trigrams, padding both ends with '_'
fun getTrigrams(s: String) : ArrayList<String> {
    var trigramResult = ArrayList<String>()
    // Yields length + 2 trigrams, so "ab" gives "__a", "_ab", "ab_" and "b__".
    for (i in 1..s.length + 2) {
        var substr = s.substring(max(i-3,0), min(i,s.length))
        if (i - 3 < 0) { substr = "_".repeat(3-i) + substr }
        if (i > s.length) { substr = substr + "_".repeat(i-s.length) }
        trigramResult.add(substr)
    }
    return trigramResult
}

fun isPaidVersion(): Boolean { return BuildConfig.APPLICATION_ID.endsWith(".premium")}
