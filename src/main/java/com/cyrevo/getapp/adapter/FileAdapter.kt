/*
 * Shows a growing list of files in the shared row layout, with each row's icon loaded as an APK
 * icon from its path and its size formatted from its length. addFiles appends entries, and the
 * delete path removes them; both then refresh the list, and positions are indices into the files
 * list. Each row's button opens a three-item menu that either shares the file through ACTION_SEND,
 * shows an info dialog, or asks before deleting it.
 */
package com.cyrevo.getapp.adapter

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.cyrevo.getapp.R
import com.cyrevo.getapp.util.AppUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class FileAdapter constructor(context: Context) : BaseAdapter() {
    /**
     * This is the single backing list: getCount, getItem and all click handlers index into it by
     * the row's position.
     */
    val files = ArrayList<File>()
    val context = context
    /**
     * Files are appended in array order with no duplicate check, so adding the same file twice
     * shows it twice. There is one refresh after the whole batch, and it runs even for an empty
     * array.
     */
    fun addFiles(newFiles: Array<File>) {
        for (file in newFiles){
            files.add(file)
        }
        notifyDataSetChanged()
    }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: FileViewHolder
        val view: View
        if (convertView == null){
            view = View.inflate(context, R.layout.list_items, null)
            holder = FileViewHolder(view)
            view.setTag(holder)
        }else {
            view = convertView
            holder = convertView.getTag() as FileViewHolder
        }
        // The icon and the size are recomputed on every bind. File.length gives 0 for a missing
        // file, so such a row shows the formatted size of 0.
        holder.iconView.setImageDrawable(AppUtils.loadApkIcon(context,files.get(position).path))
        holder.nameView.setText(files.get(position).name)
        holder.addressView.setText(AppUtils.formatSize(files.get(position).length()))
        holder.button.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                val builder = AlertDialog.Builder(context).apply {
                    this.setItems(arrayOf("分享","信息","删除"), object : DialogInterface.OnClickListener{
                        override fun onClick(di: DialogInterface, i: Int) {
                            when(i){
                                0 -> {
                                    // The file is read at click time by the position captured when
                                    // the row was bound.
                                    val file: File = files.get(position)
                                    val shareIntent: Intent = Intent()
                                    shareIntent.setAction(Intent.ACTION_SEND)
                                    shareIntent.setType("*/*")
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
                                    this@FileAdapter.context.startActivity(shareIntent)
                                }
                                1 -> {
                                    // The value is the file's last-modified time.
                                    // A missing file gives 0, which prints as the epoch in local
                                    // time.
                                    val date : String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(files.get(position).lastModified()))
                                    val name = files.get(position).name
                                    val size = AppUtils.formatSize(files.get(position).length())
                                    val icon = AppUtils.loadApkIcon(this@FileAdapter.context,files.get(position).path)
                                    val path = files.get(position).path

                                    // The values are gathered at click time, so the dialog shows
                                    // the file's current size and time rather than those from when
                                    // the row was bound.
                                    buildInfoDialog(name, size, icon, path, date)
                                }
                                2 -> {
                                    val name = files.get(position).name
                                    buildDeleteDialog(name, files.get(position), position)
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

    override fun getItem(position: Int): Any {
        return files.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return files.size
    }
    /**
     * The dialog has one button that does nothing beyond closing it. The message has three lines,
     * for size, path and date, and a null icon leaves the dialog without one.
     */
    private fun buildInfoDialog(title: String, size: String, icon: Drawable?, path: String, date: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setIcon(icon)
        builder.setTitle(title)
        builder.setMessage("大小:" + size + "\n路径:" + path + "\n创建日期:" + date)
        builder.setPositiveButton("确定", NoOpOkListener)
        builder.show()

    }
    /**
     * 显示删除APK提示框
     */
    private fun buildDeleteDialog(title :String, file: File, position : Int) {
        // The confirmation dialog closes on either button; only the positive one changes any
        // state.
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        // KITKAT_WATCH is API 20, so the logo icon is set only from API 21 on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            builder.setIcon(R.mipmap.logo)
        }
        builder.setTitle("警告！")
        builder.setMessage("确定删除" + title + "?")
        builder.setPositiveButton("确定", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                // The existence check skips deleting a file that is already gone. The row is
                // removed from the list either way, so a missing file still leaves the list.
                if (file.exists()) {
                    AppUtils.deleteRecursively(file)
                }
                files.removeAt(position)
                notifyDataSetChanged()
            }
        })
        // Cancel only dismisses the dialog, leaving the file and the list unchanged.
        builder.setNegativeButton("取消", NoOpCancelListener)
        builder.show()
    }
    /**
     * This matches AppViewHolder: it uses the same ids from list_items and is stored in the row's
     * tag for reuse.
     */
    class FileViewHolder constructor(itemView: View) {
        private val itemView: View = itemView
        val nameView : TextView = itemView.findViewById(R.id.app_name)
        val iconView: ImageView = itemView.findViewById(R.id.app_img)
        val addressView : TextView = itemView.findViewById(R.id.app_dizhi)
        val button : Button = itemView.findViewById(R.id.app_btn)
    }
}
