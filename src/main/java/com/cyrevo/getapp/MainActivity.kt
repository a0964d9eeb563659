/*
 * Lists the installed apps in a scrollable list: a worker thread loads them, then hands them to
 * the adapter on the UI thread and hides the loading spinner. A search row filters the shown list
 * by label or package name as the user types, and touching the list hides the keyboard. onCreate
 * must set context (in setupSearchViews) before starting LoadAppsTask, which reads it off the UI
 * thread. The activity also asks for storage write permission and retries once after a denial. It
 * exits only when back is pressed twice within two seconds.
 */
package com.cyrevo.getapp

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.StrictMode
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.norvetra.log.Logger
import com.cyrevo.getapp.adapter.AppAdapter
import com.cyrevo.getapp.activity.SetActivity
import com.cyrevo.getapp.model.AppInfo
import com.cyrevo.getapp.util.AppUtils
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() , View.OnClickListener {

    lateinit var adapter: AppAdapter
    lateinit var context: Context
    var matchCount = 0
    private var lastBackPressTime: Long = 0

    // Empty until LoadAppsTask replaces it, so text typed before loading ends gives the adapter an
    // empty result list.
    var allApps = ArrayList<AppInfo>()
    // Gathers the matches of one text change; it is then handed to the adapter and replaced by a
    // new list.
    var searchResults = ArrayList<AppInfo>()
    // Allows PermissionRetryTask to ask again only once; the first retry clears it.
    var shouldRetryPermission = true
    private val uiHandler: Handler = UiHandler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setupStrictMode()
        requestStoragePermission()
        setupSearchViews()



        adapter = AppAdapter(this)
        applv.setOnTouchListener(object : View.OnTouchListener{

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when(event!!.action){
                    MotionEvent.ACTION_DOWN,MotionEvent.ACTION_MOVE,MotionEvent.ACTION_UP->hideKeyboard()
                }
                // The activity's own touch result is returned, and when that is false the list
                // still gets the event and scrolls as usual.
                return super@MainActivity.onTouchEvent(event)
            }
        })
        applv.adapter = adapter
        avi.visibility = View.VISIBLE
        avi.show()

        // The adapter and spinner are set up before this starts, because the task's UI-thread step
        // uses both.
        Thread(LoadAppsTask()).start()
    }


    // Called on list touches and by the search back button; it asks to hide the keyboard only
    // while the input method manager reports it is active.
    public fun hideKeyboard(){

        //隐藏键盘
        if((getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).isActive){
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

    }




    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With lastBackPressTime at 0 the first press always shows the toast. A press at 10000
            // ms stores 10000; a press at 11500 gives 1500, which is not above 2000, so the app
            // finishes and the process exits; a press at 12500 instead would show the toast again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(applicationContext, "再按一次退出程序", Toast.LENGTH_SHORT).show()
                lastBackPressTime = System.currentTimeMillis()

            } else {
                finish()
                System.exit(0)
            }
            // Consuming back here stops the default handling from closing the activity on the
            // first press.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun setupSearchViews() {
        // context must be set before LoadAppsTask starts in onCreate, because that task reads it
        // on the worker thread.
        context = this
        search_button.setOnClickListener(this)
        search_back.setOnClickListener(this)
        setting_iv.setOnClickListener(this)

        search_edit.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // The key is trimmed and matched case-sensitively: "map" matches package
                // "com.x.maps" but not the label "Maps". An empty key restores allApps and returns
                // before any match is collected.
                for (info in allApps) {
                    val searchKey = search_edit.text.toString().trim()

                    if (searchKey.isEmpty()) {
                        adapter.appList = allApps
                        adapter.notifyDataSetChanged()
                        return
                    }

                    if (info.label.contains(searchKey) || info.packageName.contains(searchKey)) {
                        searchResults.add(info)
                        matchCount++
                    }
                }

                // A fresh list is made after handing this one to the adapter, so the next search
                // does not append to what is shown. With no match the list is empty.
                adapter.appList = searchResults
                adapter.notifyDataSetChanged()
                searchResults = ArrayList()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })
    }

    override fun onClick(v: View?) {

        // The search button swaps the title bar for the search row and focuses the field; the back
        // button clears the field and swaps them back.
        if (v == search_button) {
            search_rl.visibility = View.VISIBLE
            rl_title.visibility = View.GONE
            search_edit.isFocusable = true
            search_edit.isFocusableInTouchMode = true
            search_edit.requestFocus()
        } else if (v == search_back) {
            // Clearing the text fires onTextChanged with an empty key, which puts allApps back in
            // the adapter.
            search_edit.setText("")
            search_rl.visibility = View.GONE
            rl_title.visibility = View.VISIBLE
            hideKeyboard()
        }else if (v == setting_iv){
            startActivity(Intent(this,SetActivity::class.java))
        }
    }

    private fun setupStrictMode() {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure()
        }
    }

     fun requestStoragePermission() {



            if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            } else {
                // Permission has already been granted
            }
            // Request code 5 links this request to the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            5)


    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An interrupted request returns empty arrays; the recreated activity asks again.
        if (requestCode == 5 && grantResults.isNotEmpty()) {
            // Only the first entry is checked, since this activity requests a single permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                // Success
            } else {

                // Fail
                Toast.makeText(this, "请允许储存权限，以保证app正常运行", Toast.LENGTH_LONG).show()
                Thread(PermissionRetryTask()).start()
            }
        }
    }

    private  inner class PermissionRetryTask : Runnable {
        override fun run() {
            // Waits two seconds on this worker thread before asking again; after the flag is
            // cleared, later denials only show the toast.
            Thread.sleep(2000)
            if (shouldRetryPermission) {
                requestStoragePermission()
                shouldRetryPermission = false
            }
        }

    }

    private inner class LoadAppsTask : Runnable {
        override fun run() {
            // The result is cast to ArrayList, and the first app's label, package name and icon
            // are logged.
            allApps = AppUtils.listInstalledApps(context) as ArrayList<AppInfo>
            Logger.log(allApps.get(0).label+allApps[0].packageName+allApps[0].icon)
            // Views may only be touched on the main thread, so the count title (for example 42
            // apps gives "App列表（42)"), the adapter update and the spinner hide are posted there.
            runOnUiThread(object :Runnable{
                override fun run() {
                    app_num.text = "App列表（${allApps.size})"
                    adapter.appList = allApps
                    adapter.notifyDataSetChanged()
                    avi.hide()
                }
            })
        }

    }

    // Bound to the main looper; message code 111 is matched but does nothing, and every message is
    // first passed to Handler's own handling.
    private class UiHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                111 -> {
                }
            }
        }
    }


}
