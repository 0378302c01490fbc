/*
 * Shows a club's distance ranking in a RecyclerView, with a caller-supplied header view above it.
 * Adapter position 0 is always the header and position n shows data item n - 1, so every count and
 * index is shifted by one. setHeaderView must be called before the first layout, because the
 * header holder is created only when a header view exists. Ranked rows pass clicks through
 * MyItemClickListener with the adapter position, which includes the header.
 */
package com.belsazo.sdk.view.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belsazo.sdk.R;
import com.belsazo.sdk.common.FormatUtil;
import com.belsazo.sdk.view.bean.ClubRank;

import java.util.ArrayList;
import java.util.List;

/**
 * 俱乐部详情“排行”列表数据适配器
 */
public class ClubRankRecyclerAdapter extends RecyclerView.Adapter<ClubRankRecyclerAdapter.ViewHolder> {
    /**
     * The adapter's own list. setClubRankList copies entries into it rather than adopting the
     * caller's list.
     */
    private List<ClubRank> mData = null;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_NORMAL = TYPE_HEADER + 1;
    private View mHeaderView;
    /**
     * Handed to each RankViewHolder when it is created, so later changes do not reach existing
     * holders.
     */
    private MyItemClickListener mItemClickListener;

    public void setOnItemClickListener(MyItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, even when the ranking is empty.
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_NORMAL;
        }
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case TYPE_HEADER:
                // Without a header view no holder is built for position 0.
                if (mHeaderView != null)
                    holder = new HeadViewHolder(mHeaderView);
                break;
            case TYPE_NORMAL:
                // Ranked rows are inflated fresh and get the listener set at this moment.
                ViewGroup root = (ViewGroup) mInflater.inflate(R.layout.listview_club_detail_rank_item, parent, false);
                holder = new RankViewHolder(root, mItemClickListener);
                break;
        }
        return holder;
    }

    public List<ClubRank> getClubRankList() {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        return mData;
    }

    /**
     * A null argument is ignored with no refresh. Otherwise the contents are copied, so later
     * changes to the caller's list do not affect the adapter until this is called again.
     */
    public void setClubRankList(List<ClubRank> list) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        if (list != null) {
            mData.clear();
            mData.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_NORMAL:
                // The data index is position - 1 because the header occupies position 0. The
                // header itself needs no binding.
                ClubRank rank = getClubRankList().get(position - 1);
                if (rank == null)
                    return;

                RankViewHolder rankViewHolder = (RankViewHolder) holder;
                // 排行名次
                rankViewHolder.tv_rank_index.setText(String.valueOf(position));
                // 成员昵称
                rankViewHolder.tv_member_name.setText(rank.getUser().getName());
                // 里程
                rankViewHolder.tv_distance.setText(FormatUtil.formatDistance(rank.getDistance()));
                // 加载头像
                if (TextUtils.isEmpty(rank.getUser().getAvatar())) {
                    rankViewHolder.img_member_avatar.setImageURI(new Uri.Builder()
                            .scheme("res")
                            .path(String.valueOf(R.drawable.default_avatar))
                            .build());
                } else {
                    rankViewHolder.img_member_avatar.setImageURI(Uri.parse(rank.getUser().getAvatar()));
                }
                break;
        }

    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty ranking still yields 1 item.
        return getClubRankList() == null ? 1 : getClubRankList().size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Wraps the supplied header view and replaces its layout params with full width and wrapping
     * height.
     */
    public class HeadViewHolder extends ViewHolder {
        public HeadViewHolder(View itemView) {
            super(itemView);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 自定义ViewHolder，继承 RecyclerView.ViewHolder
     */
    public class RankViewHolder extends ViewHolder implements View.OnClickListener {
        private MyItemClickListener mListener;
        public TextView tv_rank_index;
        public TextView tv_member_name;
        public TextView tv_distance;
        public SimpleDraweeView img_member_avatar;

        public RankViewHolder(View itemView, MyItemClickListener listener) {
            super(itemView);
            tv_rank_index = (TextView) itemView.findViewById(R.id.tv_rank_index);
            img_member_avatar = (SimpleDraweeView) itemView.findViewById(R.id.img_member_avatar);
            tv_member_name = (TextView) itemView.findViewById(R.id.tv_member_name);
            tv_distance = (TextView) itemView.findViewById(R.id.tv_distance);
            mListener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getPosition counts the header, so the first ranked row reports 1. A listener
                // that reads the data must use position - 1.
                mListener.onItemClick(v, getPosition());
            }
        }
    }

    /**
     * Callback receiving the clicked row view and its adapter position.
     */
    public interface MyItemClickListener {
        void onItemClick(View view, int position);
    }
}
