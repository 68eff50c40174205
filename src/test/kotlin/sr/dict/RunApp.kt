package sr.dict

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app under Robolectric, types the text of -Dquery into the search field and prints the
 * rows that both lists then show:
 *   mvn test -Dtest=RunApp -Dquery=knjiga
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    @Test
    fun run() {
        val activity = launchMainActivity().get()
        activity.findViewById<EditText>(R.id.et_search).setText(System.getProperty("query", ""))
        for (id in listOf(R.id.rv_search, R.id.rv_similar_words)) {
            println("== " + activity.resources.getResourceEntryName(id))
            for (row in shownRows(activity.findViewById<RecyclerView>(id))) {
                val translation = row.findViewById<TextView>(R.id.tv_translation)?.text ?: ""
                println("${row.findViewById<TextView>(R.id.tv_word).text}\t$translation")
            }
        }
    }
}
