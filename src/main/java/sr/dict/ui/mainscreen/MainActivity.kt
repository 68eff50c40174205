/*
 * Runs the dictionary search screen, where the text in the search field is looked up through
 * DBHelper.getInstance and fills two lists: a main list of words and a list of similar words that
 * is filled only when the main lookup finds nothing. Editing the field, pressing the clear button,
 * returning to the screen and finishing the initial data load all lead to doSearch, which reads
 * the field again each time. onCreate has to set up the drawer toggle and both adapters before any
 * doSearch call, because doSearch and onOptionsItemSelected use those lateinit fields. If the
 * database is empty at start, its initial data is loaded on a worker thread while a progress
 * layout is shown, and the lists are refreshed back on the UI thread. The navigation drawer items
 * open a feedback email, the in-app review flow, a share chooser or the about screen.
 */
package sr.dict.ui.mainscreen

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.review.ReviewManagerFactory
import java.io.FileOutputStream
import sr.dict.DBHelper
import sr.dict.R
import sr.dict.ui.aboutscreen.AboutActivity

class MainActivity: AppCompatActivity() {
    /**
     * Kept as a field so doSearch can scroll the main list back to the top.
     */
    lateinit var mSearchLayoutManager: RecyclerView.LayoutManager
    lateinit var mSearchAdapter: WordAdapter

    lateinit var mSimilarWordsLayoutManager: RecyclerView.LayoutManager
    lateinit var mSimilarWordsAdapter: SimilarWordsAdapter

    /**
     * Set in initNavigationDrawer; onOptionsItemSelected fails with an exception if this has not
     * been set.
     */
    lateinit var toggle: ActionBarDrawerToggle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        //добавление заголовка
        supportActionBar?.title = resources.getString(R.string.search)
        //кнопка очистки поиска
        val imgClear = findViewById<ImageView>(R.id.img_clear)
        val etSearch = findViewById<EditText>(R.id.et_search)
        imgClear.setOnClickListener {
            etSearch.setText("")
            // Passing true puts the emptied search back at the top of the list.
            doSearch(true)
        }
        //обработчик ввода в строке поиска
        etSearch.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Every edit runs a full search on the UI thread and scrolls the list to the top.
                doSearch(true)
            }

        })

        //инициализация
        initNavigationDrawer()
        // Both adapters must exist before doSearch runs, whether it is started by the watcher, by
        // onResume or by the background load.
        initSearchRecyclerView()
        initSimilarWordsRecyclerView()

        // When data already exists, the first results come from the doSearch call in onResume.
        if(DBHelper.getInstance(this).isEmpty()) {
            loadDataInBackground()
        }
    }


    //копирование справочника из ассетов в файл copy.db
    fun copyFile() {
        // FileOutputStream creates the file or overwrites it in the app's database directory.
        val outpath = getDatabasePath("copy.db").path
        Log.e("aaa", outpath) //для отладки путь до файла выводится в логи
        //получение потоков для чтения из ассетов и записи в файл
        val myOutput = FileOutputStream(outpath)
        val myInput = this.assets.open("ru-sr.csv")

        //переливание байтов из ассетов в файл
        val buffer = ByteArray(1024)
        // read returns -1 at the end of the stream, so the loop ends on any value that is not
        // positive.
        var length = myInput.read(buffer)
        while (length > 0) {
            myOutput.write(buffer, 0, length)
            length = myInput.read(buffer)
        }

        //закрытие потоков
        myInput.close()
        myOutput.flush()
        myOutput.close()

    }

    //загрузка начальных данных в БД в фоновом потоке
    fun loadDataInBackground() {
        val llProgress = findViewById<LinearLayout>(R.id.ll_progress)
        llProgress.visibility = View.VISIBLE

        // The database work runs off the UI thread, and the view changes are posted back with
        // runOnUiThread because views may only be touched on the UI thread.
        Thread {
            val db = DBHelper.getInstance(this).writableDatabase
            DBHelper.getInstance(this).loadInitialData(db)

            runOnUiThread {
                // setText also fires the TextWatcher, which searches with the scroll reset, before
                // the doSearch call below runs.
                findViewById<EditText>(R.id.et_search).setText("")
                llProgress.visibility = View.GONE
                doSearch()
            }
        }.start()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle handles the home button to open and close the drawer, and every other item
        // goes to the superclass.
        if (toggle.onOptionsItemSelected(item)) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun initNavigationDrawer() {
        //получение интерфейсных элементов
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        //добавление кнопки переключения
        toggle = ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close)
        drawerLayout.addDrawerListener(toggle)
        // Makes the toolbar indicator match the current open or closed state of the drawer.
        toggle.syncState()
        //показ кнопки переключения
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        //назначение обработчика нажатий на пунктах меню
        navigationView.setNavigationItemSelectedListener {
            when(it.itemId) {
                R.id.item_feedback -> {
                    openEmail()
                }
                R.id.item_rate -> {
                    openReviewDialog()
                }
                R.id.item_share -> {
                    openShareDialog()
                }
                R.id.item_about -> {
                    val intent = Intent(this@MainActivity, AboutActivity::class.java)
                    startActivity(intent)
                }
            }
            // Returning true for every id, known or not, marks the tapped item as selected.
            true
        }

    }

    fun initSearchRecyclerView() {
        mSearchLayoutManager = LinearLayoutManager(this)
        // Only the main list records history when a word is opened.
        mSearchAdapter = WordAdapter(addHistory = true)

        val rvSearch = findViewById<RecyclerView>(R.id.rv_search)
        rvSearch.layoutManager = mSearchLayoutManager
        rvSearch.adapter = mSearchAdapter

    }

    fun initSimilarWordsRecyclerView() {
        mSimilarWordsLayoutManager = LinearLayoutManager(this)
        mSimilarWordsAdapter = SimilarWordsAdapter()

        val rvSimilarWords = findViewById<RecyclerView>(R.id.rv_similar_words)
        rvSimilarWords.layoutManager = mSimilarWordsLayoutManager
        rvSimilarWords.adapter = mSimilarWordsAdapter

    }

    /**
     * resetPosition scrolls the main list to the top. Callers that leave it false keep the
     * current scroll position.
     */
    fun doSearch(resetPosition: Boolean = false) {
        val etSearch = findViewById<EditText>(R.id.et_search)
        // For example, a field holding "  " trims to "", so a fixed one-character query is used
        // and an empty field still shows a list.
        var text = etSearch.text.toString().trim()
        if (text == "") {
            text = "\u0430"
        }
        //получение данных из БД
        val words = DBHelper.getInstance(this).search(text)
        // Similar words are queried only when the main search returns nothing; otherwise the
        // suggestion list is cleared.
        val similarWords = if(words.size == 0) DBHelper.getInstance(this).searchSimilarWords(text) else listOf()

        //вывод на экран основных результатов с возможным прокручиванием до начала списка
        mSearchAdapter.setWords(words)
        if(resetPosition) {
            mSearchLayoutManager.scrollToPosition(0)
        }
        // setWords only swaps the list reference, so the whole list has to be redrawn here.
        mSearchAdapter.notifyDataSetChanged()
        //вывод похожих слов
        mSimilarWordsAdapter.setWords(similarWords)
        mSimilarWordsAdapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // закрытие drawer при возврате на экран
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if(drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        }

        // Refreshes the results, for example after returning from WordActivity, and keeps the
        // scroll position because resetPosition defaults to false.
        doSearch()
    }

    /**
     * Sends a plain-text message built from the app name through a system chooser titled with the
     * share string.
     */
    fun openShareDialog() {
        val shareBody = resources.getString(R.string.app_name) +
                ": https://play.google.com/store/apps/details?id=sr.dict"
        val shareSubject = resources.getString(R.string.share)

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, shareBody)
        startActivity(Intent.createChooser(intent, shareSubject))
    }

    fun openReviewDialog() {
        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        // The review info is requested asynchronously, and the flow is launched only if that
        // request succeeds; if it fails, nothing is shown.
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                val flow = manager.launchReviewFlow(this, reviewInfo)
                flow.addOnCompleteListener { _ ->
                }
            }
        }
    }

    /**
     * Opens a chooser for a send intent that carries a fixed recipient, a subject from resources
     * and an empty body.
     */
    fun openEmail() {
        val intent = Intent(Intent.ACTION_SEND)

        val subject = resources.getString(R.string.feedback_email_subject)
        val text = resources.getString(R.string.feedback_dialog_title)

        intent.type = "plain/text"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@dictionary.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, "")

        startActivity(Intent.createChooser(intent, text))

    }
}
