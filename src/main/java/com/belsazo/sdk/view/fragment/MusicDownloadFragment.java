/*
 * Shows a two-page swipeable pager: finished downloads as a song list and unfinished downloads
 * built from DownloadInfo database rows. initViews builds both pages, wires the row actions to the
 * adapters, and sends the header buttons to onClick. onResume registers a fresh
 * DownloadInfoListener with the DownloadUploadController singleton and reloads both lists, and
 * onDestroy removes it. Progress, completion, cancel and failure callbacks, together with the
 * activity's onMainListener callbacks, reload or redraw the adapters. getDownloadingMusicInfo is
 * the single source for the downloading page, the pause/resume/cancel-all actions and play
 * positions, and each call also purges rows whose temporary file has vanished.
 */
package com.belsazo.sdk.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsazo.sdk.MixApp;
import com.belsazo.sdk.R;
import com.belsazo.sdk.base.PropUtil;
import com.belsazo.sdk.bean.Music;
import com.belsazo.sdk.common.BelsazoUtil;
import com.belsazo.sdk.common.Logger;
import com.belsazo.sdk.common.OperateMusicUtils;
import com.belsazo.sdk.common.download.DownloadInfoListener;
import com.belsazo.sdk.common.download.DownloadUploadController;
import com.belsazo.sdk.model.database.DownloadInfo;
import com.belsazo.sdk.model.database.DownloadInfoDao;
import com.belsazo.sdk.model.database.DownloadInfoHelper;
import com.belsazo.sdk.model.database.MusicInfoHelper;
import com.belsazo.sdk.view.activity.MainActivity;
import com.belsazo.sdk.view.adapter.MusicDownloadingAdapter;
import com.belsazo.sdk.view.adapter.SongsAdapter;
import com.belsazo.sdk.view.adapter.ViewPagerAdapter;
import com.belsazo.sdk.view.animation.DepthPageTransformer;
import com.belsazo.sdk.view.dialog.material.DialogAction;
import com.belsazo.sdk.view.dialog.material.MaterialDialog;
import com.belsazo.sdk.view.widget.AppMsg;
import com.belsazo.sdk.view.widget.BounceViewPager;
import com.belsazo.sdk.view.widget.MaterialRippleLayout;

import de.greenrobot.dao.async.AsyncSession;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered with MainActivity as its onMainListener at the end of initViews and unregistered in
 * onDestroy, so music and download events from the activity reach this fragment only while it
 * exists.
 */
public class MusicDownloadFragment extends BaseFragment implements View.OnClickListener, MainActivity.onMainListener {

    /**
     * Page 0 is the downloaded list and page 1 is the downloading list, in the order they are
     * added to views in initViews.
     */
    private BounceViewPager viewpager_download;

    private SongsAdapter downloadedAdapter;
    private MusicDownloadingAdapter downloadingAdapter;

    /**
     * Only one of these two groups is visible after a pause-all or continue-all click; onClick
     * swaps their visibility.
     */
    private MaterialRippleLayout pause_all_group_downloading, continue_all_group_downloading;
    /**
     * Replaced by a new instance on every onResume and set to null in removeDownLoadListener.
     */
    private DownloadInfoListener downloadInfoListener;

    public MusicDownloadFragment() {
        setPageName("MusicDownloadFragment");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setToolbar(true, R.string.title_fragment_music_download);
        // The toolbar is set before inflation so the title shows as soon as the view is created.
        return initViews(inflater, container);
    }

    private View initViews(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_music_download, container, false);

        // Page order in this list decides the pager index and must match the order of the titles
        // built further down.
        List views = new ArrayList();//展示的菜单项View 集合

        //下载完成
        View downloadedLayout = inflater.inflate(R.layout.fragment_music_downloaded, null);
        ListView list_downloaded_music = (ListView) downloadedLayout.findViewById(R.id.bounceList);

        ImageView btn_select_songs_downloaded = (ImageView) downloadedLayout.findViewById(R.id.btn_select_songs_downloaded);
        TextView ckb_play_all_downloaded = (TextView) downloadedLayout.findViewById(R.id.ckb_play_all_downloaded);
        TextView emptyView_downloaded = (TextView) downloadedLayout.findViewById(R.id.tv_empty_view);
        emptyView_downloaded.setText(getString(R.string.fm_music_download_empty_hint));

        // The list shows this text view in place of rows whenever the adapter is empty.
        list_downloaded_music.setEmptyView(emptyView_downloaded);

        downloadedAdapter = new SongsAdapter(getContext());
        // The clicked position is used as an index into a fresh getDownloadedMusic() result, so it
        // only lines up when the adapter holds that same filtered list in the same order, as
        // onResume and the refresh callbacks set it.
        downloadedAdapter.setOnSonsActionClickListener(new SongsAdapter.SongsActionClickListener() {
            @Override
            public void onSongPlayActionClick(int position, int musicID) {
                ((MainActivity) getActivity()).gotoPlayingScreen(getDownloadedMusic(), position);
            }

            @Override
            public void onSongMoreActionClick(int musicID) {
                ((MainActivity) getActivity()).showMoreActionDialog(getMusic(musicID), 301);
            }
        });
        list_downloaded_music.setAdapter(downloadedAdapter);

        views.add(downloadedLayout);

        //正在下载
        View downloadingLayout = inflater.inflate(R.layout.fragment_music_downloading, null);
        ListView list_downloading_music = (ListView) downloadingLayout.findViewById(R.id.bounceList);

        TextView btn_pause_all_downloading = (TextView) downloadingLayout.findViewById(R.id.btn_pause_all_downloading);
        TextView btn_continue_all_downloading = (TextView) downloadingLayout.findViewById(R.id.btn_continue_all_downloading);
        TextView btn_cancel_all_downloading = (TextView) downloadingLayout.findViewById(R.id.btn_cancel_all_downloading);
        pause_all_group_downloading = (MaterialRippleLayout) downloadingLayout.findViewById(R.id.pause_all_group_downloading);
        continue_all_group_downloading = (MaterialRippleLayout) downloadingLayout.findViewById(R.id.continue_all_group_downloading);

        TextView emptyView_downloading = (TextView) downloadingLayout.findViewById(R.id.tv_empty_view);
        emptyView_downloading.setText(getString(R.string.fm_music_download_downloading_empty_hint));
        list_downloading_music.setEmptyView(emptyView_downloading);

        downloadingAdapter = new MusicDownloadingAdapter(getContext());
        downloadingAdapter.setOnActionDownloadingClickListener(new MusicDownloadingAdapter.ActionDownloadingClickListener() {
            @Override
            public void onPlayActionClick(Music music) {
                ((MainActivity) getActivity()).gotoPlayingScreen(getDownloadingMuisc(), getClickPostionInDownloading(music));
            }

            @Override
            public void onDownLoadStateClick(DownloadInfo downloadinfo) {
                // Only status 1 leads to a pause; every other status, including 0 and 2 that the
                // downloading query also returns, leads to a resume.
                if (downloadinfo.getStatus().equals(1))
                    getDownloadController().pauseDownload(downloadinfo.getRemoteUrl());
                else
                    getDownloadController().resumeDownload(downloadinfo.getRemoteUrl());
            }

            @Override
            public void onActionDeleteClick(DownloadInfo downloadinfo) {
                showDeleteDialog(downloadinfo);
            }
        });
        list_downloading_music.setAdapter(downloadingAdapter);

        views.add(downloadingLayout);

        btn_select_songs_downloaded.setOnClickListener(this);
        ckb_play_all_downloaded.setOnClickListener(this);
        btn_pause_all_downloading.setOnClickListener(this);
        btn_continue_all_downloading.setOnClickListener(this);
        btn_cancel_all_downloading.setOnClickListener(this);

        ViewPagerAdapter pageAdapter = new ViewPagerAdapter(views, getActivity());

        viewpager_download = (BounceViewPager) view.findViewById(R.id.viewpager_download);
        viewpager_download.setAdapter(pageAdapter);
        // The pager is told the page count, which is 2 here, from the adapter built over views.
        viewpager_download.setPagerCount(pageAdapter.getCount());

        viewpager_download.setPageTransformer(true, new DepthPageTransformer());
        // Titles follow the page order: downloaded first, downloading second.
        String[] mTitles = {getContext().getString(R.string.fm_music_download_downloaded), getContext().getString(R.string.fm_music_download_downloading)};
        ((MainActivity) getActivity()).setIndicator(viewpager_download, mTitles);

        ((MainActivity) getActivity()).setOnMainListener(this);
        return view;
    }

    @Override
    public void onResume() {
        // A new listener is registered before the lists are reloaded, so events fired during the
        // reload are not missed.
        setDownLoadListener();

        // Both adapters are reloaded from storage on every resume, since downloads can finish or
        // be removed while the fragment is hidden.
        if (downloadedAdapter != null) {
            downloadedAdapter.setMusicList(getDownloadedMusic());
        }

        if (downloadingAdapter != null) {
            downloadingAdapter.setDownloadingList(getDownloadingMusicInfo());
        }

        super.onResume();
    }

    private Music getMusic(int musicID) {
        return MusicInfoHelper.getInstance().getMusicByID(musicID);
    }

    @Override
    public void onDestroy() {
        // The listener is taken off the controller first so no callback touches the adapters after
        // the fragment is destroyed.
        removeDownLoadListener();
        super.onDestroy();
        ((MainActivity) getActivity()).setOnMainListener(null);
    }

    private DownloadInfoDao getDownloadInfoDao() {
        // The DAO comes from the application-wide DAO session, the same one behind the downloading
        // query.
        return MixApp.getDaoSession(MixApp.getContext()).getDownloadInfoDao();
    }

    private AsyncSession getDownloadInfoSession() {
        return MixApp.getDaoSession(MixApp.getContext()).startAsyncSession();
    }


    private List<Music> getDownloadedMusic() {

        List<Music> listMusic = OperateMusicUtils.getDownLoadMusic();
        // A null result from the utility becomes an empty list, so the filter and the adapters
        // always receive a list.
        if (listMusic == null)
            listMusic = new ArrayList<>();

        return BelsazoUtil.filterDownloadedList(listMusic);
    }

    private DownloadUploadController getDownloadController() {
        return DownloadUploadController.getInstance();
    }


    private void removeDownLoadListener() {
        // The controller's removeDownloadListener takes no argument, so it clears whichever
        // listener the controller holds at that moment.
        getDownloadController().removeDownloadListener();
        downloadInfoListener = null;

    }

    /**
     * Time in milliseconds of the last progress-driven refresh; it starts at 0, so the first
     * onDownloading event always refreshes.
     */
    private long tempTime;

    private void setDownLoadListener() {
        downloadInfoListener = new DownloadInfoListener() {
            @Override
            public void onPrepare(DownloadInfo downloadInfo) {

            }

            @Override
            public void onDownloading(DownloadInfo downloadInfo) {
                // 限制刷新频率，至少间隔1秒
                long currentTime = System.currentTimeMillis();
                // Strictly more than 1000 ms must pass: with the last refresh at 1000, an event at
                // 1500 is skipped (500) and one at 2100 refreshes (1100) and moves tempTime to
                // 2100.
                if (currentTime - tempTime > 1000) {
                    // Each refresh runs the full downloading query, including its temp-file
                    // cleanup pass.
                    downloadingAdapter.setDownloadingList(getDownloadingMusicInfo());
                    tempTime = currentTime;
                }
            }

            @Override
            public void onPause(DownloadInfo downloadInfo) {
                if (downloadingAdapter != null) {
                    // A pause only redraws the current rows without re-querying, so the rows show
                    // whatever status their DownloadInfo objects now carry.
                    downloadingAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onCompleted(DownloadInfo downloadInfo) {
                if (downloadedAdapter != null) {

                    // On completion both pages reload, so the item leaves the downloading list and
                    // appears in the downloaded list.
                    downloadedAdapter.setMusicList(getDownloadedMusic());

                }

                if (downloadingAdapter != null) {
                    downloadingAdapter.setDownloadingList(getDownloadingMusicInfo());
                }
            }

            @Override
            public void onCancel(DownloadInfo downloadInfo) {

                if (downloadingAdapter != null) {
                    downloadingAdapter.setDownloadingList(getDownloadingMusicInfo());
                }

            }

            @Override
            public void onExist(DownloadInfo downloadInfo) {

            }

            @Override
            public void onFail(DownloadInfo downloadInfo, String errorMsg) {


                if (downloadingAdapter != null) {
                    downloadingAdapter.setDownloadingList(getDownloadingMusicInfo());
                    // The alert is shown only while the fragment is attached to an activity,
                    // because getActivity() returns null otherwise.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).showAppMessage(errorMsg, AppMsg.STYLE_ALERT);
                    }
                }

            }
        };
        // Registration runs after the listener object is fully built, so the controller never sees
        // a half-built listener.
        getDownloadController().setDownloadListener(downloadInfoListener);
    }

    private int getClickPostionInDownloaded(int musicID) {
        Music music = OperateMusicUtils.getMusicById(musicID);

        List<Music> list = getDownloadedMusic();
        // indexOf depends on Music equality and returns -1 when the song is not among the filtered
        // downloads.
        return list.indexOf(music);
    }


    private List<DownloadInfo> getDownloadingMusicInfo() {
        QueryBuilder<DownloadInfo> queryBuilder = getDownloadInfoDao().queryBuilder();

        // Only rows with type 1 and a status of 1, 2 or 0 are selected, with the highest
        // DownloadId first.
        queryBuilder
                .where(DownloadInfoDao.Properties.Type.eq(1),
                        queryBuilder.or(DownloadInfoDao.Properties.Status.eq(1),
                                DownloadInfoDao.Properties.Status.eq(2),
                                DownloadInfoDao.Properties.Status.eq(0)

                        ))
                .orderDesc(DownloadInfoDao.Properties.DownloadId);
        List<DownloadInfo> ll = queryBuilder.list();

        // Rows are removed from this copy while the loop walks the original list, which avoids
        // changing the list that is being iterated.
        List<DownloadInfo> ll_to_return = new ArrayList<>(ll);

        for (int i = 0; i < ll.size(); i++) {
            DownloadInfo item = ll.get(i);
            // The partial file path is the music directory, the row's name and a ".tmp" suffix,
            // with no separator added here.
            File tempFile = new File(BelsazoUtil.getMusicPath() + item.getName() + ".tmp");

            //如果临时文件不存在，并且数据库下载进度不为0，则将此数据丢弃

            if (!tempFile.exists()) {
                // A row with no temp file and zero progress is kept because it has not begun
                // writing; one with no temp file but nonzero progress is dropped from the result,
                // its property entry is removed and saved, and its database row is deleted
                // asynchronously.
                if (item.getCurrentSize().longValue() != 0L) {
                    ll_to_return.remove(item);
                    PropUtil.getInstance().removeItem(item.getName());
                    PropUtil.getInstance().saveProp();
                    DownloadInfoHelper.asyncDeleteDownloadInfo(item);

                }

            }


        }

        return ll_to_return;
    }


    /**
     * Each downloading row is mapped to a Music by its remote URL, and rows with no match are
     * skipped, so the result can be shorter than the row list.
     */
    private List<Music> getDownloadingMuisc() {

        List<DownloadInfo> downloadInfoList = getDownloadingMusicInfo();

        List<Music> listMusic = new ArrayList<>();
        if (downloadInfoList != null && downloadInfoList.size() > 0) {
            for (DownloadInfo downloadInfo : downloadInfoList) {
                Music music = OperateMusicUtils.getMusicByUrl(downloadInfo.getRemoteUrl());
                if (music != null) {
                    listMusic.add(music);
                }
            }
        }
        return listMusic;
    }

    private int getClickPostionInDownloading(Music music) {
        // Each loop step calls getDownloadingMuisc again, so each step runs a fresh query and
        // cleanup pass; the method returns -1 if no song has the clicked URL.
        for (int i = 0; i < getDownloadingMuisc().size(); i++) {
            if (getDownloadingMuisc().get(i).getUrl().equals(music.getUrl()))
                return i;
        }
        return -1;

    }


    private void showDeleteDialog(final DownloadInfo downloadinfo) {
        new MaterialDialog.Builder(getContext())
                .title(R.string.delete)
                .content(R.string.delete_tip)
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The dialog is dismissed for any button, and only the positive button
                        // cancels; the list then reloads through the listener's onCancel.
                        dialog.dismiss();
                        switch (which) {
                            case POSITIVE:
                                getDownloadController().cancelDownload(downloadinfo.getRemoteUrl());
                                break;
                        }
                    }
                }).show();
    }

    @Override
    public void onMusicChanged() {
        if (downloadedAdapter != null) {
            // Only a redraw happens here; the downloaded list is not reloaded from storage.
            downloadedAdapter.notifyDataSetChanged();
        }
        Logger.i("TT", "DownLoadFragment ---> onMusicChanged()");
    }

    @Override
    public void onMusicPlayStateChanged() {
        // Logged only; playback changes do not touch either page.
        Logger.i("TT", "DownLoadFragment ---> onMusicPlayStateChanged()");

    }

    @Override
    public void onDownLoadMusicDeleteed() {
        Logger.i("TT", "DownLoadFragment ---> onDownLoadMusicDeleteed()");
        if (downloadedAdapter != null) {
            // A deletion reloads the downloaded page from storage so the removed song disappears.
            downloadedAdapter.setMusicList(getDownloadedMusic());
        }
    }


    @Override
    public void onDownLoadedFinsh() {
        // Logged only; completed downloads already reach this fragment through the listener's
        // onCompleted.
        Logger.i("TT", "DownLoadFragment ---> onDownLoadedFinsh()");

    }


    @Override
    public void onFavoriteStateChange() {
        if (downloadedAdapter != null) {
            // Favorite changes reload the downloaded page so its rows pick up the new favorite
            // state.
            downloadedAdapter.setMusicList(getDownloadedMusic());
        }
        Logger.i("TT", "DownLoadFragment ---> onFavoriteStateChange()");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //全部播放
            case R.id.ckb_play_all_downloaded:
                ((MainActivity) getActivity()).playAllWithNoCheck(getDownloadedMusic());

                break;
            case R.id.btn_select_songs_downloaded:
                //多选
                getMyConfig().getMemExchange().setListMusicSelect(getDownloadedMusic());
                ((MainActivity) getActivity()).selectSongs(301);

                break;
            case R.id.btn_pause_all_downloading:
                // The button groups are swapped before the downloads are paused, so the
                // continue-all group is visible right away.
                pause_all_group_downloading.setVisibility(View.GONE);
                continue_all_group_downloading.setVisibility(View.VISIBLE);
                pauseAllDownloading();
                break;

            case R.id.btn_continue_all_downloading:
                pause_all_group_downloading.setVisibility(View.VISIBLE);
                continue_all_group_downloading.setVisibility(View.GONE);

                resumeAllDownloading();
                break;

            case R.id.btn_cancel_all_downloading:
                // Cancelling everything needs confirmation; only the positive button runs
                // cancelAllDownloading.
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.delete)
                        .content(R.string.delete_all_record)
                        .positiveText(R.string.delete)
                        .negativeText(R.string.cancel)
                        .onAny(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                switch (which) {
                                    case POSITIVE:
                                        cancelAllDownloading();
                                        break;
                                }

                            }
                        }).show();

                break;

            default:
                break;
        }
    }

    private void cancelAllDownloading() {
        // Every row the query returns is cancelled by remote URL, and an empty result does
        // nothing.
        List<DownloadInfo> downloadInfoList = getDownloadingMusicInfo();
        if (downloadInfoList != null && downloadInfoList.size() > 0) {
            for (DownloadInfo downloadInfo : downloadInfoList) {
                getDownloadController().cancelDownload(downloadInfo.getRemoteUrl());

            }
        }
    }

    private void pauseAllDownloading() {
        // Each row is paused whatever its current status, including rows that are already paused.
        List<DownloadInfo> downloadInfoList = getDownloadingMusicInfo();
        if (downloadInfoList != null && downloadInfoList.size() > 0) {
            for (DownloadInfo downloadInfo : downloadInfoList) {
                getDownloadController().pauseDownload(downloadInfo.getRemoteUrl());

            }
        }

    }

    private void resumeAllDownloading() {

        // Each row is resumed whatever its current status; the controller receives one call per
        // remote URL.
        List<DownloadInfo> downloadInfoList = getDownloadingMusicInfo();
        if (downloadInfoList != null && downloadInfoList.size() > 0) {
            for (DownloadInfo downloadInfo : downloadInfoList) {
                getDownloadController().resumeDownload(downloadInfo.getRemoteUrl());

            }
        }


    }


}
