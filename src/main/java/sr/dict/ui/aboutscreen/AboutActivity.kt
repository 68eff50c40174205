/*
 * Shows the about screen: sets its layout, titles the action bar with the about string and fills
 * the version view with the build's version name.
 */
package sr.dict.ui.aboutscreen

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import sr.dict.BuildConfig
import sr.dict.R

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        supportActionBar?.title = resources.getString(R.string.about)

        findViewById<TextView>(R.id.tv_version).text = BuildConfig.VERSION_NAME
    }
}
