/*
 * Stand-in for the view accessors that the Kotlin Android Extensions compiler plugin generates for
 * layout activity_main under Gradle; the plugin can't be loaded by kotlin-maven-plugin. One
 * property per id that MainActivity uses.
 */
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cyrevo.getapp.R
import com.wang.avi.AVLoadingIndicatorView

/**
 * Each getter calls findViewById on every access, unlike the plugin's accessors, which cache views
 * per activity.
 */
val Activity.applv: ListView get() = findViewById(R.id.applv)
val Activity.avi: AVLoadingIndicatorView get() = findViewById(R.id.avi)
val Activity.app_num: TextView get() = findViewById(R.id.app_num)
val Activity.rl_title: RelativeLayout get() = findViewById(R.id.rl_title)
val Activity.search_rl: RelativeLayout get() = findViewById(R.id.search_rl)
val Activity.search_button: ImageView get() = findViewById(R.id.search_button)
val Activity.search_back: ImageView get() = findViewById(R.id.search_back)
val Activity.search_edit: EditText get() = findViewById(R.id.search_edit)
val Activity.setting_iv: ImageView get() = findViewById(R.id.setting_iv)
