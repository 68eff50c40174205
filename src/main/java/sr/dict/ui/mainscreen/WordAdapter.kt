/*
 * Binds WordModel results to rows that show the word, a shortened translation rendered from HTML,
 * a background colour chosen from the id and a flag chosen from the direction prefix. Tapping a
 * row opens WordActivity with the word id, and when addHistory is set it first records that id in
 * history. setWords only replaces the list reference, so callers have to notify the adapter
 * afterwards.
 */
package sr.dict.ui.mainscreen

import android.content.Intent
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import sr.dict.DBHelper
import sr.dict.R
import sr.dict.models.WordModel
import sr.dict.ui.wordscreen.WordActivity

class WordAdapter(
    private var words: ArrayList<WordModel> = arrayListOf(),
    private val addHistory: Boolean = false
): RecyclerView.Adapter<WordAdapter.ViewHolder>() {

    fun setWords(newWords: ArrayList<WordModel>) {
        words = newWords
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.item_search, parent,false)
        return ViewHolder(layout)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.itemView.context
        val word = words[position]
        holder.tvWord.text = word.word
        var translation = word.translation
        // A translation of 150 characters is shown as its first 100 characters plus "...", and the
        // cut is made before the HTML is parsed.
        if(word.translation.length > 100) {
            translation = word.translation.take(100) + "..."
        }

        holder.tvTranslation.text = Html.fromHtml(translation, Html.FROM_HTML_MODE_COMPACT)

        // Integer division keeps the millions part: 2000457 gives 2 and dict2_bg, 3500000 gives 3,
        // and 999999 gives 0, which falls to dict1_bg.
        val dict = word.id / 1000000
        val color = when(dict) {
            2 -> R.color.dict2_bg
            3 -> R.color.dict3_bg
            else -> R.color.dict1_bg
        }
        holder.itemView.setBackgroundColor(context.getColor(color))

        // A direction with neither prefix leaves the flag image as it is.
        if (word.direction.startsWith("ru-")) {
            holder.imgFlag.setImageResource(R.drawable.russia)
        }
        else if (word.direction.startsWith("sr-")) {
            holder.imgFlag.setImageResource(R.drawable.serbia)
        }

        holder.itemView.setOnClickListener {
            val intent = Intent(holder.itemView.context, WordActivity::class.java)
            // History is written before the activity is started, and only for the adapter built
            // with addHistory set.
            if (addHistory) {
                DBHelper.getInstance(context).addHistory(word.id)
            }
            intent.putExtra("word_id", word.id)
            context.startActivity(intent)
        }

    }

    override fun getItemCount(): Int {
        return words.size
    }

    class ViewHolder(v: View): RecyclerView.ViewHolder(v) {
        val tvWord: TextView = v.findViewById(R.id.tv_word)
        val tvTranslation: TextView = v.findViewById(R.id.tv_translation)
        val imgFlag: ImageView = v.findViewById(R.id.img_flag)
    }
}
