/*
 * Shows suggested words as plain strings, and tapping one writes that word into MainActivity's
 * search field, so the field's TextWatcher starts a new search. setWords only replaces the list,
 * so the caller has to notify the adapter afterwards.
 */
package sr.dict.ui.mainscreen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import sr.dict.R

class SimilarWordsAdapter(
    private var words: List<String> = listOf()
): RecyclerView.Adapter<SimilarWordsAdapter.ViewHolder>() {

    fun setWords(newWords: List<String>) {
        words = newWords
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.item_similar_word, parent,false)
        return ViewHolder(layout)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.itemView.context
        val word = words[position]
        holder.tvWord.text = word
        holder.itemView.setOnClickListener {
            // The cast works only while the rows are shown inside MainActivity; in any other
            // context it throws ClassCastException.
            val activity = context as MainActivity
            val etSearch = activity.findViewById<EditText>(R.id.et_search)
            etSearch.setText(word)
        }
    }

    override fun getItemCount(): Int {
        return words.size
    }

    class ViewHolder(v: View): RecyclerView.ViewHolder(v) {
        val tvWord: TextView = v.findViewById(R.id.tv_word)
    }
}
