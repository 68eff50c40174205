/*
 * Builds and queries an on-device SQLite dictionary: a words table of headwords and translations,
 * an FTS4 index over the translations, a trigram table for fuzzy lookup, favorite flags and a
 * visit history. Rows enter words only through loadCsv, and loadInitialData must run it before
 * createTrigrams and insertFts because both read back from words. search merges normalized prefix
 * matches with full-text hits. searchSimilarWords narrows candidates by shared trigrams, then
 * ranks them by edit distance in memory.
 */
package sr.dict

import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import sr.dict.models.WordModel

/**
 * The schema is built on the first writableDatabase access, and every query method below goes
 * through writableDatabase.
 */
class DBHelper(
    context: Context,
    factory: SQLiteDatabase.CursorFactory?
) : SQLiteOpenHelper(context, DATABASE_NAME, factory, DATABASE_VERSION) {

    /**
     * Kept so loadCsv can pass it to readCsv.
     */
    val mContext: Context = context

    override fun onCreate(db : SQLiteDatabase?) {
        // execSQL runs one statement, so the script is split on semicolons and no statement may
        // hold a semicolon inside a literal. trimEnd(';') keeps the split from producing a final
        // empty piece. my_fts is an external-content FTS4 table, so SQLite does not fill it when
        // words changes, and insertFts must copy rows in.
        for (sql in """
            create table words (
                id integer primary key autoincrement,
                direction text not null,
                word text not null,
                word_normalized text not null,
                translation text not null,
                favorite integer not null default 0,
                modified_at integer not null default CURRENT_TIMESTAMP
            );
            CREATE INDEX idx_words_word ON words(lower(word));
            CREATE INDEX idx_words_word_normalized ON words(word_normalized);
            CREATE INDEX idx_words_favorite ON words(favorite);
            
            CREATE VIRTUAL TABLE my_fts USING fts4 (content='words', translation);

            create table trigrams (
                word_id integer,
                value text
            );
            create index idx_trigrams on trigrams(value, word_id);

            create table mydict (
                id integer primary key autoincrement,
                front text not null,
                back text not null
            );

            create table history (
                id integer primary key autoincrement,
                word_id integer
            );
        """.trim().trimEnd(';').split(";")) {
            db?.execSQL(sql)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Every table is dropped, favorites and history included, so words stays empty until
        // loadInitialData runs again.
        for (sql in """
            drop table if exists words;
            drop table if exists trigrams;
            drop table if exists mydict;
            drop table if exists history;
            drop table if exists my_fts;
        """.trim().trimEnd(';').split(";")) {
            db?.execSQL(sql)
        }
        onCreate(db)
    }

    /**
     * Trigrams and the full-text index are both built from rows already in words, so calling them
     * first would leave them empty.
     */
    fun loadInitialData(db: SQLiteDatabase?) {
        loadCsv(db, "ru-sr.csv", 1, "ru-sr")
        loadCsv(db, "sr-ru.csv", 2, "sr-ru")
        // Tolstoj.csv gets its own dictId so its ids start at 3000001, apart from sr-ru.csv,
        // though it shares that direction.
        loadCsv(db, "Tolstoj.csv", 3, "sr-ru")

        createTrigrams(db)

        insertFts(db)
    }

    /**
     * Inserts the whole file as one multi-row INSERT, with column 0 as the word and column 1 as
     * the translation, so the file must yield at least one row. Ids stay distinct across files
     * only while each file has fewer than 1,000,000 rows: row index 0 of dictId 2 gets id 2000001.
     */
    fun loadCsv(db: SQLiteDatabase?, filename: String, dictId: Int, direction: String) {
        val lines = readCsv(mContext, filename)
        val values: MutableList<String> = mutableListOf()
        for ((i, row) in lines.withIndex()) {
            // word id is built from the dictionary id and the row number,
            // counting rows from 1
            val wordId = dictId * 1_000_000 + i + 1
            // escape string as normal sql arguments
            val word = DatabaseUtils.sqlEscapeString(row[0])
            // search and the trigram table compare against this form, so the input must pass
            // through the same unaccent and lowercase steps.
            val word_normalized = unaccent(row[0]).lowercase()
            val translation = DatabaseUtils.sqlEscapeString(row[1])
            values.add("(${wordId}, $word, ${DatabaseUtils.sqlEscapeString(word_normalized)}, $translation, '$direction')")
        }
        val batch = values.joinToString(separator = ",")
        db?.execSQL("insert into words(id, word, word_normalized, translation, direction) values $batch")
    }

    fun insertFts(db : SQLiteDatabase?) {
        // The search join relies on docid equalling words.id.
        db?.execSQL("INSERT INTO my_fts (docid, translation) SELECT id, translation FROM words;")
    }

    /**
     * Gives each distinct normalized form one set of trigram rows. Every row in a group shares
     * that form, so the bare id comes from just one of the words spelled that way.
     * searchSimilarWords can therefore return only that word for the spelling.
     */
    fun createTrigrams(db: SQLiteDatabase?) {
        var data: MutableList<WordModel> = mutableListOf()
        // get all words but remove duplicates
        // because we need to create trigrams only for normalized words
        val cursor = db!!.rawQuery("select id, min(word_normalized) from words group by word_normalized", null)
        while (cursor.moveToNext()) {
            data.add(WordModel(
                id = cursor.getInt(0),
                word_normalized = cursor.getString(1)
            ))
        }
        cursor.close()
        val values: MutableList<String> = mutableListOf()
        for (row in data) {
            val trigrams = getTrigrams(row.word_normalized)
            for (value in trigrams) {
                values.add("(${row.id}, ${DatabaseUtils.sqlEscapeString(value)})")
            }
        }
        // With no words the value list is empty and the statement fails.
        db.execSQL("insert into trigrams(word_id, value) values ${values.joinToString(separator = ",")}")
    }

    fun search(text: String): ArrayList<WordModel> {
        var data: ArrayList<WordModel> = ArrayList()

        val db = writableDatabase

        // strip accents and lowercase
        val textNorm = unaccent(text).lowercase()

        // some texts like BPAK can be written in
        // english keyboard but be cyrillic text
        // so we need to convert it to cyrillic
        val textCyr = lat2cyr(textNorm)

        val directions = mutableListOf("ru-sr", "sr-ru")
        if (textCyr != textNorm) {
            // keep a single direction if text was converted to cyrillic
            directions.removeAt(0)
        }

        // use case_sensitive_like so "histogram" and "Histogram" give different results
        db.execSQL("PRAGMA case_sensitive_like = 1;")

        // each word is quoted for the full-text match, so quotes, dashes and brackets in the text
        // are searched as plain text and not read as query syntax
        val ftsQuery = textCyr.split(Regex("[\\s\"]+")).filter { it != "" }.joinToString(" ") { "\"$it\"" }

        // prefix matches on the normalized word come first,
        // full-text matches in translations after them
        val cursor = db.rawQuery(
"""
            select * from (
                select id, word, word_normalized, direction, translation, favorite, 1 priority
                from words
                where word_normalized like ${DatabaseUtils.sqlEscapeString(textCyr)} || '%'
                    and direction in (${
                    directions.map { DatabaseUtils.sqlEscapeString(it) }.joinToString(separator = ",")
                })
                
                union
                
                select words.id, words.word, words.word_normalized, words.direction, 
                    snippet(my_fts, '<b>', '</b>', '...', -1, 5) as translation, words.favorite, 2 priority 
                from my_fts
                join words on words.id=my_fts.docid
                where my_fts.translation match ${DatabaseUtils.sqlEscapeString(ftsQuery)}
            )
                
            order by priority,
                word_normalized,
                length(word_normalized),
                lower(word) = ${DatabaseUtils.sqlEscapeString(text.lowercase())} desc
            limit 100
        """.trimIndent(), null)
        // Text with spaces or quotes, such as a-b  c"d, becomes the match string "a-b" "c" "d",
        // and FTS4 requires every term. Rows sort by branch, then by normalized form. Among equal
        // normalized forms, a word whose lower(word) equals the lowercased raw input comes first.
        // A % or _ in the input acts as a LIKE wildcard.
        while (cursor.moveToNext()) {
            // The branches differ in priority and in translation (a snippet with <b> marks in the
            // second), so UNION keeps a word found by both twice.
            data.add(WordModel(
                id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                word = cursor.getString(cursor.getColumnIndexOrThrow("word")),
                direction = cursor.getString(cursor.getColumnIndexOrThrow("direction")),
                translation = cursor.getString(cursor.getColumnIndexOrThrow("translation")),
                favorite = cursor.getInt(cursor.getColumnIndexOrThrow("favorite")),
            ))
        }
        cursor?.close()
        return data
    }

    /**
     * Returns plain word strings, best first, all within edit distance 2.
     */
    fun searchSimilarWords(text: String): List<String> {
        data class SimilarWord(val word: String, val distance: Int)

        val query = unaccent(text).lowercase()

        // convert text to cyrillic text if user started typing in en keyboard
        // words like BPAK are written in en keyboard
        val textCyr = lat2cyr(query)

        val directions = mutableListOf("ru-sr", "sr-ru")
        if (textCyr != query) {
            // keep a single direction if text was converted to cyrillic
            directions.removeAt(0)
        }

        // select words sharing at least 3 trigrams with the text
        val trigrams: List<String> = getTrigrams(textCyr).map { DatabaseUtils.sqlEscapeString(it) }
        // A word qualifies once at least three of its trigram rows match values from the input.
        // Input yielding fewer than three trigrams gets no suggestions.
        val trigramsSql = """
            select words.id, words.word, t.cnt from (
                select word_id, count(word_id) as cnt
                from trigrams
                    where value in (${trigrams.joinToString(", ")})
                group by word_id having count(word_id) >= 3
            ) t
            join words on t.word_id=words.id
            where words.direction in (${
                directions.map { DatabaseUtils.sqlEscapeString(it) }.joinToString(separator = ",")
            })
            order by t.cnt desc
        """

        // sorting by:
        // 1) Levenshtein distance
        // 2) whether the word length differs
        // 3) first letter not matched so "h" matches "hi" not cyrillic "ж"
        val db = writableDatabase
        var data: MutableList<SimilarWord> = mutableListOf()
        val cursor = db.rawQuery(trigramsSql, null)
        // The distance is taken against the stored word as written, while textCyr is unaccented
        // and lowercase.
        while (cursor.moveToNext()) {
            val w: String = cursor.getString(cursor.getColumnIndexOrThrow("word"))
            val dist = levenshtein(textCyr, w)
            data.add(SimilarWord(w, dist))
        }
        // sortedWith is stable, so ties on all three keys keep the SQL order, most shared trigrams
        // first. For a three-letter input, a three-letter word at distance 1 precedes a
        // four-letter word at distance 1.
        cursor?.close()

        // return only words with Levenshtein distance less than 3
        return data
            .sortedWith(compareBy(
                { it.distance }, // distance
                { it.word.length != textCyr.length }, // length
                { it.word.substring(0, 1) != textCyr.substring(0, 1) } // starts with same char
            ))
            .filter { it.distance < 3 }
            .map{ it.word }
    }

    /**
     * Only favorite exactly 1 is listed, most recent change first. setFavorite stamps modified_at,
     * so the last starred word is on top. CURRENT_TIMESTAMP has one-second resolution, so words
     * starred within one second have no fixed order.
     */
    fun getFavorites(): ArrayList<WordModel> {
        var data: ArrayList<WordModel> = ArrayList()
        val db = writableDatabase
        var cursor: Cursor = db.rawQuery(
"""
            select id, word, direction, translation, favorite
            from words
            where favorite=1
            order by modified_at desc
""".trimIndent(), null)
        while (cursor.moveToNext()) {
            data.add(WordModel(
                id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                word = cursor.getString(cursor.getColumnIndexOrThrow("word")),
                direction = cursor.getString(cursor.getColumnIndexOrThrow("direction")),
                translation = cursor.getString(cursor.getColumnIndexOrThrow("translation")),
                favorite = cursor.getInt(cursor.getColumnIndexOrThrow("favorite"))))
        }
        cursor?.close()
        return data
    }

    /**
     * A word opened several times appears once per visit. History rows whose id is missing from
     * words are dropped by the join.
     */
    fun getHistory(): ArrayList<WordModel> {
        var data: ArrayList<WordModel> = ArrayList()
        val db = writableDatabase
        var cursor: Cursor = db.rawQuery(
"""
            select words.id, words.word, words.direction, words.translation, words.favorite
            from history 
            join words on history.word_id=words.id
            order by history.id desc
""".trimIndent(), null)
        while (cursor.moveToNext()) {
            data.add(WordModel(
                id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                word = cursor.getString(cursor.getColumnIndexOrThrow("word")),
                direction = cursor.getString(cursor.getColumnIndexOrThrow("direction")),
                translation = cursor.getString(cursor.getColumnIndexOrThrow("translation")),
                favorite = cursor.getInt(cursor.getColumnIndexOrThrow("favorite"))))
        }
        cursor?.close()
        return data
    }

    /**
     * Returns null when no row has that id. The finally block closes the cursor on every path.
     */
    fun getWord(id: Int): WordModel? {
        val db = writableDatabase
        var cursor: Cursor = db.rawQuery("select id, word, direction, translation, favorite from words where id=$id", null)
        try {
            if (!cursor.moveToFirst()) { return null }
            return WordModel(
                id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                word = cursor.getString(cursor.getColumnIndexOrThrow("word")),
                direction = cursor.getString(cursor.getColumnIndexOrThrow("direction")),
                translation = cursor.getString(cursor.getColumnIndexOrThrow("translation")),
                favorite = cursor.getInt(cursor.getColumnIndexOrThrow("favorite")))
        }
        finally {
            cursor.close()
        }
    }

    /**
     * Any integer is stored, but only 1 makes the word appear in getFavorites.
     */
    fun setFavorite(wordId: Int, value: Int) {
        val db = writableDatabase
        db.execSQL("update words set favorite=$value, modified_at=CURRENT_TIMESTAMP where id=$wordId")
    }

    /**
     * True when words holds no row, as after onCreate or onUpgrade until loadInitialData runs.
     */
    fun isEmpty(): Boolean {
        val db = writableDatabase
        var cursor = db.rawQuery("select id from words limit 1", null)
        try {
            if (cursor.moveToFirst()) { return false; }
            return true
        }
        finally {
            cursor.close()
        }
    }

    /**
     * Appends on every call, without checking for repeats or whether the id exists in words.
     */
    fun addHistory(wordId: Int) {
        val db = writableDatabase
        db.execSQL("insert into history(word_id) values($wordId)")
    }

    companion object {
        /**
         * Created by the first getInstance call and reused afterwards, whatever context later
         * calls pass.
         */
        var mInstance : DBHelper? = null

        val DATABASE_VERSION = 108
        val DATABASE_NAME = "dict.db"

        fun getInstance(context: Context): DBHelper {
            if (mInstance == null) {
                mInstance = DBHelper(context, null)
            }
            return mInstance!!
        }
    }

}
