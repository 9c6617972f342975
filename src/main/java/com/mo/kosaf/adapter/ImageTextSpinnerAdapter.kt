/*
 * Backs a Spinner whose rows each show an image and a label, read from maps under the keys "image"
 * and "text". getView builds the closed spinner row and records the spinner's current selected
 * position. getDropDownView then uses that recorded index to tick the matching CheckedTextView in
 * the open list, so the tick reflects whatever the most recent getView call saw. Observers are
 * kept in a DataSetObservable for the framework to register and unregister.
 */
package com.mo.kosaf.adapter

import android.content.Context
import android.database.DataSetObservable
import android.database.DataSetObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.Spinner
import android.widget.SpinnerAdapter
import android.widget.TextView
import com.mo.kosaf.R

/**
 * Each map needs a non-null Int resource ID under "image", or the view methods throw. A missing
 * "text" entry is rendered as the string "null".
 */
class ImageTextSpinnerAdapter(private val mContext: Context, private val mItemLists: List<HashMap<String, Any>>) : ListAdapter, SpinnerAdapter {
    /**
     * Starts at 0, so the first dropdown row is ticked until getView has run.
     */
    private var mSelectedIndex = 0
    private val observers = DataSetObservable()

    override fun getCount(): Int = mItemLists.size

    override fun getItem(position: Int): HashMap<String, Any> = mItemLists[position]

    /**
     * IDs are plain positions, which is why hasStableIds returns false.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getItemViewType(position: Int): Int = 0

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cast assumes a recycled view is one of the LinearLayouts inflated below, which holds
        // because getViewTypeCount returns 1.
        var convertView = convertView as LinearLayout?

        if (convertView == null) {
            val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.xecure_image_text_spinner_item, parent, false) as LinearLayout
        }

        // The layout must place the ImageView at child 0 and the text view at child 1.
        val img = convertView!!.getChildAt(0) as ImageView
        img.setImageResource((getItem(position)["image"] as Int?)!!)

        val txt = convertView.getChildAt(1) as TextView
        txt.setText(getItem(position)["text"].toString())

        // Placing this adapter in any AdapterView that is not a Spinner makes this cast throw
        // ClassCastException.
        val spinner = parent as Spinner
        mSelectedIndex = spinner.selectedItemPosition

        return convertView
    }

    override fun getViewTypeCount(): Int = 1

    override fun hasStableIds(): Boolean = false

    override fun isEmpty(): Boolean = count == 0

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView as LinearLayout?

        if (convertView == null) {
            val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.xecure_image_text_spinner_dropdown_item, parent, false) as LinearLayout
        }

        val img = convertView!!.getChildAt(0) as ImageView
        img.setImageResource((getItem(position)["image"] as Int?)!!)

        val txt = convertView.getChildAt(1) as CheckedTextView
        txt.setText(getItem(position)["text"].toString())

        // For example, if the selected index is 2, only row 2 is checked. Every other row is
        // explicitly unchecked because recycled views keep their old checked state.
        txt.setChecked(position == mSelectedIndex)

        return convertView
    }

    override fun registerDataSetObserver(observer: DataSetObserver) {
        // DataSetObservable throws IllegalStateException if the same observer is registered twice.
        observers.registerObserver(observer)
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver) {
        // DataSetObservable throws IllegalStateException for an observer that was never
        // registered.
        observers.unregisterObserver(observer)
    }

    override fun areAllItemsEnabled(): Boolean = true

    override fun isEnabled(position: Int): Boolean = true
}
