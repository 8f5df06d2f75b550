// Stand-in for NiceSpinner (org.angmarch.views, not served): a text view that shows the chosen item and
// opens a drop-down list of the attached items on tap; choosing one shows it and calls the listener.
package org.angmarch.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import androidx.appcompat.widget.AppCompatTextView

/**
 * Draws no arrow, unlike the library's NiceSpinner, which shows one at its end and turns it while
 * the list is open.
 */
class NiceSpinner(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun interface OnSpinnerItemSelectedListener {
        fun onItemSelected(parent: NiceSpinner, view: View?, position: Int, id: Long)
    }

    private var items: List<Any?> = emptyList()
    private var listener: OnSpinnerItemSelectedListener? = null
    var selectedIndex = 0
        private set

    init {
        setOnClickListener { showDropDown() }
    }

    fun <T> attachDataSource(list: List<T>) {
        items = list
        selectedIndex = 0
        text = items.firstOrNull()?.toString() ?: ""
    }

    fun setOnSpinnerItemSelectedListener(l: OnSpinnerItemSelectedListener) {
        listener = l
    }

    fun setSelectedIndex(position: Int) {
        selectedIndex = position
        text = items[position]?.toString()
    }

    fun showDropDown() {
        val popup = ListPopupWindow(context)
        popup.setAdapter(ArrayAdapter(context, android.R.layout.simple_list_item_1, items))
        popup.anchorView = this
        popup.setOnItemClickListener { _, v, position, id ->
            setSelectedIndex(position)
            popup.dismiss()
            listener?.onItemSelected(this, v, position, id)
        }
        popup.show()
    }
}
