/*
 * Binds a mixed list of three row kinds from MoreAppBean wrappers: a header for this app, section
 * titles, and app icons. attachItemType maps each kind to its layout, and the constructor runs it
 * before any row is bound. convert picks the branch from the row's view type and casts the wrapped
 * bean to match. A header click hands the download URL and name to UpdateManager. An icon click
 * opens a confirmation dialog that starts a DownloadBusiness download.
 */
package lannelix.en.xmb.eight.down.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import lannelix.en.xmb.eight.down.R;
import lannelix.en.xmb.eight.down.bean.MoreAppBean;
import lannelix.en.xmb.eight.down.business.DownloadBusiness;
import lannelix.en.xmb.eight.down.custom.BaseMutilItemAdapter;
import lannelix.en.xmb.eight.down.custom.UpdateManager;
import lannelix.en.xmb.eight.down.net.bean.AppRootInfo;
import lannelix.en.xmb.eight.down.net.bean.AppsInfo;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;

public class MoreAppAdapter extends BaseMutilItemAdapter<MoreAppBean> {


    public MoreAppAdapter(Context context) {
        super(context);
        // Types must be registered before the first bind, because a row type without a registered
        // layout cannot be inflated.
        attachItemType();
    }

    @Override
    protected void convert(BaseViewHolder holder, MoreAppBean item) {

        // The payload class depends on the view type: AppRootInfo.DataBean for the head, String
        // for a title and AppsBean for a book. Pairing a type with another payload throws
        // ClassCastException at these casts.
        if (holder.getItemViewType() == MoreAppBean.TYPE_HEAD) {
            final AppRootInfo.DataBean info = (AppRootInfo.DataBean) item.getBean();
            holder.setText(R.id.app_allTime, info.getLastmodifiedtime());

            ImageView ivIcon = (ImageView) holder.getView(R.id.app_allIcon);
            // The header shows the bundled app_icon drawable and falls back to ic_launcher if that
            // load fails.
            Glide.with(mContext).load(R.drawable.app_icon).error(R.drawable.ic_launcher).into(ivIcon);

            holder.setOnClickListener(R.id.app_allLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new UpdateManager(mContext).downloadDialog(info.getDownloadurl(), info.getAppname(), true);
                }
            });
        } else if (holder.getItemViewType() == MoreAppBean.TYPE_TITLE) {
            String title = (String) item.getBean();
            // A title such as "Tools" is shown as ">> Tools".
            holder.setText(R.id.app_title, ">> " + title);
        } else if (holder.getItemViewType() == MoreAppBean.TYPE_BOOK) {
            final AppsInfo.DataBean.AppsBean appInfo = (AppsInfo.DataBean.AppsBean) item.getBean();

            ImageView ivIcon = (ImageView) holder.getView(R.id.more_app_icon);
            // Every book row shows the same bundled drawable rather than a per-app image.
            Glide.with(mContext).load(R.drawable.app_icon).error(R.drawable.ic_launcher).into(ivIcon);

            // The listener is set on each bind and captures the final appInfo, so a recycled icon
            // always downloads the app currently bound to it.
            ivIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(appInfo.getDownloadurl(), appInfo.getAppname(), appInfo.getNotifiId());
                }
            });
        }
    }

    /**
     * The positive button creates a DownloadBusiness for this URL, name and notification id and
     * starts it. The negative button only lets the dialog close.
     */
    private void showDialog(final String url, final String name, final int id) {
        new AlertDialog.Builder(mContext)
                .setTitle("温馨提示")
                .setMessage("是否下载《" + name + "》")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DownloadBusiness(mContext, url, name, id).download();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Each row type constant gets its own layout resource, and convert relies on these three types
     * being the only ones.
     */
    public void attachItemType() {
        addItemType(MoreAppBean.TYPE_HEAD, R.layout.layout_more_app_head);
        addItemType(MoreAppBean.TYPE_TITLE, R.layout.layout_more_app_title);
        addItemType(MoreAppBean.TYPE_BOOK, R.layout.layout_more_app_icon);
    }
}
