// Stand-in for BaseRecyclerViewAdapterHelper's view holder, holding one row view of a ListView adapter.
package com.chad.library.adapter.base;

import android.view.View;
import android.widget.TextView;

public class BaseViewHolder {
    private final View mItemView;
    private final int mViewType;

    public BaseViewHolder(View itemView, int viewType) {
        mItemView = itemView;
        mViewType = viewType;
    }

    public int getItemViewType() {
        return mViewType;
    }

    /**
     * Searches the row on every call; the library's holder caches views by id.
     */
    public View getView(int viewId) {
        return mItemView.findViewById(viewId);
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public BaseViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
