/*
 * Feeds a ListView from a list of items whose getItemType picks the row layout registered by
 * addItemType. Subclasses register every type before the list is shown. setData then copies the
 * given list, or empties it on null, and redraws. convert fills each row through a new
 * BaseViewHolder.
 */
package lannelix.en.xmb.eight.down.custom;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/** A ListView adapter whose rows take the layout of their item's type. */
public abstract class BaseMutilItemAdapter<T extends BaseMultiItemEntity> extends BaseAdapter {
    protected Context mContext;
    private final List<T> mData = new ArrayList<>();
    private final SparseIntArray mLayouts = new SparseIntArray();

    public BaseMutilItemAdapter(Context context) {
        mContext = context;
    }

    protected void addItemType(int type, int layoutId) {
        mLayouts.put(type, layoutId);
    }

    public void setData(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // A ListView needs at least one view type, so a list with no registered type still answers
        // 1.
        return Math.max(1, mLayouts.size());
    }

    @Override
    public int getItemViewType(int position) {
        // The key's index among the sorted registered types gives view types from 0 upward; e.g.
        // types 10 and 20 give 0 and 1.
        return mLayouts.indexOfKey(getItem(position).getItemType());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        if (convertView == null) {
            // A row is inflated only when none is recycled; the ListView only hands back rows of
            // the same view type.
            convertView = LayoutInflater.from(mContext).inflate(mLayouts.get(item.getItemType()), parent, false);
        }
        convert(new BaseViewHolder(convertView, item.getItemType()), item);
        return convertView;
    }

    protected abstract void convert(BaseViewHolder holder, T item);
}
