/*
 * A dialog confirm listener that ignores the click, so the dialog simply closes.
 */
package com.cyrevo.getapp.adapter

import android.content.DialogInterface

internal object NoOpOkListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {}
}
