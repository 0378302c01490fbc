/*
 * Binds a club's message list to a RecyclerView and shows each message in one of two layouts: one
 * for other members and one for the signed-in user. getItemViewType compares each message's uid
 * with the current user id, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills in name, text, time and avatar. Both layouts share the same list, reached through
 * getClubMessageList. A message's time label is hidden when it lies close to the previous item's
 * time, so binding reads the item at position - 1 as well.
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
import com.belsazo.sdk.model.manager.UserDataManager;
import com.belsazo.sdk.view.bean.ClubMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * “我的消息”列表数据适配器
 */
public class ClubMessageRecyclerAdapter extends RecyclerView.Adapter<ClubMessageRecyclerAdapter.ViewHolder> {
    /**
     * Backing list. setClubMessageList adopts the caller's list by reference, so later changes to
     * that list reach the adapter without copying.
     */
    private List<ClubMessage> mData = null;

    /**
     * View type for a message from another member. TYPE_MINE (1) marks the signed-in user's own
     * messages.
     */
    private static final int TYPE_MEMBER = 0;
    private static final int TYPE_MINE = TYPE_MEMBER + 1;

    /**
     * Creates an empty list on first access, so callers and the binding code never get null here,
     * even after setClubMessageList(null).
     */
    public List<ClubMessage> getClubMessageList() {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        return mData;
    }

    /**
     * When a different list is passed, the old instance is emptied before the new one is adopted.
     * Any other code still holding the old reference will see it empty. Passing the same instance
     * skips the clear and only refreshes.
     */
    public void setClubMessageList(List<ClubMessage> list) {
        if (mData != null && list != mData) {
            mData.clear();
        }
        mData = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The uid comes from the shared UserDataManager singleton on every call. Messages whose
        // uid matches it use the "mine" layout; all others use the member layout.
        int currentUserId = UserDataManager.getInstance().getUid();
        if (getClubMessageList().get(position).getUid() != currentUserId)
            return TYPE_MEMBER;
        else
            return TYPE_MINE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

        // viewType only ever takes the two values returned by getItemViewType, and each one picks
        // its own layout and holder class.
        switch (viewType) {
            case TYPE_MEMBER:
                ViewGroup root = (ViewGroup) mInflater.inflate(R.layout.listview_message_item, parent, false);
                holder = new MemberViewHolder(root);
                break;

            case TYPE_MINE:
                root = (ViewGroup) mInflater.inflate(R.layout.listview_message_mine_item, parent, false);
                holder = new MineViewHolder(root);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry leaves the recycled holder showing whatever it was last bound to.
        ClubMessage message = getClubMessageList().get(position);
        if (message == null)
            return;

        switch (holder.getItemViewType()) {
            case TYPE_MEMBER:
                MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
                memberViewHolder.tv_member_name.setText(message.getUser().getName());
                memberViewHolder.tv_message.setText(message.getContent());
                // 设置发布时间
                if (position > 0) {
                    ClubMessage preMessage = getClubMessageList().get(position - 1);
                    // The label is hidden when the previous item's addTime minus this one's is
                    // under 180000 ms. For example, previous 1,200,000 and current 1,100,000 give
                    // 100,000, so it is hidden. Previous 1,400,000 and current 1,100,000 give
                    // 300,000, so it is shown. Visibility is set in both branches because holders
                    // are recycled.
                    if (preMessage.getAddTime() - message.getAddTime() < 180000) { // 3分钟以内不显示
                        memberViewHolder.tv_message_time.setVisibility(View.GONE);
                    } else {
                        memberViewHolder.tv_message_time.setVisibility(View.VISIBLE);
                        memberViewHolder.tv_message_time.setText(getFormatTime(message.getAddTime()));
                    }
                } else {
                    // The first item has no predecessor, so its time is always shown.
                    memberViewHolder.tv_message_time.setVisibility(View.VISIBLE);
                    memberViewHolder.tv_message_time.setText(getFormatTime(message.getAddTime()));
                }

                // 加载头像
                if (TextUtils.isEmpty(message.getUser().getAvatar()) || message.getUser().getAvatar().toLowerCase().trim().equals("null")) {
                    memberViewHolder.img_member_avatar.setImageURI(new Uri.Builder()
                        .scheme("res")
                        .path(String.valueOf(R.drawable.default_avatar))
                        .build());
                } else {
                    memberViewHolder.img_member_avatar.setImageURI(Uri.parse(message.getUser().getAvatar()));
                }
                break;

            case TYPE_MINE:
                // Same binding as the member branch, applied to the views of the "mine" layout.
                MineViewHolder mineViewHolder = (MineViewHolder) holder;
                mineViewHolder.tv_member_name.setText(message.getUser().getName());
                mineViewHolder.tv_message.setText(message.getContent());
                // 设置发布时间
                if (position > 0) {
                    ClubMessage preMessage = getClubMessageList().get(position - 1);
                    if (preMessage.getAddTime() - message.getAddTime() < 180000) { // 3分钟以内不显示
                        mineViewHolder.tv_message_time.setVisibility(View.GONE);
                    } else {
                        mineViewHolder.tv_message_time.setVisibility(View.VISIBLE);
                        mineViewHolder.tv_message_time.setText(getFormatTime(message.getAddTime()));
                    }
                } else {
                    mineViewHolder.tv_message_time.setVisibility(View.VISIBLE);
                    mineViewHolder.tv_message_time.setText(getFormatTime(message.getAddTime()));
                }

                // 加载头像
                if (TextUtils.isEmpty(message.getUser().getAvatar()) || message.getUser().getAvatar().toLowerCase().trim().equals("null")) {
                    mineViewHolder.img_member_avatar.setImageURI(new Uri.Builder()
                        .scheme("res")
                        .path(String.valueOf(R.drawable.default_avatar))
                        .build());
                } else {
                    mineViewHolder.img_member_avatar.setImageURI(Uri.parse(message.getUser().getAvatar()));
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Because the getter never returns null, this reduces to the list size, which is 0 for an
        // empty list.
        if (getClubMessageList() == null || getClubMessageList().size() == 0)
            return 0;

        return getClubMessageList().size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the other-member layout's views, looked up once so that binding does not repeat
     * findViewById.
     */
    public class MemberViewHolder extends ViewHolder {
        public TextView tv_member_name;
        public TextView tv_message;
        public TextView tv_message_time;
        public SimpleDraweeView img_member_avatar;

        public MemberViewHolder(View itemView) {
            super(itemView);
            img_member_avatar = (SimpleDraweeView) itemView.findViewById(R.id.img_member_avatar);
            tv_member_name = (TextView) itemView.findViewById(R.id.tv_member_name);
            tv_message = (TextView) itemView.findViewById(R.id.tv_message);
            tv_message_time = (TextView) itemView.findViewById(R.id.tv_message_time);
        }
    }

    public class MineViewHolder extends ViewHolder {
        public TextView tv_member_name;
        public TextView tv_message;
        public TextView tv_message_time;
        public SimpleDraweeView img_member_avatar;

        public MineViewHolder(View itemView) {
            super(itemView);
            img_member_avatar = (SimpleDraweeView) itemView.findViewById(R.id.img_member_avatar);
            tv_member_name = (TextView) itemView.findViewById(R.id.tv_member_name);
            tv_message = (TextView) itemView.findViewById(R.id.tv_message);
            tv_message_time = (TextView) itemView.findViewById(R.id.tv_message_time);
        }
    }

    /**
     * Calendar.MONTH is zero-based, so 1 is added. Month index 2 prints as "03". Time zone and
     * fields come from the device's default Calendar.
     */
    private String getFormatTime(Long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return String.format("%d/%02d/%02d %02d:%02d",
            c.get(Calendar.YEAR),
            c.get(Calendar.MONTH) + 1,
            c.get(Calendar.DAY_OF_MONTH),
            c.get(Calendar.HOUR_OF_DAY),
            c.get(Calendar.MINUTE));
    }
}
