/*
 * A stateless dialog button listener that only dismisses the dialog it is attached to.
 */
package com.dortazo.app.lite.countries

import android.content.DialogInterface

internal object DismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
