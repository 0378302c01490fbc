/*
 * Binds a club's activity feed to a RecyclerView, with one row per run entry. Each row shows
 * avatar, name, start time, an indoor or outdoor icon, distance, calories and pace. The click
 * listener is given to each ViewHolder when it is created; a row click then reports the holder's
 * position back through MyItemClickListener. The list is shared through getClubNewsList, which
 * creates it lazily.
 */
package com.belsazo.sdk.view.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belsazo.sdk.R;
import com.belsazo.sdk.common.FormatUtil;
import com.belsazo.sdk.view.bean.ClubNews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 俱乐部详情动态列表数据适配器
 */
public class ClubNewsRecyclerAdapter extends RecyclerView.Adapter<ClubNewsRecyclerAdapter.ViewHolder> {

    /**
     * Adopted by reference in setClubNewsList. The previous instance is cleared when it is
     * replaced by a different list.
     */
    private List<ClubNews> listDatas = null;
    /**
     * Read only in onCreateViewHolder, so a listener set after holders exist does not reach the
     * holders that are already built.
     */
    private MyItemClickListener mItemClickListener;

    public List<ClubNews> getClubNewsList() {
        if(listDatas == null) {
            listDatas = new ArrayList<>();
        }
        return listDatas;
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Passing the current list again skips the clear and just refreshes every row.
     */
    public void setClubNewsList(List<ClubNews> list) {
        if(listDatas != null && list != listDatas) {
            listDatas.clear();
        }
        listDatas = list;
        notifyDataSetChanged();
    }

    /**
     * 当创建新 View 时，接着 LayoutManager 会调用用该方法。
     * 由于该 View 会根据指定的数据集 item 的内容初始化，因此它会放置在一个 ViewHolder 对象中，
     * 它还未绑定数据。
     * 注意到参数 viewType 未用于该示例中 -- 当为数据集中不同元素创建多个 view 的时候，你可以用它。
     *
     * 就像 ListView 和 Adapter ，
     * RecyclerView.Adapter 提供了一个类型来寻找 view ： ViewHolder 。
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_club_detail_news_item, parent, false);
        return new ViewHolder(v, mItemClickListener);
    }



    /**
     * RecyclerView 调用该方法，来更新一个 ViewHolder 的内容，
     * 以和数据集中指定位置的 item 一致。
     *
     * 该方法接收 ViewHolder 和合适的位置数据。
     * ViewHolder 的 view 应该更新数据集中指定位置的元素。
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A null entry returns early, so the row keeps its previous content.
        ClubNews news = getClubNewsList().get(position);
        if(news == null)
            return;

        // 加载头像
        if (TextUtils.isEmpty(news.getUser().getAvatar())) {
            holder.img_member_avatar.setImageURI(new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.default_avatar))
                .build());
        } else {
            holder.img_member_avatar.setImageURI(Uri.parse(news.getUser().getAvatar()));
        }
        // 成员昵称
        holder.tv_member_name.setText(news.getUser().getName());
        // 设置时间
        SimpleDateFormat formatterTime = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        Date curDate = new Date(news.getStartTime());
        String sTime = formatterTime.format(curDate);
        holder.tv_news_time.setText(sTime);
        // 设置环境（室内or室外）
        if (news.getModel() == 1)//1 室外
            holder.img_environment.setImageResource(R.drawable.ic_outdoor);
        else
            holder.img_environment.setImageResource(R.drawable.ic_indoor);
        holder.tv_distance.setText(FormatUtil.formatDistance(news.getDistance()));
        // The calorie value is inserted into a localized format string taken from the row's own
        // resources.
        String todayActivation = String.format(holder.tv_energy_consume.getResources().getString(R.string.activity_club_detail_news_energy_unint), news.getCalorie());
        holder.tv_energy_consume.setText(todayActivation);
        // runTime is divided by 1000 before it is passed with the distance to
        // FormatUtil.formatSpeed.
        holder.tv_pace.setText(FormatUtil.formatSpeed(news.getDistance(), news.getRunTime() / 1000));

    }

    @Override
    public int getItemCount() {
        // The getter never returns null, so this is the list size.
        return getClubNewsList() == null ? 0 : getClubNewsList().size();
    }

    /**
     * 自定义ViewHolder，
     * 继承 RecyclerView.ViewHolder
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private MyItemClickListener mListener;
        public TextView tv_member_name;
        public TextView tv_news_time;
        public TextView tv_distance;
        public TextView tv_energy_consume;
        public TextView tv_pace;
        public ImageView img_environment;
        public FrameLayout runlog_info_container;
        public SimpleDraweeView img_member_avatar;

        // 每一个ViewHolder的的 构造函数
        ViewHolder(View v, MyItemClickListener listener) {
            super(v);
            img_member_avatar = (SimpleDraweeView) v.findViewById(R.id.img_member_avatar);
            runlog_info_container = (FrameLayout) v.findViewById(R.id.runlog_info_container);
            tv_member_name = (TextView) v.findViewById(R.id.tv_member_name);
            tv_news_time = (TextView) v.findViewById(R.id.tv_news_time);
            img_environment = (ImageView) v.findViewById(R.id.img_environment);
            tv_distance = (TextView) v.findViewById(R.id.tv_distance);
            tv_energy_consume = (TextView) v.findViewById(R.id.tv_energy_consume);
            tv_pace = (TextView) v.findViewById(R.id.tv_pace);
            mListener = listener;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mListener != null) {
                // getPosition gives the holder's current position in the list at click time, not
                // the position it had at bind time.
                mListener.onItemClick(v, getPosition());
            }
        }
    }

    /**
     * Callback for row clicks, receiving the clicked view and its position.
     */
    public interface MyItemClickListener {
        void onItemClick(View view, int position);
    }
}
