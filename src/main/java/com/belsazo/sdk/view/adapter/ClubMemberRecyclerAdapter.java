/*
 * Lists club members in a RecyclerView in one of three layouts (horizontal list, grid or vertical
 * list), fixed by the type passed to the constructor. getItemViewType returns that type for every
 * row, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts the
 * holder and hands it to the bind method for that layout. The last row can act as an add slot,
 * showing an add icon in place of an empty avatar. Avatar taps, and delete taps in the grid, are
 * reported by position through OnItemClickListener.
 */
package com.belsazo.sdk.view.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belsazo.sdk.R;
import com.belsazo.sdk.model.manager.UserDataManager;
import com.belsazo.sdk.view.bean.ClubMember;

import java.util.ArrayList;
import java.util.List;

public class ClubMemberRecyclerAdapter extends RecyclerView.Adapter<ClubMemberRecyclerAdapter.ViewHolder> {

    /**
     * Owned by the adapter: setClubMemberList copies items into this list rather than keeping the
     * caller's list.
     */
    private List<ClubMember> mData = new ArrayList<>();
    /**
     * Layout type shared by all rows; one of the three TYPE constants.
     */
    private int mViewType;

    public static final int TYPE_LIST_HORIZONTAL = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_LIST_VERTICAL = 2;

    /**
     * Both flags gate the grid delete button and are read only at bind time, so rows already on
     * screen change only after the next rebind.
     */
    private boolean enableDelete = false;
    private boolean bClubCreator = false;

    private OnItemClickListener mClickListener;

    public void setOnItemClickLister(OnItemClickListener l) {
        mClickListener = l;
    }

    public void setIsClubCreator(boolean isCreator) {
        this.bClubCreator = isCreator;
    }

    public boolean isClubCreator() {
        return bClubCreator;
    }

    public void setEnableDelete(boolean enableDelete) {
        this.enableDelete = enableDelete;
    }

    public boolean isEnableDelete() {
        return enableDelete;
    }

    public List<ClubMember> getClubMemberList() {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        return mData;
    }

    /**
     * Copies the items, so later changes to the caller's list do not reach the adapter until it is
     * set again.
     */
    public void setClubMemberList(List<ClubMember> list) {
        if (mData != null) {
            mData.clear();
            mData.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (getClubMemberList() == null || getClubMemberList().size() == 0) {
            count = 0;
        } else {
            count = getClubMemberList().size();
        }
        return count;
    }

    public ClubMemberRecyclerAdapter(int type) {
        mViewType = type;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same type, so only one holder kind is ever created per adapter.
        return mViewType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        View v;
        switch (viewType) {
            case TYPE_LIST_HORIZONTAL:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_club_member_horizontal, parent, false);
                viewHolder = new HorizontalListViewHolder(v);
                break;
            case TYPE_GRID:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridview_club_member, parent, false);
                viewHolder = new GridViewHolder(v);
                break;
            case TYPE_LIST_VERTICAL:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_club_member_vertical, parent, false);
                viewHolder = new VerticalListViewHolder(v);
                break;
            // An unknown type leaves viewHolder null, and null is returned.
            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ClubMember clubMember = getClubMemberList().get(position);
        // A null member skips binding entirely.
        if (clubMember == null) return;
        switch (holder.getItemViewType()) {
            case TYPE_LIST_HORIZONTAL:
                HorizontalListViewHolder horizontalListViewHolder = (HorizontalListViewHolder) holder;
                bindHorizontalListViewHolder(horizontalListViewHolder, clubMember, position);
                break;
            case TYPE_GRID:
                GridViewHolder gridViewHolder = (GridViewHolder) holder;
                bindGridViewHolder(gridViewHolder, clubMember, position);
                break;
            case TYPE_LIST_VERTICAL:
                VerticalListViewHolder verticalListViewHolder = (VerticalListViewHolder) holder;
                bindVerticalListViewHolder(verticalListViewHolder, clubMember, position);
                break;
            default:
                break;
        }
    }

    private void bindHorizontalListViewHolder(HorizontalListViewHolder listViewHolder, ClubMember clubMember, final int position) {
        if (TextUtils.isEmpty(clubMember.getUser().getAvatar())) {
            int avatarId = R.drawable.default_avatar;
            // The last row with no avatar is drawn as the add slot; a last row that has an avatar
            // shows that avatar instead.
            if (position == getClubMemberList().size() - 1) {
                avatarId = R.drawable.add;
            }
            listViewHolder.img_member_avatar.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(avatarId)).build());
        } else {
            listViewHolder.img_member_avatar.setImageURI(Uri.parse(clubMember.getUser().getAvatar()));
        }
        listViewHolder.tv_member_name.setText(clubMember.getUser().getName());
        // The listener captures the position at bind time; notifyDataSetChanged rebinds rows and
        // so refreshes it.
        listViewHolder.img_member_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onAvatarClick(position);
                }
            }
        });
    }

    private void bindGridViewHolder(GridViewHolder gridViewHolder, ClubMember clubMember, final int position) {
        if (TextUtils.isEmpty(clubMember.getUser().getAvatar())) {
            int avatarId = R.drawable.default_avatar;
            if (position == getClubMemberList().size() - 1) {
                avatarId = R.drawable.activity_club_detail_add_member_action;
            }
            gridViewHolder.img_member_avatar.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(avatarId)).build());
        } else {
            gridViewHolder.img_member_avatar.setImageURI(Uri.parse(clubMember.getUser().getAvatar()));
        }
        gridViewHolder.tv_member_name.setText(clubMember.getUser().getName());

        // Hidden first because holders are recycled: a holder that showed the button for a
        // deletable member must not keep it for the next one.
        gridViewHolder.btn_delete_club_member.setVisibility(View.GONE);
        // Shown only when deletion is enabled, the row is not the last (add) slot, the viewer
        // created the club, and the member's user ID differs from the current uid. Example: with
        // four rows, enableDelete and creator set, rows 0 to 2 show it except the viewer's own
        // row, and row 3 never does.
        if (isEnableDelete() && position != getItemCount() - 1 && (isClubCreator() && clubMember.getUser().getId() != UserDataManager.getInstance().getUid())) {
            gridViewHolder.btn_delete_club_member.setVisibility(View.VISIBLE);
        }
        gridViewHolder.img_member_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onAvatarClick(position);
                }
            }
        });


        // The handler is attached even while the button is hidden; it only reports the position,
        // and the listener decides what to delete.
        gridViewHolder.btn_delete_club_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mClickListener != null) {
                    mClickListener.onDeleteClick(position);
                }
            }
        });
    }

    private void bindVerticalListViewHolder(VerticalListViewHolder verticalListViewHolder, ClubMember clubMember, final int position) {
        if (TextUtils.isEmpty(clubMember.getUser().getAvatar())) {
            int avatarId = R.drawable.default_avatar;
            // Unlike the other layouts, the add icon also needs a member ID of zero or below, so a
            // real last member with no avatar keeps the default avatar.
            if ((position == getClubMemberList().size() - 1) && (clubMember.getId() <= 0)) {
                avatarId = R.drawable.add;
            }
            verticalListViewHolder.img_member_avatar.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(avatarId)).build());
        } else {
            verticalListViewHolder.img_member_avatar.setImageURI(Uri.parse(clubMember.getUser().getAvatar()));
        }
        verticalListViewHolder.tv_member_name.setText(clubMember.getUser().getName());
        verticalListViewHolder.img_member_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onAvatarClick(position);
                }
            }
        });
    }


    /**
     * Common base type so that onCreateViewHolder can return any of the three holders; it holds no
     * views itself.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the avatar and name views once per row, so binding does not repeat findViewById.
     */
    public class HorizontalListViewHolder extends ViewHolder {
        public SimpleDraweeView img_member_avatar;
        public TextView tv_member_name;

        HorizontalListViewHolder(View itemView) {
            super(itemView);
            img_member_avatar = (SimpleDraweeView) itemView.findViewById(R.id.img_member_avatar);
            tv_member_name = (TextView) itemView.findViewById(R.id.tv_member_name);
        }
    }

    /**
     * Grid cells also carry the delete button toggled in bindGridViewHolder.
     */
    public class GridViewHolder extends ViewHolder {
        public SimpleDraweeView img_member_avatar;
        public ImageView btn_delete_club_member;
        public TextView tv_member_name;

        GridViewHolder(View itemView) {
            super(itemView);
            img_member_avatar = (SimpleDraweeView) itemView.findViewById(R.id.img_member_avatar);
            btn_delete_club_member = (ImageView) itemView.findViewById(R.id.btn_delete_club_member);
            tv_member_name = (TextView) itemView.findViewById(R.id.tv_member_name);
        }
    }

    public class VerticalListViewHolder extends ViewHolder {
        public SimpleDraweeView img_member_avatar;
        public TextView tv_member_name;

        VerticalListViewHolder(View itemView) {
            super(itemView);
            img_member_avatar = (SimpleDraweeView) itemView.findViewById(R.id.img_member_avatar);
            tv_member_name = (TextView) itemView.findViewById(R.id.tv_member_name);

        }
    }

    /**
     * Receives positions that index into getClubMemberList: avatar taps come from all layouts,
     * delete taps only from the grid.
     */
    public interface OnItemClickListener {
        void onAvatarClick(int position);

        void onDeleteClick(int position);
    }

}
