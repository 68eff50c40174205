/*
 * Data record for one word entry; only favorite can change after creation.
 */
package sr.dict.models

data class WordModel(val id: Int, val word: String = "", val word_normalized: String = "", val direction: String = "", val translation: String = "", var favorite: Int = 0)
