/*
 * Shows a full-width dialog anchored at the bottom of the screen, holding a grid of albums whose
 * last cell is drawn as a create tile instead of an album. The caller sets the album list and
 * click listener before the view is created, because onCreateView hands both to a new adapter at
 * that moment. Replacing them afterwards does not update the adapter already built. The adapter
 * reuses cell views through a holder stored as each view's tag. Every cell, including the create
 * tile, reports its position to the listener on click.
 */
package com.belsazo.sdk.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belsazo.sdk.R;
import com.belsazo.sdk.view.bean.Album;

import java.io.File;
import java.util.List;

public class SelectCustomAlbumDialog extends DialogFragment {
    public final static String TAG = "SelectCustomAlbumDialog";
    private GridView rv_custom_album;
    private List<Album> albums;
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Must be called before onCreateView; the adapter keeps the list reference it receives there.
     */
    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is built, for the no-title style and
        // slide theme to take effect.
        setStyle(STYLE_NO_TITLE, R.style.AppCompatAlertDialogSlide);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
            // Sizing happens in onStart because the dialog window exists by then; MATCH_PARENT
            // width with WRAP_CONTENT height makes the sheet span the screen and grow with the
            // grid.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent ignores the root layout params from XML, so the dialog's
        // size comes from the window layout set in onStart.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_album, null);
        rv_custom_album = (GridView) rootView.findViewById(R.id.rv_custom_album);
        CustomAlbumRecyclerViewAdapter customAlbumRecyclerViewAdapter =
                new CustomAlbumRecyclerViewAdapter(getActivity(), albums, itemClickListener);
        rv_custom_album.setAdapter(customAlbumRecyclerViewAdapter);
        // Relies on getDialog() being non-null here, since setDialogPosition dereferences it
        // directly.
        setDialogPosition();
        return rootView;
    }

    private void setDialogPosition() {
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);//可以设置dialog的位置
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
    }

    public static class CustomAlbumRecyclerViewAdapter extends BaseAdapter {

        private List<Album> mItems;
        private LayoutInflater mInflater;
        private ItemClickListener mListener;


        public CustomAlbumRecyclerViewAdapter(Context context, List<Album> items,ItemClickListener listener) {
            mInflater = LayoutInflater.from(context);
            mItems = items;
            mListener = listener;
        }

        @Override
        public int getCount() {
            // A null or empty list yields zero cells, so getView is not asked for a position in
            // either case.
            return (mItems == null || mItems.size() == 0) ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            if (mItems != null) {
                // The album is read before the branch, but the create tile at the last position
                // does not use it.
                Album info = mItems.get(position);
                // A new cell and its holder are built only when there is no recycled view;
                // recycled views carry their holder in the tag.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.listview_custom_album_item, parent, false);
                    final AlbumViewHolder holder = new AlbumViewHolder();
                    holder.img_album_cover = (SimpleDraweeView) convertView.findViewById(R.id.img_album_cover);
                    holder.tv_album_name = (TextView) convertView.findViewById(R.id.tv_album_name);
                    holder.creat_play_list_container = (LinearLayout) convertView.findViewById(R.id.creat_play_list_container);
                    holder.album_info_container = (RelativeLayout) convertView.findViewById(R.id.album_info_container);
                    convertView.setTag(holder);
                }
                AlbumViewHolder holder = (AlbumViewHolder) convertView.getTag();

                // The last position is always the create tile: with 4 albums, positions 0 to 2
                // show album cells and position 3 shows the create container. Both branches set
                // every visibility explicitly because a recycled view may come from the other kind
                // of cell.
                if(position==mItems.size()-1){
                    holder.tv_album_name.setVisibility(View.GONE);
                    holder.img_album_cover.setVisibility(View.GONE);
                    holder.creat_play_list_container.setVisibility(View.VISIBLE);
                    if(mListener!=null) {
                        // The click listener is attached to the info container and replaced on
                        // each bind, so it captures the position currently shown.
                        holder.album_info_container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mListener.onItemClick(position);
                            }
                        });
                    }
                }else {
                    holder.tv_album_name.setVisibility(View.VISIBLE);
                    holder.tv_album_name.setText(info.getName());
                    holder.img_album_cover.setVisibility(View.VISIBLE);
                    holder.creat_play_list_container.setVisibility(View.GONE);

                    // An empty image path falls back to the default drawable, addressed as a res:
                    // URI built from its resource id; otherwise the path is loaded as a local file
                    // URI.
                    if (TextUtils.isEmpty(info.getAlbumInfo().getImage())) {
                        holder.img_album_cover.setImageURI(new Uri.Builder().scheme("res")
                                .path(String.valueOf(R.drawable.default_album))
                                .build());
                    } else {
                        holder.img_album_cover.setImageURI(Uri.fromFile(new File(info.getAlbumInfo().getImage())));
                    }
                    if(mListener!=null) {
                        holder.album_info_container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mListener.onItemClick(position);
                            }
                        });
                    }
                }
                view = convertView;
            }
            // Stays null only when the list is null, a case the zero count keeps from being
            // requested.
            return view;
        }

        private class AlbumViewHolder {
            public SimpleDraweeView img_album_cover;
            public TextView tv_album_name;
            public LinearLayout creat_play_list_container;
            public RelativeLayout album_info_container;
        }
    }
}
