/*
 * Pages music cover images for a pager, taking each song's cover from its album URL, a cached file
 * or its second album URL depending on the song's fields. Page views removed in destroyItem are
 * queued and handed back out by instantiateItem, so only a few inflated views circulate.
 * setMusicList must be called before any page is created. It sets the list and builds the reuse
 * queue, and because getItemPosition always reports POSITION_NONE, the pager rebuilds every page.
 * The GIF helpers decode a cached GIF file on a worker thread and then swap it into a GifView on
 * that view's own thread.
 */
package com.belsazo.sdk.view.adapter;

import android.content.Context;
import android.graphics.Movie;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belsazo.sdk.MixApp;
import com.belsazo.sdk.R;
import com.belsazo.sdk.bean.Music;
import com.belsazo.sdk.common.FileUtils;
import com.belsazo.sdk.common.BelsazoUtil;
import com.belsazo.sdk.common.ThreadManager;
import com.belsazo.sdk.common.fresco.FrescoHelper;
import com.belsazo.sdk.view.widget.GifView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class MusicCoverAdapter extends PagerAdapter {

    private List<Music> list;
    private LayoutInflater mInflater;

    /**
     * Holds page views that have left the pager, waiting to be reused. It is null until
     * setMusicList runs, and it is replaced, dropping its contents, on every list change.
     */
    private Queue<View> mReusableViews;

    public MusicCoverAdapter(Context context) {
        super();
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return (list != null && list.size() > 0) ? list.size() : 0;
    }


    public void setMusicList(List<Music> musicList) {
        // A null list becomes an empty one, so later size and modulo calls always have a list to
        // read.
        this.list = musicList == null ? new ArrayList<Music>() : musicList;
        mReusableViews = new ArrayDeque<View>(list.size());
        notifyDataSetChanged();
    }

    private LayoutInflater getLayoutInflater() {
        return mInflater;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is queued before removal so the next instantiateItem can take it back instead
        // of inflating a new one.
        mReusableViews.add((View) object);
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mReusableViews == null) {
            return null;
        }
        View v = mReusableViews.poll();
        if (v == null) {
            v = getLayoutInflater().inflate(R.layout.item_music_play_cover, container, false);
        }
        // Positions wrap by list size: with 5 songs, position 7 binds song 2 and tags the view
        // with id 2.
        v.setId(position % list.size());
        bindData(v, position % list.size());
        container.addView(v);
        return v;
    }

    private void bindData(View v, int position) {
        Music music = list.get(position % list.size());
        SimpleDraweeView musicCover = ((SimpleDraweeView) v.findViewById(R.id.img_song_cover));

        // A local flag of 1 uses the first album URL directly, and so do remote songs whose second
        // URL ends in ".gif". All other songs use a "_big.jpg" file under the picture path,
        // falling back to the second URL and passing that path to the Fresco helper.
        if (music.getLocalFlag() == 1) {
            musicCover.setImageURI(Uri.parse(music.getAlbumUrl()));
        }else {
            if (music.getAlbumUrl_2().endsWith(".gif")) {
                musicCover.setImageURI(Uri.parse(music.getAlbumUrl()));
            } else {
                String path = BelsazoUtil.getPicturePath()+music.getId() + "_big.jpg";
                if(FileUtils.isFileExist(path)){
                    musicCover.setImageURI(Uri.fromFile(new File(path)));
                }else {
                    musicCover.setImageURI(Uri.parse(music.getAlbumUrl_2()));
                    FrescoHelper.saveImage2Local(MixApp.getContext(), music.getAlbumUrl_2(), path);
                }

            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and recreate all pages,
        // so a new list is fully rebound.
        return POSITION_NONE;
    }

    private void refreshGif(final SimpleDraweeView view, final GifView gifView, final Music music) {
        // Resolving the cached file path and decoding both happen off the calling thread; only the
        // view changes are posted back.
        ThreadManager.executeOnSubThread1(new Runnable() {
            @Override
            public void run() {
                String path = BelsazoUtil.getLocalFilePath(music.getAlbumUrl_2(),
                        music.getId(), 3);
                gifViewLoad(view, gifView, path);
            }
        });
    }

    private boolean gifImageIsDownLoad(Music music) {
        // Checks the cache with the same URL, id and type argument that refreshGif uses to locate
        // the file.
        return BelsazoUtil.isExistCacheFile(music.getAlbumUrl_2(),
                music.getId(), 3);
    }

    private void gifViewLoad(final SimpleDraweeView view, final GifView gif, String sFilename) {
        if (gif == null || sFilename == null || sFilename.isEmpty()) {
            return;
        }
        Movie movie;
        try {
            FileInputStream is = new FileInputStream(sFilename);
            byte[] bytes = BelsazoUtil.streamToBytes(is);
            // The whole file is read into memory and decoded as a Movie. Any read or decode
            // failure prints the stack trace and leaves both views unchanged.
            movie = Movie.decodeByteArray(bytes, 0, bytes.length);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        final Movie finalMovie = movie;
        // A null movie, or one with no width or height, is ignored, which keeps the static cover
        // visible.
        if (finalMovie != null && finalMovie.width() > 0
                && finalMovie.height() > 0) {
            gif.post(new Runnable() {
                @Override
                public void run() {
                    gif.setMovie(finalMovie);
                    view.setVisibility(View.GONE);
                    gif.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
