/*
 * Feeds an ExpandableListView with chapters as groups and lessons as children. Each group position
 * picks a chapter title from chapterList, and that title is the key into lessonMap for the
 * chapter's lesson titles. Rows are inflated once and reused through convertView, so each call
 * only rewrites the text and the arrow angle.
 */
package com.example.myapplication.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import com.example.myapplication.R

class ExpandableListAdapter(
    private val context: Context,
    private val chapterList: List<String>,
    private val lessonMap: HashMap<String, List<String>>
) : BaseExpandableListAdapter() {

    override fun getGroupCount() = chapterList.size

    /**
     * A chapter with no entry in lessonMap counts as having zero lessons rather than failing, and
     * two equal chapter titles share one lesson list.
     */
    override fun getChildrenCount(groupPosition: Int) =
        lessonMap[chapterList[groupPosition]]?.size ?: 0

    override fun getGroup(groupPosition: Int): Any = chapterList[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): Any =
        lessonMap[chapterList[groupPosition]]?.get(childPosition) ?: ""

    /**
     * Ids are just positions, so they shift whenever the lists change, which matches hasStableIds
     * reporting false.
     */
    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_chapter, parent, false)
        val title = view.findViewById<TextView>(R.id.chapterTitle)
        val arrow = view.findViewById<ImageView>(R.id.chapterArrow)

        title.text = chapterList[groupPosition]
        // Rotates the arrow to 90 degrees when the group is open and back to 0 when closed, over
        // 200 ms; a reused view animates from whatever angle it last had.
        arrow.animate().rotation(if (isExpanded) 90f else 0f).setDuration(200).start()
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_lesson, parent, false)
        val lessonTitle = view.findViewById<TextView>(R.id.lessonTitle)
        lessonTitle.text = lessonMap[chapterList[groupPosition]]?.get(childPosition)
        return view
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true
}
