/*
 * Binds a list of installed-app records to rows of the list_items layout, showing each one's icon,
 * label and package name. Setting appList replaces the data and refreshes the list, and getCount
 * follows its size. Rows are recycled through a holder kept in the view tag. Each row's button
 * opens a two-item menu: the first item shows a toast and passes the record to
 * ApkExtractor.extractApp, and the second sends the app's installed APK file through ACTION_SEND.
 */
package com.cyrevo.getapp.adapter

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.cyrevo.getapp.R
import com.cyrevo.getapp.model.AppInfo
import com.cyrevo.getapp.util.ApkExtractor
import java.io.File

class AppAdapter constructor(context: Context) : BaseAdapter() {

    /**
     * The whole list is swapped at once, and the setter calls notifyDataSetChanged so attached
     * list views rebind against the new size.
     */
    var appList: List<AppInfo> = ArrayList<AppInfo>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    private val items = ArrayList<String>()
    val context = context
    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return appList.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: AppViewHolder
        val view: View
        // A new view gets its holder stored as the tag, because reused views are cast back from
        // that tag; an inflated view without it would fail the cast.
        if (convertView == null){
            view = View.inflate(context, R.layout.list_items, null)
            holder = AppViewHolder(view)
            view.setTag(holder)
        }else {
            view = convertView
            holder = convertView.getTag() as AppViewHolder
        }
        holder.iconView.setImageDrawable(appList.get(position).icon)
        holder.nameView.setText(appList.get(position).label)
        holder.addressView.setText(appList.get(position).packageName)
        // The listener is set again on every bind, so a recycled row acts on the position it now
        // shows rather than the one it showed before.
        holder.button.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                val builder = AlertDialog.Builder(context).apply {
                    this.setItems(arrayOf("提取","分享"), object : DialogInterface.OnClickListener{
                        override fun onClick(di: DialogInterface, i: Int) {
                            when(i){
                                0 -> {
                                    Toast.makeText(this@AppAdapter.context, "正在提取>>>"+ appList.get(position).label,Toast.LENGTH_SHORT).show()
                                    ApkExtractor.extractApp(appList.get(position), this@AppAdapter.context)
                                }
                                1 -> {
                                    val file = File(appList.get(position).packageInfo.applicationInfo.sourceDir)
                                    val sendIntent = Intent()
                                    sendIntent.setAction(Intent.ACTION_SEND)
                                    sendIntent.setType("*/*")
                                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
                                    this@AppAdapter.context.startActivity(sendIntent)
                                }

                            }
                        }

                    })
                }
                builder.show()
            }

        })
        return view
    }
    /**
     * The views are looked up once per inflated row; the fields are non-null types, so an id
     * missing from list_items throws when the holder is built.
     */
    class AppViewHolder constructor(itemView: View) {
        private val itemView: View = itemView
        val nameView : TextView = itemView.findViewById(R.id.app_name)
        val iconView: ImageView = itemView.findViewById(R.id.app_img)
        val addressView : TextView = itemView.findViewById(R.id.app_dizhi)
        val button : Button = itemView.findViewById(R.id.app_btn)
    }
}
