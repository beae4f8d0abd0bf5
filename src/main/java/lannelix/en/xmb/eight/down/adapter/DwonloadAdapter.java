/*
 * Shows app categories as an expandable list, with each category's title and an up/down arrow as
 * the group row and its apps as child rows. Each child row shows an icon loaded by Glide, the app
 * name and a description. setData replaces the whole group list and refreshes the view. Every
 * other callback reads mGroupList by position. Rows are recycled through holder objects kept in
 * each view's tag, so the views inside a row are looked up only once, when the row is first
 * inflated.
 */
package lannelix.en.xmb.eight.down.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lannelix.en.xmb.eight.down.R;
import lannelix.en.xmb.eight.down.net.bean.AppsInfo;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class DwonloadAdapter extends BaseExpandableListAdapter {
    /**
     * Groups owned by the adapter; setData copies the result's elements in, and the capacity of 2
     * only presizes the list.
     */
    private ArrayList<AppsInfo.DataBean> mGroupList = new ArrayList<>(2);
    private Context mContext;

    public DwonloadAdapter(Context context) {
        mContext = context;
    }

    /**
     * 设置数据
     */
    public void setData(AppsInfo result) {
        // Clearing comes before the check, so a null result, null data or empty data leaves an
        // empty list instead of the previous groups.
        mGroupList.clear();

        if (result != null && result.getData() != null && result.getData().size() > 0) {
            List<AppsInfo.DataBean> list = result.getData();
            mGroupList.addAll(list);
        }

        // Called on every path, including the empty one, so the list redraws to match mGroupList.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose apps list is null reports zero children, so the list never asks getChild
        // or getChildView for that group.
        return mGroupList.get(groupPosition).getApps() == null ? 0 : mGroupList.get(groupPosition).getApps().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mGroupList.get(groupPosition).getApps().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are their positions; a child id repeats across groups, for example
        // the first child of every group has id 0.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_download_item, null, false);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.download_title);
            holder.ivIndicator = (ImageView) convertView.findViewById(R.id.download_indicator);
            // The holder is kept in the tag so a recycled row reuses its looked-up views through
            // getTag below.
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        AppsInfo.DataBean item = (AppsInfo.DataBean) getGroup(groupPosition);

        holder.tvTitle.setText(item.getApptypename());
        // The arrow tracks expansion state: up while the group is open, down while it is closed.
        holder.ivIndicator.setImageResource(isExpanded ? R.drawable.up : R.drawable.down);
        return convertView;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        if (convertView == null) {
            childHolder = new ChildHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_download_child_item, null, false);
            childHolder.ivIcon = (ImageView) convertView.findViewById(R.id.download_icon);
            childHolder.tvContent = (TextView) convertView.findViewById(R.id.download_content);
            childHolder.tvVersion = (TextView) convertView.findViewById(R.id.download_version);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }

        AppsInfo.DataBean.AppsBean item = (AppsInfo.DataBean.AppsBean) getChild(groupPosition, childPosition);

        // The cover URL is loaded as a bitmap into the recycled ImageView; Glide replaces any
        // earlier request bound to that same view.
        Glide.with(mContext).load(item.getCoverurl()).asBitmap().into(childHolder.ivIcon);
        childHolder.tvContent.setText(item.getAppname());

        // TextUtils.isEmpty covers both null and "", and the else branch sets placeholder text so
        // a recycled row never keeps the previous app's description.
        if (!TextUtils.isEmpty(item.getDescription())) {
            childHolder.tvVersion.setText(item.getDescription());
        } else {
            childHolder.tvVersion.setText("无");
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    class GroupHolder {
        TextView tvTitle;
        ImageView ivIndicator;
    }

    class ChildHolder {
        ImageView ivIcon;
        TextView tvContent;
        TextView tvVersion;
    }
}
