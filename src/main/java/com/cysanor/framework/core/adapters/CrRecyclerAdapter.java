package com.cysanor.framework.core.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * This class serves as the adapter for headers and footers of a CrRecyclerview. You can set the header and
 * footer as you like with the related setHeaderView and setFooterView methods.
 *
 * You can then refer to the positions of either the header or footer, which are (both) added to this adapter.
 */
public abstract class CrRecyclerAdapter<T> extends CrBaseAdapter<T> {

    public static final String TAG = "CrHeaderRecyclerView";

    /**
     * Content view types from getContentViewType must differ from these values, or content rows
     * would be built and bound as header or footer.
     */
    private static final int HEADER_ITEM_ID = -468048;
    private static final int FOOTER_ITEM_ID = 468098;
    private static final int CONTENT_ITEM_ID = 78889456;

    private View header, footer;

    /**
     * Creates a view holder for the item view types provided
     * @param parent Parent view
     * @param viewType The given viewtype either header, footer or whatever you specify on getItemViewType
     * @return The viewholder with a view attached to the ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch(viewType) {
            // The same header and footer view instances are wrapped each time, forced to full
            // width and wrapped height.
            case HEADER_ITEM_ID: {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                header.setLayoutParams(params);
                return new RecyclerViewHeader(header);
            }

            case FOOTER_ITEM_ID: {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                footer.setLayoutParams(params);
                return new RecyclerViewFooter(footer);
            }
            // isGrid() alone picks the holder factory; viewType is passed through for subclasses
            // with several content types.
            default: {
                if (isGrid()) {
                    return getViewHolderGrid(parent, viewType);
                } else {
                    return getViewHolderList(parent, viewType);
                }
            }
        }

    }

    /**
     * Given the view holder, sets the propper values and listeners
     * @param holder Viewholder to current position, from the CrBaseAdapter -> getItemViewType(position)
     * @param pos Position in list inside the CrBaseAdapter
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {
        // Uses the type the holder was created with rather than recomputing it from the position.
        int itemViewType = holder.getItemViewType();

        // Header and footer views are not bound to data.
        switch (itemViewType) {
            case HEADER_ITEM_ID : {
                break;
            }

            case FOOTER_ITEM_ID : {
                break;
            }

            default : {
                // Only the header shifts model indexes; with a header, adapter position 1 maps to
                // model 0. The footer sits after all content and needs no shift.
                int position = hasHeader() ? pos - 1 : pos;
                updateViewWithData(holder, position);
                break;
            }
        }

    }

    /**
     * This method is called to get the itemviewtype of the current index.
     * @param position Position in list
     * @return Returns HEADER_ITEM_ID or FOOTER_ITEM_ID when header or footer is the current position, otherwise getContentViewType
     */
    @Override
    public int getItemViewType(int position) {
        // The header is checked first. With a header, a footer and no models the count is 2:
        // position 0 is the header, 1 the footer.
        if (isPositionHeader(position)) return HEADER_ITEM_ID;
        else if (isPositionFooter(position)) return FOOTER_ITEM_ID;
        else return getContentViewType(position);
    }

    /**
     * Returns the amount of items we have currently, since we can have a header and/or footer, we return amount of items + 1 or 2 when both are not null
     * @return Amount of items + 1 or 2 when having a header and/or footer
     */
    @Override
    public int getItemCount() {
        // Starts from the content size and adds the header and footer.
        int modelsCount = getModelsCount();
        // For example, 5 models with both header and footer gives 7 rows.
        if (hasHeader()) {
            modelsCount++;
        }
        if (hasFooter()) {
            modelsCount++;
        }
        return modelsCount;
    }

    public boolean isPositionHeader(int position) {
        return hasHeader() && position == 0;
    }

    public boolean isPositionFooter(int position) {
        // The footer is always the last row, so this depends on the current item count.
        return hasFooter() && position == getItemCount() - 1;
    }

    public boolean hasHeader() {
        return header != null;
    }

    public boolean hasFooter() {
        return footer != null;
    }

    /**
     * Only stores the view; nothing here notifies the adapter of the added or removed row.
     */
    public void setHeaderView(View header) {
        this.header = header;
    }

    public void setFooterView(View footer) {
        this.footer = footer;
    }

    /**
     * Returns one content type by default; override to use several.
     */
    public int getContentViewType(int position) {
        return CONTENT_ITEM_ID;
    }

    public abstract RecyclerView.ViewHolder getViewHolderList(ViewGroup parent, int viewType);
    public abstract RecyclerView.ViewHolder getViewHolderGrid(ViewGroup parent, int viewType);
    /**
     * position is already a model index with the header removed.
     */
    public abstract void updateViewWithData(RecyclerView.ViewHolder holder, int position);

    /**
     * Header and footer holders only wrap their view and are never bound to data.
     */
    private class RecyclerViewHeader extends RecyclerView.ViewHolder {

        public RecyclerViewHeader(View itemView) {
            super(itemView);
        }
    }

    private class RecyclerViewFooter extends RecyclerView.ViewHolder {

        public RecyclerViewFooter(View itemView) {
            super(itemView);
        }
    }
}
