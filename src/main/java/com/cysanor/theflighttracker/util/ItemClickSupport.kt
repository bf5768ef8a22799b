/*
 * Adds item click and long-click callbacks to a RecyclerView by putting listeners on each child
 * view as it attaches. One instance is stored in the RecyclerView's tag under the
 * item_click_support key. addTo reuses that instance, and removeFrom unregisters it. When a child
 * is tapped, the shared click handlers find its ViewHolder and pass the adapter position on to the
 * registered callback.
 */
package com.cysanor.theflighttracker.util

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cysanor.theflighttracker.R

/**
 * ItemClickSupport
 *
 * A utility class built on top of a RecyclerView that supports item click events.
 */
class ItemClickSupport private constructor(private val mRecyclerView: RecyclerView) {
    /**
     * Both callbacks are read when a child attaches and again when it is clicked. A callback that
     * is set later only reaches child views that attach after that point.
     */
    private var mOnItemClickListener: OnItemClickListener? = null
    private var mOnItemLongClickListener: OnItemLongClickListener? = null
    private val mAttachListener: RecyclerView.OnChildAttachStateChangeListener

    interface OnItemClickListener {
        fun onItemClicked(recyclerView: RecyclerView, position: Int, v: View)
    }

    interface OnItemLongClickListener {
        fun onItemLongClicked(recyclerView: RecyclerView, position: Int, v: View): Boolean
    }

    fun setOnItemClickListener(listener: OnItemClickListener): ItemClickSupport {
        mOnItemClickListener = listener
        return this
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener): ItemClickSupport {
        mOnItemLongClickListener = listener
        return this
    }

    /**
     * Clears the tag so a later addTo builds a fresh instance.
     */
    private fun detach(view: RecyclerView) {
        view.removeOnChildAttachStateChangeListener(mAttachListener)
        view.setTag(R.id.item_click_support, null)
    }

    /**
     * The position comes from getAdapterPosition and can be RecyclerView.NO_POSITION while the
     * adapter is updating.
     */
    private val mOnClickListener: View.OnClickListener = View.OnClickListener { v: View ->
        if (mOnItemClickListener != null) {
            val holder: RecyclerView.ViewHolder = mRecyclerView.getChildViewHolder(v)
            mOnItemClickListener!!.onItemClicked(mRecyclerView, holder.getAdapterPosition(), v)
        }
    }

    /**
     * The callback's result tells Android whether the long click was consumed. Without a callback,
     * false lets the event go on to other handlers.
     */
    private val mOnLongClickListener: View.OnLongClickListener = View.OnLongClickListener { v: View ->
        if (mOnItemLongClickListener != null) {
            val holder: RecyclerView.ViewHolder = mRecyclerView.getChildViewHolder(v)
            return@OnLongClickListener mOnItemLongClickListener!!
                .onItemLongClicked(mRecyclerView, holder.getAdapterPosition(), v)
        }
        return@OnLongClickListener false
    }

    companion object {
        /**
         * Repeated calls on the same RecyclerView return the same instance, so the listeners are
         * registered only once.
         */
        fun addTo(view: RecyclerView): ItemClickSupport {
            var support: ItemClickSupport? = view.getTag(R.id.item_click_support) as? ItemClickSupport
            if (support == null) {
                support = ItemClickSupport(view)
            }
            return support
        }

        /**
         * Returns null when no instance is tagged on the view.
         */
        fun removeFrom(view: RecyclerView): ItemClickSupport? {
            val support: ItemClickSupport? = view.getTag(R.id.item_click_support) as? ItemClickSupport
            if (support != null) {
                support.detach(view)
            }
            return support
        }
    }

    /**
     * The tag is set before the attach listener is registered, so addTo finds this instance as
     * soon as the constructor returns.
     */
    init {
        mRecyclerView.setTag(R.id.item_click_support, this)
        mAttachListener = object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                if (mOnItemClickListener != null) {
                    view.setOnClickListener(mOnClickListener)
                }
                if (mOnItemLongClickListener != null) {
                    view.setOnLongClickListener(mOnLongClickListener)
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {}
        }
        mRecyclerView.addOnChildAttachStateChangeListener(mAttachListener)
    }
}
