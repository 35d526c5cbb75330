/*
 * Feeds a drawer list from a fixed list of DrawerItem entries and draws each row as a single
 * TextView with its icon on the left. setSelectedLink only stores the link, and getView compares
 * each item's link with it. The list is not notified here, so the highlight moves only on rows
 * drawn after the call.
 */
package adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import model.DrawerItem

/**
 * Lists the drawer entries, each as its icon and title; the entry whose link is selected is
 * highlighted.
 */
class DrawerAdapter(private val context: Context, private val items: List<DrawerItem>) : BaseAdapter() {
    private var selectedLink: String? = null

    fun getMenuItem(position: Int): DrawerItem = items[position]

    /**
     * Returns the first entry with that link, so a later entry with the same link is never found;
     * gives null when no entry matches.
     */
    fun findByLink(link: String?): DrawerItem? = items.firstOrNull { it.link == link }

    fun setSelectedLink(link: String?) {
        selectedLink = link
    }

    override fun getCount() = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = items[position]
        val density = context.resources.displayMetrics.density
        // A recycled row is reused only if it is a TextView, and padding and style are set only on
        // new views. Text, icon and background are set again on every call, because a recycled
        // view keeps the last row's values.
        val view = convertView as? TextView ?: TextView(context).apply {
            // 16 and 12 are dp scaled by the density. For example, at density 2.0 this gives 32 px
            // on the sides and 24 px at the top and bottom.
            setPadding((16 * density).toInt(), (12 * density).toInt(), (16 * density).toInt(), (12 * density).toInt())
            compoundDrawablePadding = (16 * density).toInt()
            textSize = 16f
            setTextColor(Color.WHITE)
        }
        view.text = item.title
        view.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0)
        view.setBackgroundColor(if (item.link == selectedLink) Color.parseColor("#33FFFFFF") else Color.TRANSPARENT)
        return view
    }
}
