/*
 * Drives the music side of a run screen: run stats at the top, a two-page pager with a music page
 * and a metronome page, and a blurred background made from the current track's album art.
 * onCreateView inflates both pages, wires the pager and its dot indicator, and shows or hides the
 * GPS indicator and map button from a stored setting. Selecting page 1 tells the host activity to
 * use the metronome at the wheel's chosen BPM; returning to page 0 switches back to music and
 * reports how long the metronome was used. onResume refreshes the track text and background, and
 * the host pushes run stats and playback time through the public setters. Every call that casts
 * getActivity() to RunMainActivity relies on that activity being the host.
 */
package com.belsazo.sdk.view.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.belsazo.sdk.MixApp;
import com.belsazo.sdk.R;
import com.belsazo.sdk.bean.Music;
import com.belsazo.sdk.common.FastBlur;
import com.belsazo.sdk.common.FileUtils;
import com.belsazo.sdk.common.BelsazoUtil;
import com.belsazo.sdk.common.FormatUtil;
import com.belsazo.sdk.common.ThreadManager;
import com.belsazo.sdk.common.UmengAnalysisHelper;
import com.belsazo.sdk.common.fresco.FrescoHelper;
import com.belsazo.sdk.common.sound.PlayerController;
import com.belsazo.sdk.model.database.SettingsHelper;
import com.belsazo.sdk.view.activity.RunMainActivity;
import com.belsazo.sdk.view.adapter.ViewPagerAdapter;
import com.belsazo.sdk.view.widget.BounceViewPager;
import com.belsazo.sdk.view.widget.CircleIndicator;
import com.belsazo.sdk.view.widget.GpsSignalIndicator;
import com.belsazo.sdk.view.widget.RunBgRelativeLayout;
import com.belsazo.sdk.view.widget.spinnerwheel.AbstractWheel;
import com.belsazo.sdk.view.widget.spinnerwheel.OnWheelScrollListener;
import com.belsazo.sdk.view.widget.spinnerwheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the pager's page listener, so page switches, not buttons, decide between
 * metronome and music mode.
 */
public class RunMainMusicFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Created lazily by getViewPagerAdapter; the field holds the single instance afterwards.
     */
    private ViewPagerAdapter vAdapter;
    private BounceViewPager viewpager;
    private CircleIndicator circle_indicator;
    private RunBgRelativeLayout run_bg_relative_layout;

    /**
     * Page order matters: index 0 is the music page and index 1 the metronome page, which
     * onPageSelected and PAGE_METRONOME both assume.
     */
    private List<View> views;

    /**
     * Filled in initRunInfoViews; each setRun* setter checks its field for null, so calls made
     * before onCreateView are ignored.
     */
    private TextView textDistance, textCalorie, textPace, textBPM, textTime;

    /**
     * Uses getActivity() on first call, so it must first run while the fragment is attached, as it
     * does from onCreateView.
     */
    private ViewPagerAdapter getViewPagerAdapter() {
        if (vAdapter == null) {
            vAdapter = new ViewPagerAdapter(getActivity());
        }
        return vAdapter;
    }

    private BounceViewPager getViewpager() {
        return viewpager;
    }

    private TextView textBeatTitle;

    // 音乐相关
    private CheckBox ckb_music_play_control;
    private TextView tv_music_name, tv_music_author, tv_music_beat,
            tv_music_play_time;

    public RunMainMusicFragment() {
        this.setPageName("RunMainMusicFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View contentView = inflater.inflate(R.layout.fragment_run_main_music, container, false);
        viewpager = (BounceViewPager) contentView.findViewById(R.id.viewpager);
        run_bg_relative_layout = (RunBgRelativeLayout) contentView.findViewById(R.id.run_bg_linear_layout);

        // Music is added before metronome so the pager indices match the index checks below.
        views = new ArrayList<View>();
        views.add(initMusic(inflater));
        views.add(initMetronome(inflater));

        initRunInfoViews(contentView);

        getViewPagerAdapter().setViews(views);
        getViewpager().setAdapter(getViewPagerAdapter());
        // The count of 2 matches the two views added above.
        getViewpager().setPagerCount(2);
        getViewpager().addOnPageChangeListener(this);
        circle_indicator = (CircleIndicator) contentView.findViewById(R.id.circle_indicator);
        // The indicator is bound after the adapter is set so it can read the page count.
        circle_indicator.setViewPager(viewpager);

        initViewExtra(contentView);

        return contentView;
    }

    private TextView btn_nav_map;
    public GpsSignalIndicator gpsSignalIndicator;

    private void initRunInfoViews(View view) {
        textDistance = (TextView) view.findViewById(R.id.tv_run_distance);
        textCalorie = (TextView) view.findViewById(R.id.tv_run_calorie);
        textPace = (TextView) view.findViewById(R.id.tv_run_pace);
        textBPM = (TextView) view.findViewById(R.id.tv_run_bpm);
        textTime = (TextView) view.findViewById(R.id.tv_run_duration);
    }

    private void initViewExtra(View view) {
        btn_nav_map = (TextView) view.findViewById(R.id.btn_nav_map);

        gpsSignalIndicator = (GpsSignalIndicator) view.findViewById(R.id.gps_signal);

        // 通过获取设置项来判断是否可以显示GPS
        int sportEnvironment = SettingsHelper.getInt("settingSportEnvironment", 1);
        if (sportEnvironment == 1) {
            gpsSignalIndicator.setVisibility(View.VISIBLE);
            btn_nav_map.setVisibility(View.VISIBLE);
        } else {
            gpsSignalIndicator.setVisibility(View.GONE);
            btn_nav_map.setVisibility(View.GONE);
        }
    }

    /**
     * 设置播放界面的背景
     */
    private void refreshBackground(final Music music) {
        // A null track leaves the current background unchanged.
        if (music == null) {
            return;
        }

        // Cache path is the picture directory plus the track id plus ".jpg"; for id 42 it ends in
        // "42.jpg".
        String path = BelsazoUtil.getPicturePath() + music.getId() + ".jpg";
        if (FileUtils.isFileExist(path)) {
            Uri uri = Uri.parse(path);
            // For a plain file path Uri.parse(...).toString() gives back the same string. If
            // decoding fails, bmp is null, zoomBitmap returns null, newBlur returns null, and
            // setPlayBackgroundBlur falls back to the default drawable.
            Bitmap bmp = BitmapFactory.decodeFile(uri.toString());
            setPlayBackgroundBlur(bmp);
        } else {
            // Only a CloseableStaticBitmap result is used; any other image type throws
            // ClassCastException, which is caught and gives the default background. The reference
            // is closed in finally whichever way the block exits.
            DataSubscriber<CloseableReference<CloseableImage>> dataSubscriber = new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                @Override
                public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                    if (imageReference != null) {
                        try {
                            CloseableImage image = imageReference.get();
                            CloseableStaticBitmap staticBitmap = (CloseableStaticBitmap) image;
                            setPlayBackgroundBlur(staticBitmap.getUnderlyingBitmap());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            setPlayBackgroundDefault();
                        } finally {
                            imageReference.close();
                        }
                    }
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    setPlayBackgroundDefault();
                }
            };
            final ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(music.getAlbumUrl()))
                    .setProgressiveRenderingEnabled(true)
                    .build();

            // Saves the album image to the same path the branch above checks.
            FrescoHelper.saveImage2Local(MixApp.getContext(), music.getAlbumUrl(), path);

            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            // Passing the fragment as caller context ties the request to this screen.
            final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
            // CallerThreadExecutor runs the callbacks on whatever thread delivers the result,
            // which is why both background setters post to the main handler.
            dataSource.subscribe(dataSubscriber, CallerThreadExecutor.getInstance());
        }
    }

    /**
     * 播放界面加载高斯模糊图片
     *
     * @param bitmap
     */
    private void setPlayBackgroundBlur(final Bitmap bitmap) {
        // The null and isAdded checks run on the main thread because the fragment may have been
        // detached before the post runs, and getResources() requires an attached fragment.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (run_bg_relative_layout == null) return;
                if (!isAdded()) return;
                Bitmap bmp = newBlur(bitmap, run_bg_relative_layout);
                if (bmp != null) {
                    // setBackground exists from API 16; older versions use setBackgroundDrawable
                    // with the same drawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        run_bg_relative_layout.setBackground(new BitmapDrawable(getResources(), bmp));
                    } else {
                        run_bg_relative_layout.setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        run_bg_relative_layout.setBackground(getResources().getDrawable(R.drawable.activity_play_music_gif_bg));
                    } else {
                        run_bg_relative_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_play_music_gif_bg));
                    }
                }
            }
        });

    }

    /**
     * 播放界面加载默认图片
     */
    private void setPlayBackgroundDefault() {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (run_bg_relative_layout == null) return;
                if (!isAdded()) return;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    run_bg_relative_layout.setBackground(getResources().getDrawable(R.drawable.activity_play_music_gif_bg));
                } else {
                    run_bg_relative_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_play_music_gif_bg));
                }
            }
        });
    }

    /**
     * 高斯模糊
     *
     * @param bkg
     * @param view
     * @return 模糊后的图片, 失败时为null
     */
    @SuppressLint("NewApi")
    private Bitmap newBlur(Bitmap bkg, RunBgRelativeLayout view) {
        // Downscales by 10 and blurs with radius 8. For a 1080x1920 view the overlay is 108x192;
        // stretched back to the view, the blur spreads over roughly 80 screen pixels.
        float scaleFactor = 10;
        float radius = 8;

        try {
            // Stretches the source to the view's size first, so the 1/scaleFactor canvas scale
            // maps it exactly onto the overlay.
            Bitmap newBkg = zoomBitmap(view, bkg);
            if (newBkg == null) {
                return null;
            }

            // RGB_565 uses half the memory of ARGB_8888 and drops alpha. If the measured size is
            // under 10 pixels, a dimension becomes 0, createBitmap throws, and the catch returns
            // null.
            Bitmap overlay = Bitmap.createBitmap(
                    (int) (view.getMeasuredWidth() / scaleFactor),
                    (int) (view.getMeasuredHeight() / scaleFactor),
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(overlay);
            // Shifts by the view's offset in its parent, scaled down; a view at (0,0) is not
            // shifted.
            canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
            canvas.scale(1 / scaleFactor, 1 / scaleFactor);
            Paint paint = new Paint();
            // Bitmap filtering smooths the 10x downscale before the blur.
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(newBkg, 0, 0, paint);

            overlay = FastBlur.doBlur(overlay, (int) radius, true);
            return overlay;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 按视图尺寸缩放图片
     *
     * @param vg
     * @param bitmap
     * @return 缩放后的图片, 无法缩放时为null
     */
    public static Bitmap zoomBitmap(RunBgRelativeLayout vg, Bitmap bitmap) {
        // Scales width and height independently, so the aspect ratio is not kept: a 500x500 bitmap
        // on a 1080x1920 view gets scales 2.16 and 3.84. A view not yet laid out has width 0,
        // giving scale 0 and a null result; a null bitmap also returns null.
        Bitmap newbmp = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            float wScale = vg.getWidth() / (float) width;
            float hScale = vg.getHeight() / (float) height;
            if (wScale <= 0 || hScale <= 0)
                return null;
            matrix.postScale(wScale, hScale);
            newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        return newbmp;
    }

    public void fresh_living_show(int status) {

    }

    // Listener
    private OnMusicPlayControlChangeListener musicPlayControlChangeListener;

    /**
     * The listener is cleared in onDestroy.
     */
    public void setMusicPlayControlChangeListener(
            OnMusicPlayControlChangeListener listener) {
        musicPlayControlChangeListener = listener;
    }

    /**
     * Holds the start timestamp while the metronome page is shown, then the elapsed time when
     * leaving it, then 0; onDestroy reads a value above 0 as "metronome still in use".
     */
    private long metronomeTime;

    /**
     * Called with the play state computed in the play button's click handler.
     */
    public interface OnMusicPlayControlChangeListener {
        void onCheckedChanged(boolean b);
    }

    // Listener
    private OnMetronomeSelectedListener metronomeSelectedListener;

    /**
     * Called each time the BPM wheel stops scrolling; cleared in onDestroy.
     */
    public void setMetronomeSelectedListener(OnMetronomeSelectedListener l) {
        metronomeSelectedListener = l;
    }

    public interface OnMetronomeSelectedListener {
        void onMetronomeSelected(int index, String item);
    }

    private View initMusic(LayoutInflater inflater) {
        // Inflated with no parent because the pager adapter adds the page later.
        View music = inflater.inflate(
                R.layout.fragment_run_main_music_viewpager_music, null);

        // 音乐相关
        ckb_music_play_control = (CheckBox) music.findViewById(R.id.ckb_music_play_control);
        // CompoundButton toggles before its click listener runs, so !isChecked() is the state from
        // before this tap; tapping an unchecked box passes false.
        ckb_music_play_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox check = (CheckBox) v;
                if (null != musicPlayControlChangeListener) {
                    musicPlayControlChangeListener.onCheckedChanged(!check.isChecked());
                }
            }
        });

        tv_music_name = (TextView) music.findViewById(R.id.tv_music_name);
        tv_music_author = (TextView) music.findViewById(R.id.tv_music_author);
        tv_music_beat = (TextView) music.findViewById(R.id.tv_music_beat);
        tv_music_play_time = (TextView) music.findViewById(R.id.tv_music_play_time);

        textBeatTitle = (TextView) music.findViewById(R.id.tv_music_beat_title);

        return music;
    }

    /**
     * bpm_index stays 0, the "0" item, until the wheel first finishes a scroll.
     */
    private ArrayWheelAdapter<String> bpmAdapter;
    private int bpm_index;

    private View initMetronome(LayoutInflater inflater) {
        View metronome = null;
        if (inflater != null) {

            metronome = inflater.inflate(R.layout.fragment_run_main_music_viewpager_metronome, null);

            // Index 0 is "0", then 80 to 240 in steps of 10, so index i from 1 up reads 70 + 10 *
            // i; index 5 is "120".
            final String[] items = {"0", "80", "90", "100", "110", "120", "130", "140", "150", "160",
                "170", "180", "190", "200", "210", "220", "230", "240"};
            AbstractWheel wheel_metronome = (AbstractWheel) metronome.findViewById(R.id.wheel_metronome);
            bpmAdapter = new ArrayWheelAdapter<String>(getActivity(), items);
            bpmAdapter.setItemResource(R.layout.wheel_metronome_item);
            bpmAdapter.setItemTextResource(R.id.text);
            wheel_metronome.setViewAdapter(bpmAdapter);

            // 为wheel添加滚动监听器
            OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {
                public void onScrollingStarted(AbstractWheel wheel) {
                }

                // Saves the index for onPageSelected; an out-of-range index sends an empty string
                // to the listener.
                public void onScrollingFinished(AbstractWheel wheel) {
                    bpm_index = wheel.getCurrentItem();
                    String s = "";
                    if (bpm_index >= 0 && bpm_index < items.length) {
                        s = items[bpm_index];
                    }
                    if (metronomeSelectedListener != null) {
                        metronomeSelectedListener.onMetronomeSelected(
                                bpm_index, s);
                    }

                }

                @Override
                public void onScrollingValueChanged(AbstractWheel wheel) {

                }
            };

            wheel_metronome.addScrollingListener(wheelScrollListener);

            // Starts on item 0 without animation.
            wheel_metronome.setCurrentItem(0, false);
        }

        return metronome;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int index, float percent, int offset) {
    }

    @Override
    public void onPageSelected(int index) {
        if (getViewpager() == null)
            return;
        if (getActivity() == null) {
            return;
        }

        getViewpager().setCurrentIndex(index);
        // Page 1 is the metronome; the start time is recorded to measure usage when the page is
        // left.
        if (index == 1) { // 节拍器
            metronomeTime = System.currentTimeMillis();

            ((RunMainActivity) getActivity()).setUseMetronome(true);

            // 获取选中的bpm
            if (bpmAdapter != null && bpmAdapter.getItemText(bpm_index) != null) {
                // "0" parses to 0, and a parse failure also leaves 0, so the metronome is started
                // with BPM 0 until another item is picked.
                String bpm = bpmAdapter.getItemText(bpm_index).toString();
                int bpmValue = 0;
                try {
                    bpmValue = Integer.parseInt(bpm);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // 通知开启节拍器
                ((RunMainActivity) getActivity()).switchToMetronome(bpmValue);
            }
        } else {
            // 关闭节拍器
            // 本次使用节拍器的时长
            metronomeTime = System.currentTimeMillis() - metronomeTime;
            UmengAnalysisHelper.getInstance().metronomeDuration(getActivity(), metronomeTime);
            metronomeTime = 0;

            // 通知关闭节拍器
            ((RunMainActivity) getActivity()).setUseMetronome(false);

            ((RunMainActivity) getActivity()).switchToMusic();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads track text and background from the host activity.
        refreshMusicInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the listeners keeps later clicks or wheel events from reaching a host that is
        // going away.
        musicPlayControlChangeListener = null;
        metronomeSelectedListener = null;

        // 仅在节拍器使用中时统计时长
        if (metronomeTime > 0) {
            metronomeTime = System.currentTimeMillis() - metronomeTime;
            UmengAnalysisHelper.getInstance().metronomeDuration(getActivity(), metronomeTime);
        }
    }

    /**
     * Matches the metronome page's position in views.
     */
    private final int PAGE_METRONOME = 1;

    /**
     * May return null when no track is set; refreshMusicInfo then shows placeholders.
     */
    private Music getMusicInfo() {
        return ((RunMainActivity) getActivity()).getMusicInfo();

    }

    /**
     * Placeholder text for when the host has no track.
     */
    private void clearMusicViews() {
        tv_music_play_time.setText("00:00/00:00");
        tv_music_name.setText(getString(R.string.unknown_song));
        tv_music_author.setText(getString(R.string.unknown_singer));
        tv_music_beat.setText(getString(R.string.unknown));
        textBeatTitle.setText(getString(R.string.fm_runmain_music_beat));

    }

    /**
     * setChecked does not fire the OnClickListener, so syncing the button from player state does
     * not call the play-control listener.
     */
    public void setPlayBtnState(boolean isPlay) {
        if (ckb_music_play_control != null) {
            ckb_music_play_control.setChecked(isPlay);
        }
    }

    private void refreshMusicInfo() {
        // While the metronome page is shown, track text and background are left as they are.
        if (getViewpager() == null || getViewpager().getCurrentItem() == PAGE_METRONOME) {
            return;
        }

        if (getMusicInfo() == null) {
            clearMusicViews();
            return;
        }

        tv_music_name.setText(getMusicInfo().getName());
        tv_music_author.setText(getMusicInfo().getAuthor());
        tv_music_beat.setText(getMusicInfo().getBpm());

        refreshBackground(getMusicInfo());

    }

    /**
     * Null-checked so calls before onCreateView are ignored.
     */
    public void setRunDuration(String duration) {
        if (textTime != null)
            textTime.setText(duration);
    }

    public void setRunDistance(String distance) {
        if (textDistance != null)
            textDistance.setText(distance);
    }

    /**
     * Writes to textBPM, the tv_run_bpm view.
     */
    public void setRunPace(String pace) {
        if (textBPM != null)
            textBPM.setText(pace);
    }

    /**
     * Writes to textPace, the tv_run_pace view.
     */
    public void setRunSpeed(String speed) {
        if (textPace != null)
            textPace.setText(speed);
    }

    public void setRunCalorie(String calorie) {
        if (textCalorie != null)
            textCalorie.setText(calorie);
    }

    /**
     * Ignored until the indicator has been looked up in initViewExtra.
     */
    public void setGpsSignal(int strength) {
        if (gpsSignalIndicator != null) {
            gpsSignalIndicator.setStrength(strength);
        }
    }

    /**
     * Also syncs the play button from the player config. Both positions are divided by 1000 before
     * formatting, so 65432 becomes 65.
     */
    public void setPlayingTime() {
        if (tv_music_play_time != null) {
            setPlayBtnState(getMyConfig().getPlayer().getIsActionPlay());
            tv_music_play_time.setText(String.format("%s / %s",
                    FormatUtil.formatMusicTime(PlayerController.getInstance().getCurrentPosition() / 1000),
                    FormatUtil.formatMusicTime(PlayerController.getInstance().getDuration() / 1000)));
        }
    }


}
