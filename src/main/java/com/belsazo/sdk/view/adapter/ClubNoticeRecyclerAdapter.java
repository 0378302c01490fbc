/*
 * Binds a club's notices to a RecyclerView. Each row shows the name, a status derived from the
 * current time and the notice's begin and end times, the publisher's name, the start date and a
 * thumbnail. A click handler is attached on every bind and reports that row's position to
 * OnItemClickListener. The list is reached through getClubNoticeList, which creates it lazily.
 */
package com.belsazo.sdk.view.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belsazo.sdk.R;
import com.belsazo.sdk.view.bean.ClubNotice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 俱乐部详情“公告” 列表数据适配器
 */
public class ClubNoticeRecyclerAdapter extends RecyclerView.Adapter<ClubNoticeRecyclerAdapter.ViewHolder> {

    /**
     * Adopted by reference in setClubNoticeList. When a different list replaces it, the old
     * instance is cleared first.
     */
    private List<ClubNotice> listDatas = null;
    /**
     * Read when a row is clicked, not when it is bound, so setting it later still takes effect for
     * rows already on screen.
     */
    private OnItemClickListener mClickListener;

    public void setOnItemClickLister(OnItemClickListener lister) {
        mClickListener = lister;
    }

    public List<ClubNotice> getClubNoticeList() {
        if (listDatas == null) {
            listDatas = new ArrayList<>();
        }
        return listDatas;
    }

    /**
     * Passing the current list again only refreshes; any other list replaces and empties the old
     * one.
     */
    public void setClubNoticeList(List<ClubNotice> list) {
        if (listDatas != null && list != listDatas) {
            listDatas.clear();
        }
        listDatas = list;
        notifyDataSetChanged();
    }

    /**
     * 当创建新 View 时，接着 LayoutManager 会调用用该方法。
     * 由于该 View 会根据指定的数据集 item 的内容初始化，因此它会放置在一个 ViewHolder 对象中，它还未绑定数据。
     * 注意到参数 viewType 未用于该示例中 -- 当为数据集中不同元素创建多个 view 的时候，你可以用它。
     * 就像 ListView 和 Adapter ，RecyclerView.Adapter 提供了一个类型来寻找 view ： ViewHolder 。
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_club_detail_notice_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * RecyclerView 调用该方法，来更新一个 ViewHolder 的内容，以和数据集中指定位置的 item 一致。
     * 该方法接收 ViewHolder 和合适的位置数据。
     * ViewHolder 的 view 应该更新数据集中指定位置的元素。
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A null entry returns early, leaving the recycled row's previous content and click
        // handler in place.
        ClubNotice notice = getClubNoticeList().get(position);
        if (notice == null)
            return;

        // 活动名称
        holder.tv_notice_name.setText(notice.getName());
        // 活动状态
        int titleId;
        // The end time is checked first. Exactly on begin or end counts as in progress. With begin
        // 1000, end 2000 and now 2000, neither strict comparison holds, so the result is in
        // progress.
        long now = Calendar.getInstance().getTimeInMillis();
        if (now > notice.getEndTime()) {
            titleId = R.string.club_notice_end;
        } else if (now < notice.getBeginTime()) {
            titleId = R.string.club_notice_not_begin;
        } else {
            titleId = R.string.club_notice_in_duration;
        }
        holder.tv_notice_status.setText(titleId);
        // 发布人
        holder.tv_notice_sponsor.setText(notice.getUser().getName());
        // 设置日期
        Calendar c = Calendar.getInstance();
        // Only the begin time is shown, formatted in the device's time zone. Calendar.MONTH is
        // zero-based, hence the +1.
        c.setTimeInMillis(notice.getBeginTime());
        holder.tv_notice_date.setText(String.format("%d/%02d/%02d %02d:%02d",
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE)));
        // 加载缩略图
        if (TextUtils.isEmpty(notice.getBackImageUrl())) {
            holder.img_notice_miniature.setImageURI(new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.default_notice))
                    .build());
        } else {
            holder.img_notice_miniature.setImageURI(Uri.parse(notice.getBackImageUrl()));
        }

        // The listener is replaced on every bind and captures this bind's position, so a click
        // reports the index the row had when it was last bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The getter never returns null, so this is simply the list size.
        if (getClubNoticeList() == null || getClubNoticeList().size() == 0)
            return 0;

        return getClubNoticeList().size();
    }

    /**
     * 自定义ViewHolder，继承 RecyclerView.ViewHolder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_notice_name;
        public TextView tv_notice_status;
        public TextView tv_notice_sponsor;
        public TextView tv_notice_date;
        public SimpleDraweeView img_notice_miniature;

        // 每一个ViewHolder的的 构造函数
        ViewHolder(View v) {
            super(v);
            tv_notice_name = (TextView) v.findViewById(R.id.tv_notice_name);
            tv_notice_status = (TextView) v.findViewById(R.id.tv_notice_status);
            img_notice_miniature = (SimpleDraweeView) v.findViewById(R.id.img_notice_miniature);
            tv_notice_sponsor = (TextView) v.findViewById(R.id.tv_notice_sponsor);
            tv_notice_date = (TextView) v.findViewById(R.id.tv_notice_date);
        }

    }

    /**
     * Callback receiving the clicked row's position in the notice list.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position);
    }
}
