/*
 * Shows one dictionary entry: reads the "word_id" extra from the launching intent, loads that
 * entry through DBHelper and fills the word and translation views.
 */
package sr.dict.ui.wordscreen

import android.os.Bundle
import android.text.Html
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import sr.dict.DBHelper
import sr.dict.R

class WordActivity : AppCompatActivity() {

    var mDBHelper = DBHelper(this, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_word)

        var word_view = findViewById<TextView>(R.id.tv_word)
        var translation_view = findViewById<TextView>(R.id.tv_translation)

        val bundle :Bundle ?=intent.extras
        // getInt returns 0 when the key is absent, so word_id is null only when the intent carries
        // no extras at all.
        val word_id = bundle?.getInt("word_id")
        if(word_id != null){
            val word = mDBHelper.getWord(word_id)
            if(word != null){
                word_view.text = word.word
                // The translation is parsed as HTML markup rather than shown as raw text.
                translation_view.text = Html.fromHtml(word.translation, Html.FROM_HTML_MODE_COMPACT)
            }
        }
    }
}
