/*
 * Fills grid cells with radio albums, each showing the album name and a cover. The list comes from
 * the constructor or from setRadioList. Cells beyond the list, or for a null album, get a bundled
 * default cover. Other covers load from a per-album file under the cover path when it exists;
 * otherwise they load from the album info's image URL, which is passed to the Fresco helper
 * together with that path.
 */
package com.belsazo.sdk.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belsazo.sdk.MixApp;
import com.belsazo.sdk.R;
import com.belsazo.sdk.common.FileUtils;
import com.belsazo.sdk.common.BelsazoUtil;
import com.belsazo.sdk.common.fresco.FrescoHelper;
import com.belsazo.sdk.view.bean.Album;

import java.io.File;
import java.util.List;

public class FragmentMusicRadioGvAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private List<Album> radioList;

    public FragmentMusicRadioGvAdapter(Context mContext, List<Album> radioList) {
        super();
        this.radioList = radioList;
        inflater = LayoutInflater.from(mContext);
    }
    
    public FragmentMusicRadioGvAdapter(Context mContext) {
        super();
        inflater = LayoutInflater.from(mContext);
    }

    public void setRadioList(List<Album> radioList) {
        // Replacing the list with a different instance empties the old one first, so any other
        // holder of the previous list sees it cleared. Passing the same instance again only
        // refreshes the grid.
        if (this.radioList != null && radioList != this.radioList) {
            this.radioList.clear();
        }
        this.radioList = radioList;
        notifyDataSetChanged();
    }

    public List<Album> getRadioList() {
        return radioList;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public int getCount() {
        // Null and empty lists both count as zero cells.
        return (getRadioList() != null && getRadioList().size() != 0) ? getRadioList()
                .size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return radioList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        SimpleDraweeView draweeView;
        TextView tv_radio_name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            if (getInflater() == null) {
                // Without an inflater a fresh cell cannot be built, so null is handed back to the
                // grid.
                return convertView;
            }
            convertView = getInflater().inflate(
                    R.layout.fragment_music_viewpager_radio_gv_item, parent, false);
            holder = new ViewHolder();
            holder.draweeView = (SimpleDraweeView) convertView.findViewById(R.id.dv_fragment_radio_gv_item);
            holder.tv_radio_name = (TextView) convertView.findViewById(R.id.tv_fragment_radio_gv_item);
            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();
        if (getRadioList() == null || position >= getRadioList().size() || getRadioList().get(position) == null) {
            // The default cover is addressed as a res-scheme URI whose path is the drawable's
            // resource id, so the drawee view loads it like any other URI.
            holder.draweeView.setImageURI(new Uri.Builder().scheme("res")
                    .path(String.valueOf(R.drawable.default_album_cover))
                    .build());
        } else {
            Album album = getRadioList().get(position);
            holder.tv_radio_name.setText(album.getName());

            // The cache name is the album id plus "_radio.jpg" in the cover directory. Once that
            // file exists, the network URL is no longer used for this album.
            String path = BelsazoUtil.getCoverPath()+album.getId() + "_radio.jpg";
            if(FileUtils.isFileExist(path)){
                holder.draweeView.setImageURI(Uri.fromFile(new File(path)));
            }else {
                // Both the album info and its image URL must be present; otherwise the cover view
                // is left as it was.
                if (album.getAlbumInfo() != null && album.getAlbumInfo().getImage() != null) {
                    holder.draweeView.setImageURI(Uri.parse(album.getAlbumInfo().getImage()));
                    FrescoHelper.saveImage2Local(MixApp.getContext(), album.getAlbumInfo().getImage(), path);
                }
            }
        }


        return convertView;
    }

}
