/*
 * A dialog cancel listener that ignores the click, so the dialog simply closes.
 */
package com.cyrevo.getapp.adapter

import android.content.DialogInterface

internal object NoOpCancelListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {}
}
