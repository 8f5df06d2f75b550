/*
 * Accepts WheelDialog selections with an empty handler, so the index and item are discarded.
 */
package com.galridor.module_search.activity

import com.galridor.module_base.dialog.WheelDialog

class MarrySituationSelectedListener : WheelDialog.OnItemSelectedListener {
    override fun onItemSelected(index: Int, item: String) {
    }
}
