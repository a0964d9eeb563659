/*
 * Shows the files of a folder named 提取APP on external storage in a list, with a spinner while they
 * load. onCreate wires the views, starts the spinner and runs LoadFilesTask on a new thread. That
 * task creates the folder if it is missing, lists it and hands the array to the UI thread, where
 * the adapter takes the files and the spinner is hidden.
 */
package com.cyrevo.getapp.activity

import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.wang.avi.AVLoadingIndicatorView
import com.cyrevo.getapp.R
import com.cyrevo.getapp.adapter.FileAdapter
import java.io.File
import java.util.ArrayList
import java.util.HashMap

class SetActivity : AppCompatActivity(), View.OnClickListener {

    private var viewCache : HashMap<Int, View?>? = null

    private  val files = ArrayList<File>()
    val adapter = FileAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set)
        initViews()
        (findCachedView(R.id.avi) as AVLoadingIndicatorView).show()
        Thread(LoadFilesTask()).start()
    }

    private fun initViews(){
        (findCachedView(R.id.back_iv) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.set_app_lv) as ListView).adapter = adapter
        (findCachedView(R.id.path_tv) as TextView).text =  "保存路径>> ${Environment.getExternalStorageDirectory()}/提取APP/"

    }


    override fun onClick(v: View?) {
        // Compares by reference against the cached back icon, and any other view is ignored.
        when(v == findCachedView(R.id.back_iv)){
            true->{
                finish()
            }
            false->{}
        }
    }


    /**
     * Each id is looked up with findViewById once and then kept in a map created on first use. A
     * null result is stored but looked up again on the next call.
     */
    fun findCachedView(resId : Int) : View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view : View? = viewCache!!.get(resId)
        if (view == null) {
            view = findViewById(resId)
            viewCache!!.put(resId, view)
        }
        return view
    }

    inner class LoadFilesTask : Runnable{
        override fun run() {

            val path = "${Environment.getExternalStorageDirectory()}/"
            val file = File("${path}提取APP")
            // mkdir creates only the last folder level, and if it fails, the exists check below
            // skips the listing.
            if(!file.exists()){
                file.mkdir()
            }

            if (file.exists()){
                val files = file.listFiles()
                if (files!=null){
                    // This runs on the worker thread, so the spinner stays visible for at least
                    // half a second.
                    Thread.sleep(500)
                    // The adapter and views may only be changed on the UI thread.
                    this@SetActivity.runOnUiThread {
                        adapter.addFiles(files)
                        adapter.notifyDataSetChanged()
                        (findCachedView(R.id.avi) as AVLoadingIndicatorView).hide()
                    }

                }
            }
            // The folder could not be made or listed, so nothing is loading any more.
            if (file.listFiles() == null) {
                this@SetActivity.runOnUiThread { (findCachedView(R.id.avi) as AVLoadingIndicatorView).hide() }
            }

        }

    }




}
