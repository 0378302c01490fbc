/*
 * Drives a looping banner carousel in a ViewPager, where each page shows a banner cover and opens
 * an album, web page or player when tapped. setList must run before any page is built, because it
 * sets both the data and the view queue that instantiateItem and destroyItem share for recycling.
 * With two or more banners, one extra page is added at each end, and instantiateItem maps pager
 * positions back onto banner indices. bindData takes the cover from a local cache file when one
 * exists, otherwise loads it from the network and saves it, then routes clicks by banner type.
 */
package com.belsazo.sdk.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belsazo.sdk.MixApp;
import com.belsazo.sdk.R;
import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.bean.Music;
import com.belsazo.sdk.common.FileUtils;
import com.belsazo.sdk.common.BelsazoUtil;
import com.belsazo.sdk.common.JsonHelper;
import com.belsazo.sdk.common.OperateMusicUtils;
import com.belsazo.sdk.common.UmengAnalysisHelper;
import com.belsazo.sdk.common.fresco.FrescoHelper;
import com.belsazo.sdk.view.activity.AlbumDetailActivity;
import com.belsazo.sdk.view.activity.PlayMusicActivity;
import com.belsazo.sdk.view.activity.WebViewActivity;
import com.belsazo.sdk.view.bean.Album;
import com.belsazo.sdk.view.bean.Banner;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class BannerAdapter extends PagerAdapter {

    private Context mContext;
    private List<Banner> mData;
    /**
     * Holds only the cover view of the most recently bound page; each bindData call overwrites it.
     */
    private SimpleDraweeView bannerCover;
    /**
     * Detached page views waiting for reuse: created in setList, filled by destroyItem and drained
     * by instantiateItem.
     */
    private Queue<View> mReusableViews;
    /**
     * Type codes compared with Banner.getType() in the click switch; final fields with constant
     * initializers can serve as case labels.
     */
    private final int BANNER_TYPE_WEB_PAGE = 2;
    private final int BANNER_TYPE_MUSIC = 3;
    private final int BANNER_TYPE_MUSIC_LIST = 1;
    private final int BANNER_TYPE_RADIO = 4;

    public BannerAdapter(Context context){
        if(context!=null){
            this.mContext=context;
        }
    }

    public void setList(List<Banner> list){
        // A different list clears the old one first, so a caller still holding the previous list
        // sees it emptied; passing the same list keeps its contents.
        if((mData != null)&&(list != mData)){
            mData.clear();
        }
        mData=list;
        // A fresh queue drops views recycled for the previous list; the list must be non-null
        // because its size is read here.
        mReusableViews = new ArrayDeque<>(list.size());
        notifyDataSetChanged();
    }

    public List<Banner> getList(){
        if(mData==null){
            mData=new ArrayList<>();
        }
        return mData;
    }

    @Override
    public int getCount() {
        int count=0;
        // Two or more banners get two extra pages, one at each end, so three banners give five
        // pages; one banner gets a single page with no looping, and an empty list gives none.
        if(getList().size()<1){
            count=0;
        }else if(getList().size()==1){
            count=getList().size();
        }else{
            count=getList().size()+2;
        }
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and rebuild every page on notifyDataSetChanged, so
        // setList always refreshes the shown banners.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mReusableViews.poll();//从队列中弹出一个view,可能为空
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.fm_banner_cover, container,false);
        }
        // Shifts the position back by one and wraps it. With three banners, positions 0 to 4 map
        // to 2, 0, 1, 2, 0, so the extra first page shows the last banner and the extra last page
        // shows the first; with one banner, position 0 maps to 0.
        bindData(view,(mData.size() + position - 1) % mData.size());
        container.addView(view);
        return view;
    }

    private void bindData(View v, final int position) {
        bannerCover = (SimpleDraweeView) v.findViewById(R.id.img_banner_cover);
        final Banner banner = mData.get(position);
        if (banner != null) {
            String bannerPath = BelsazoUtil.getCoverPath()+banner.getId()+"_banner.jpg";
            if(FileUtils.isFileExist(bannerPath)){
                bannerCover.setImageURI(Uri.fromFile(new File(bannerPath)));
            }else{
                // On a cache miss the remote image is shown at once and also saved to bannerPath,
                // so later binds take the local-file branch.
                bannerCover.setImageURI(Uri.parse(banner.getBackImage()));
                FrescoHelper.saveImage2Local(MixApp.getContext(),banner.getBackImage(),bannerPath);
            }
            bannerCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (banner.getType()) {
                        case BANNER_TYPE_MUSIC_LIST:
                            if (banner.getTypeValue() != null) {
                                // Integer.parseInt expects typeValue to be a decimal integer
                                // string; only IDs above zero open the album screen.
                                int albumID = Integer.parseInt(banner.getTypeValue());
                                if (albumID > 0) {
                                    gotoAlbumDetailActivity(banner);
                                }
                            }
                            break;
                        case BANNER_TYPE_WEB_PAGE:
                            if(!TextUtils.isEmpty(banner.getTypeValue())&&!banner.getTypeValue().equals("www")&&!banner.getTypeValue().equals("WWW"))
                            {
                                startWebViewActivity(banner);
                            } else {
                                // Returning here, unlike break, also skips the analytics report
                                // below, so taps on web banners with an empty or bare www value
                                // are not counted.
                                return;
                            }
                            break;
                        case BANNER_TYPE_MUSIC:
                            Music musicSingle=banner.getMusic();
                            if(musicSingle!=null){
                                List<Music> listmusic=new ArrayList<Music>() ;
                                listmusic.add(musicSingle);
                                // Music and radio banners are handled the same way: the track
                                // becomes a one-item playlist on the shared player, is marked as
                                // playing, and the play screen opens at index 0.
                                OperateMusicUtils.insertMusic(musicSingle, 300);
                                MyConfig.getInstance().getPlayer().setPlayList(listmusic);
                                OperateMusicUtils.setPlayingMusic(musicSingle);
                                gotoPlayingScreen(0);
                            }
                            break;
                        case BANNER_TYPE_RADIO:
                            Music musicRadio=banner.getMusic();
                            if(musicRadio!=null){
                                List<Music> listever=new ArrayList<Music>() ;
                                listever.add(musicRadio);
                                OperateMusicUtils.insertMusic(musicRadio, 300);
                                MyConfig.getInstance().getPlayer().setPlayList(listever);
                                OperateMusicUtils.setPlayingMusic(musicRadio);
                                gotoPlayingScreen(0);
                            }
                            break;
                    }
                    // Reached after every branch except the web-page early return, including
                    // unknown types and branches whose data checks failed.
                    if(mContext!=null) {
                        UmengAnalysisHelper.getInstance().reportEventPlus(mContext, "点击banner");
                    }
                }
            });
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        //将用完的view加入缓存队列中
        mReusableViews.add((View) object);
    }


    /**
     * Packs the banner's image, title, description and album ID into an Album, with the ID parsed
     * again from typeValue, and passes it as JSON with ContentType 3.
     */
    private void gotoAlbumDetailActivity(Banner banner) {
        Intent intent=new Intent();
        intent.setClass(mContext, AlbumDetailActivity.class);
        Album album=new Album();
        album.getAlbumInfo().setImage(banner.getBackImage());
        album.setName(banner.getTitle());
        album.getAlbumInfo().setDesc(banner.getDesc());
        album.setId(Integer.parseInt(banner.getTypeValue()));
        String albumString= JsonHelper.createJsonString(album);
        intent.putExtra("albumString",albumString);
        intent.putExtra("ContentType", 3);
        mContext.startActivity(intent);
    }

    private void gotoPlayingScreen(int index) {
        Intent intent=new Intent(mContext, PlayMusicActivity.class);
        intent.putExtra("isBanner",true);
        intent.putExtra("index",index);
        mContext.startActivity(intent);
    }

    private void startWebViewActivity(Banner banner) {
        Intent intent=new Intent();
        intent.setClass(mContext, WebViewActivity.class);
        intent.putExtra("url",banner.getTypeValue());
        intent.putExtra("title", banner.getTitle());
        mContext.startActivity(intent);
    }
}
