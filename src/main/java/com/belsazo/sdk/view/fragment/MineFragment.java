/*
 * Builds and drives the "mine" screen, which has a sliding header with a surprise panel, a totals
 * panel with a distance dashboard and a seven-slot bar chart, and a three-page pager of run
 * history, equipment and a settings-style "more" page. onCreateView inflates everything and caches
 * the views in fields, so the public setters are meant to be called after it has run. Several of
 * them dereference their views without a null check. Run records are loaded in the background by
 * refreshRunLogList, turned into RunLogInfo rows with monthly header rows (uid -1) inserted, and
 * pushed to the list adapter and the bar chart on the UI thread. Surprise content arrives as JSON
 * through setSurpriseInfo and picks which of three panels is visible. Switch and preference state
 * are stored through SettingsHelper.
 */
package com.belsazo.sdk.view.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belsazo.sdk.MixApp;
import com.belsazo.sdk.R;
import com.belsazo.sdk.bean.Music;
import com.belsazo.sdk.bean.RunLogInfo;
import com.belsazo.sdk.common.FileUtils;
import com.belsazo.sdk.common.BelsazoUtil;
import com.belsazo.sdk.common.FormatUtil;
import com.belsazo.sdk.common.JsonHelper;
import com.belsazo.sdk.common.Logger;
import com.belsazo.sdk.common.OperateMusicUtils;
import com.belsazo.sdk.common.Utils;
import com.belsazo.sdk.common.fresco.FrescoHelper;
import com.belsazo.sdk.model.api.bean.BaiduWeather;
import com.belsazo.sdk.model.api.bean.SurpriseInfo;
import com.belsazo.sdk.model.database.SettingsHelper;
import com.belsazo.sdk.model.database.SportRecord;
import com.belsazo.sdk.model.database.SportRecordsHelper;
import com.belsazo.sdk.model.manager.UserDataManager;
import com.belsazo.sdk.view.activity.MainActivity;
import com.belsazo.sdk.view.adapter.RunLogListAdapter;
import com.belsazo.sdk.view.adapter.ViewPagerAdapter;
import com.belsazo.sdk.view.animation.ZoomOutPageTransformer;
import com.belsazo.sdk.view.widget.AnimationNumberTextView;
import com.belsazo.sdk.view.widget.DistanceDashboard;
import com.belsazo.sdk.view.widget.NewVPIndicator;
import com.belsazo.sdk.view.widget.RunLogBarChart;
import com.belsazo.sdk.view.widget.SlidingLayout;
import com.belsazo.sdk.view.widget.StickyTabLayout;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MineFragment extends BaseFragment implements ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener {

    // All views in this layout.
    private TextView textTotalTimeUnit;
    /**
     * Figures of the totals panel, filled by setTotalRunTime, setTotalRunCalorie and
     * setTotalRunSteps; the matching *Unit TextViews carry the label plus a unit part derived from
     * the same value.
     */
    private AnimationNumberTextView textTotalTime;
    private AnimationNumberTextView textTotalCalorie;
    private TextView textTotalCalorieUnit;
    private AnimationNumberTextView textTotalSteps;
    private TextView textTotalStepsUnit;
    /**
     * Dashboard that setTotalRunDistance feeds with kilometres, a 0–100 progress value and a
     * milestone caption.
     */
    private DistanceDashboard progress_total_distance;
    /**
     * Receives seven distance values and seven start times from refreshBarChartByRecent7;
     * textAverage shows the chart's average as kilometres per day.
     */
    private RunLogBarChart barchart_run_record;
    private TextView textAverage;

    /**
     * Shown by refreshRunLogList when any real record has not been uploaded; other callers can
     * change it through setSyncButtonVisible.
     */
    private TextView btn_sync_run_record;

    /**
     * Adapter of the history ListView; created lazily by getRunLogListAdapter but replaced in
     * initHistoryLayout by the instance actually bound to the list.
     */
    private RunLogListAdapter adapter;

    private ImageView btn_user_info_setting_show;
    private ImageView btn_account_setting;
    private ImageView btn_app_update_show;


    private TextView tv_user_name;

    private TextView tv_user_height_weight;

    private CheckBox ckb_user_gender;

    private TextView tv_signature;

    private TextView tv_music_name;

    private TextView tv_siri_type;
    private SimpleDraweeView img_user_avatar;

    private TextView tv_step_count;

    private SwitchCompat switch_message_push;

    /**
     * False only while updatePartlyInfo sets the push switch from stored settings, so
     * onCheckedChanged does not write the same value back as if the user had toggled it.
     */
    private boolean toggleByMan = true;

    /**
     * Tab strip over the pager; setMySettingMessage badges tab index 2, which is the "more" page
     * given the order views are added in onCreateView.
     */
    private NewVPIndicator mIndicator;
    private NewVPIndicator.OnTabClickListener mTabClickListener;

    private ViewPagerAdapter vAdapter;

    /**
     * Panels of the surprise view: whether_container, surprise_text_container and
     * surprise_image_view. The show* methods make one of them visible and hide the others.
     */
    private LinearLayout whether_container;
    private LinearLayout surprise_text_container;

    private ImageView iv_tq_icon;

    private TextView tv_tq_title;

    private TextView tv_tq_city;

    private TextView tv_tq_temp;

    private TextView tv_tq_sport;

    private TextView tv_tq_uv;

    private TextView text_title;

    private TextView text_content;

    private SimpleDraweeView surprise_image_view;

    /**
     * Caches the surprise panel's views, then asks for surprise content, so the fields are set
     * before any result can be applied; a null view leaves every field null and each show method
     * skips it.
     */
    private void initWhetherViews(View weather_view) {
        if (weather_view != null) {
            whether_container = (LinearLayout) weather_view.findViewById(R.id.whether_container);

            surprise_text_container = (LinearLayout) weather_view.findViewById(R.id.surprise_text_container);

            iv_tq_icon = (ImageView) weather_view.findViewById(R.id.iv_tq_icon);
            tv_tq_title = (TextView) weather_view.findViewById(R.id.tv_tq_title);
            tv_tq_city = (TextView) weather_view.findViewById(R.id.tv_tq_city);
            tv_tq_temp = (TextView) weather_view.findViewById(R.id.tv_tq_temp);
            tv_tq_sport = (TextView) weather_view.findViewById(R.id.tv_tq_sport);
            tv_tq_uv = (TextView) weather_view.findViewById(R.id.tv_tq_uv);

            text_title = (TextView) weather_view.findViewById(R.id.text_title);
            text_content = (TextView) weather_view.findViewById(R.id.text_content);

            surprise_image_view = (SimpleDraweeView) weather_view.findViewById(R.id.surprise_image_view);

            getSurpriseInfo(false);
        }

    }

    /**
     * Hands the request to the host activity, so the fragment must be attached to a MainActivity;
     * ignorePreCache is false on first build and true when the sliding layout reports state 1.
     */
    private void getSurpriseInfo(boolean ignorePreCache) {
        ((MainActivity) getActivity()).startRefreshMineFragmentSurprise(ignorePreCache);
    }

    /**
     * Chooses a panel from the surprise JSON: null shows the default image; type 0 or any unknown
     * type shows the default; type 1 shows an image URL; type 2 shows a title and content; type 3
     * shows the whether panel. Any missing or empty field for the chosen type falls back to the
     * default.
     */
    public void setSurpriseInfo(String sResult) {
        if (sResult == null) {
            showDefaultView();
        } else {
            // If parsing yields no object or no surprise, none of the branches runs and the panels
            // keep whatever they showed before.
            SurpriseInfo surpriseInfo = JsonHelper.getObject(sResult, SurpriseInfo.class);
            if (surpriseInfo != null && surpriseInfo.getSurprise() != null) {
                SurpriseInfo.Surprise surprise = surpriseInfo.getSurprise();
                int type = surprise.getType();
                switch (type) {
                    case 0:
                        showDefaultView();
                        break;
                    case 1:
                        String imgUrl = surprise.getImgUrl();
                        if (TextUtils.isEmpty(imgUrl)) {
                            showDefaultView();
                        } else {
                            showSurpriseImageView(imgUrl);
                        }
                        break;
                    case 2:
                        String title = surprise.getTitle();
                        String content = surprise.getContent();

                        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                            showDefaultView();
                        } else {
                            showSurpriseTextView(title, content);
                        }
                        break;
                    case 3:
                        // Each nested level (weather bean, now, suggestion, cond, sport, uv) is
                        // null-checked before the next is read, and any gap shows the default
                        // panel instead.
                        BaiduWeather baiduWeather = surprise.getBaiduWeather();

                        if (baiduWeather == null) {
                            showDefaultView();
                        } else {
                            BaiduWeather.NowBean nowWeather = baiduWeather.getNow();
                            BaiduWeather.SuggestionBean suggestion = baiduWeather.getSuggestion();

                            if (nowWeather == null || suggestion == null) {
                                showDefaultView();
                            } else {
                                BaiduWeather.NowBean.CondBean weather = nowWeather.getCond();
                                BaiduWeather.SuggestionBean.SportBean sport = suggestion.getSport();
                                BaiduWeather.SuggestionBean.UvBean uv = suggestion.getUv();

                                if (weather == null || sport == null || uv == null) {
                                    showDefaultView();
                                } else {
                                    String temp = nowWeather.getTmp();
                                    String sportBrf = sport.getBrf();
                                    String uvBrf = uv.getBrf();

                                    int weatherCode = weather.getCode();
                                    // The condition code is mapped through
                                    // Utils.getOldWeatherCode; a result of zero or below is
                                    // treated as unusable and falls back to the default panel.
                                    int oldCode = Utils.getOldWeatherCode(weatherCode);

                                    // The city label comes from stored settings, not from the
                                    // surprise JSON, so an empty stored city also forces the
                                    // default panel.
                                    String areaCh = SettingsHelper.getString("settingWeatherCity", "");

                                    if (oldCode <= 0 || TextUtils.isEmpty(areaCh) || TextUtils.isEmpty(temp) || TextUtils.isEmpty(sportBrf) || TextUtils.isEmpty(uvBrf)) {
                                        showDefaultView();
                                    } else {
                                        setWhetherInfo(areaCh, temp, oldCode, sportBrf, uvBrf);
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        showDefaultView();
                        break;
                }
            }
        }
    }

    /**
     * Fills the whether panel using the mapped code for both icon and name; if any target view was
     * never found it shows the default panel instead of a half-filled one.
     */
    private void setWhetherInfo(String areaCh, String temp, int code, String sportBrf, String uvBrf) {
        if (iv_tq_icon == null || tv_tq_title == null || tv_tq_city == null || tv_tq_temp == null || tv_tq_sport == null || tv_tq_uv == null) {
            showDefaultView();
        } else {
            iv_tq_icon.setImageDrawable(Utils.getInstance().getWhetherIcon(getContext(), code));
            tv_tq_title.setText(Utils.getInstance().getWhetherName(getContext(), code));
            tv_tq_city.setText(areaCh);
            // The temperature string is shown as received with a degree sign appended, e.g. "23"
            // becomes "23°".
            tv_tq_temp.setText(temp + "°");
            // Sport and UV brief texts are substituted into format string resources rather than
            // shown raw.
            tv_tq_sport.setText(getString(R.string.activity_main_surprise_sport_text, sportBrf));
            tv_tq_uv.setText(getString(R.string.activity_main_surprise_uv_text, uvBrf));

            showWhetherView();
        }
    }

    /**
     * Resets to the bundled default image through a Fresco "res" URI built from the drawable's
     * resource id, and hides the text and whether panels; every view is null-checked because the
     * surprise view may not have been inflated.
     */
    private void showDefaultView() {
        if (surprise_image_view != null) {
            surprise_image_view.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.default_surprise)).build());
            surprise_image_view.setVisibility(View.VISIBLE);
        }

        if (surprise_text_container != null) {
            surprise_text_container.setVisibility(View.GONE);
        }

        if (whether_container != null) {
            whether_container.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the remote image into the same view the default uses and hides the other two panels.
     */
    private void showSurpriseImageView(String url) {
        if (surprise_image_view != null) {
            surprise_image_view.setImageURI(Uri.parse(url));
            surprise_image_view.setVisibility(View.VISIBLE);
        }
        if (whether_container != null) {
            whether_container.setVisibility(View.GONE);
        }

        if (surprise_text_container != null) {
            surprise_text_container.setVisibility(View.GONE);
        }
    }

    /**
     * Sets title and content before revealing the text panel, and hides both the image view and
     * the whether panel.
     */
    private void showSurpriseTextView(String title, String content) {
        if (text_title != null) {
            text_title.setText(title);
        }

        if (text_content != null) {
            text_content.setText(content);
        }

        if (surprise_text_container != null) {
            surprise_text_container.setVisibility(View.VISIBLE);
        }

        if (whether_container != null) {
            whether_container.setVisibility(View.GONE);
        }

        if (surprise_image_view != null) {
            surprise_image_view.setVisibility(View.GONE);
        }
    }

    /**
     * Only switches visibility; the whether views must already be filled by setWhetherInfo.
     */
    private void showWhetherView() {
        if (surprise_image_view != null) {
            surprise_image_view.setVisibility(View.GONE);
        }

        if (surprise_text_container != null) {
            surprise_text_container.setVisibility(View.GONE);
        }

        if (whether_container != null) {
            whether_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener interface for receiving onRecordListViewClick events.
     * The class that is interested in processing a onRecordListViewClick
     * event implements this interface, and the object created
     * with that class is registered with a component using the
     * component's setRecordListViewClickListener method. When
     * the onRecordListViewClick event occurs, that object's appropriate
     * method is invoked.
     *
     */
    public interface OnRecordListViewClickListener {
        /**
         * On item click.
         *
         * @param position  the position
         * @param uid       the uid
         * @param startTime the start time
         * @param mode      the mode
         */
        void onItemClick(int position, int uid, long startTime, int mode);

        /**
         * On item long click.
         *
         * @param position  the position
         * @param uid       the uid
         * @param startTime the start time
         */
        void onItemLongClick(int position, int uid, long startTime);
    }

    /**
     * Receives history row clicks as uid, start time and mode instead of raw list rows; null means
     * clicks are dropped.
     */
    private OnRecordListViewClickListener recordListViewClickListener;

    /**
     * Sets the on record list view click listener.
     *
     * @param listener the new on record list view click listener
     */
    public void setRecordListViewClickListener(OnRecordListViewClickListener listener) {
        recordListViewClickListener = listener;
    }

    /**
     * Instantiates a new mine fragment.
     */
    public MineFragment() {
        setPageName("MineFragment");
    }

    /**
     * Gets the run log list.
     *
     * @return the run log list
     */
    public List<RunLogInfo> getRunLogList() {
        // Returns the adapter's current list, which after refreshRunLogList includes the monthly
        // header rows with uid -1.
        return getRunLogListAdapter().getList();
    }

    /**
     * Gets the run log list adapter.
     *
     * @return the run log list adapter
     */
    public RunLogListAdapter getRunLogListAdapter() {
        // Lazily creates an adapter if none exists yet; once onCreateView has run, this returns
        // the instance bound to the history ListView.
        if (adapter == null) {
            adapter = new RunLogListAdapter(getContext());
        }

        return adapter;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);

        SlidingLayout slidingLayout = (SlidingLayout) view.findViewById(R.id.slidingLayout);
        // The surprise view is inflated without a parent and handed to the sliding layout as its
        // background, after its fields have been cached by initWhetherViews.
        View surprise_view = inflater.inflate(R.layout.surprise_view, null);

        initWhetherViews(surprise_view);

        slidingLayout.setBackgroundView(surprise_view);

        slidingLayout.setSlidingListener(new SlidingLayout.SlidingListener() {
            @Override
            public void onSlidingOffset(View view, float offset) {

            }

            @Override
            public void onSlidingStateChange(View view, int state) {
                // Sliding state 1 triggers a fresh surprise request that bypasses the cached
                // result.
                if (state == 1) {
                    getSurpriseInfo(true);
                }
            }

            @Override
            public void onSlidingChangePointer(View view, int changedPointId) {

            }
        });

        // init totalPanel
        initTopViews(view);

        // TabLayout init
        mIndicator = (NewVPIndicator) view.findViewById(R.id.id_stickyTabLayout_indicator);
        final StickyTabLayout stickTabLayout = (StickyTabLayout) view.findViewById(R.id.stickTabLayout);
        final ViewPager viewpager_mine = (ViewPager) view.findViewById(R.id.id_stickyTabLayout_viewPager);

        // The page order here fixes the tab indices: 0 history, 1 equipment, 2 more; titles below
        // follow the same order.
        List<View> views = new ArrayList<>();

        View history = initHistoryLayout(inflater);
        views.add(history);

        View myEquipment = initMyEquipmentLayout(inflater);
        views.add(myEquipment);

        View more = initMoreLayout(inflater);
        views.add(more);

        String[] titles = new String[]{getString(R.string.fm_mine_tab_run_record),
                getString(R.string.fm_mine_tab_my_equipment),
                getString(R.string.fm_mine_tab_more)};

        vAdapter = new ViewPagerAdapter(getContext());
        vAdapter.setViews(views);
        viewpager_mine.setAdapter(vAdapter);

        viewpager_mine.setPageTransformer(true, new ZoomOutPageTransformer());
        viewpager_mine.addOnPageChangeListener(this);

        mIndicator.setTitles(titles);
        mIndicator.setViewPager(viewpager_mine);
        // A tab click both switches the pager page and calls scrollToPage(1) on the sticky layout.
        mTabClickListener = new NewVPIndicator.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                viewpager_mine.setCurrentItem(position);
                stickTabLayout.scrollToPage(1);
            }
        };
        mIndicator.setOnTabClickListener(mTabClickListener);

        ((MainActivity) getActivity()).setToolbar(false, R.string.title_fragment_mine);

        Logger.e("TT", "MineFragment-->onCreateView");

        return view;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the listener references when the fragment is destroyed.
        recordListViewClickListener = null;
        setRecordListViewClickListener(null);

        mTabClickListener = null;

        Logger.e("TT", "MineFragment-->onDestroy");
    }

    /**
     * Inits the total views.
     *
     * @param root the root
     */
    private void initTopViews(View root) {
        // Caches the totals panel views; a null root leaves them null, and the setters for time,
        // calorie and steps then do nothing.
        if (root != null) {
            textTotalTime = (AnimationNumberTextView) root.findViewById(R.id.tv_run_record_total_duration);
            textTotalCalorie = (AnimationNumberTextView) root.findViewById(R.id.tv_run_record_total_calorie);
            textTotalSteps = (AnimationNumberTextView) root.findViewById(R.id.tv_run_record_total_step);
            textTotalTimeUnit = (TextView) root.findViewById(R.id.tv_run_record_total_duration_unit);
            textTotalCalorieUnit = (TextView) root.findViewById(R.id.tv_run_record_total_calorie_unit);
            textTotalStepsUnit = (TextView) root.findViewById(R.id.tv_run_record_total_step_unit);
            progress_total_distance = (DistanceDashboard) root.findViewById(R.id.progress_total_distance);

            barchart_run_record = (RunLogBarChart) root.findViewById(R.id.barchart_run_record);
            textAverage = (TextView) root.findViewById(R.id.average_run_distance);

        }
    }


    //锻炼
    private View initHistoryLayout(LayoutInflater inflater) {

        // Builds the history page: a ListView of run rows with an empty-state hint and a sync
        // button, and click handlers that translate rows into listener calls.
        View historyView = inflater.inflate(R.layout.fragment_mine_viewpager_history, null);

        /** Get ListView */
        ListView list_run_record = (ListView) historyView.findViewById(R.id.swipe_target);
        btn_sync_run_record = (TextView) historyView.findViewById(R.id.btn_sync_run_record);
        TextView emptyView = (TextView) historyView.findViewById(R.id.tv_empty_view);
        emptyView.setText(getString(R.string.fm_mine_history_empty_hint));

        // The empty view is shown by ListView whenever the adapter reports no rows, e.g. after an
        // empty refresh sets the list to null.
        list_run_record.setEmptyView(emptyView);

        adapter = new RunLogListAdapter(getContext());
        list_run_record.setAdapter(adapter);

        list_run_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions index the adapter list, which includes monthly header rows; rows with
                // a negative uid (the headers use -1) are ignored.
                if (getRunLogList() != null) {
                    RunLogInfo info = getRunLogList().get(position);

                    if (info.getUid() >= 0 && recordListViewClickListener != null) {
                        recordListViewClickListener.onItemClick(position, info.getUid(), info.getStartTime(), info.getMode());
                    }
                }
            }
        });

        list_run_record.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (getRunLogList() != null) {
                    RunLogInfo info = getRunLogList().get(position);

                    // Long click is consumed (true) for any row with uid of zero or more, even
                    // with no listener set; header rows return false so the event is not consumed.
                    if (info.getUid() >= 0) {
                        if (recordListViewClickListener != null) {
                            recordListViewClickListener.onItemLongClick(position, info.getUid(), info.getStartTime());
                        }
                        return true;
                    }
                }

                return false;
            }

        });

        return historyView;
    }

    //装备
    private View initMyEquipmentLayout(LayoutInflater inflater) {
        // The equipment page is a plain inflated layout with no bound data.
        return inflater.inflate(R.layout.fragment_mine_viewpager_my_equipment, null);
    }

    //更多
    private View initMoreLayout(LayoutInflater inflater) {

        // Builds the "more" page: user id, avatar, gender, name, height and weight, signature,
        // music, tone, step counter and push switch.
        View view = inflater.inflate(R.layout.fragment_mine_viewpager_more, null);
        if (view == null) {
            return null;
        }
        TextView tv_user_id = (TextView) view.findViewById(R.id.tv_user_id);
        int uid = UserDataManager.getInstance().getUid();
        // Shows the current user id with a prefix, e.g. uid 1024 becomes "ID:1024".
        tv_user_id.setText(String.format("ID:%s", uid));
        btn_user_info_setting_show = (ImageView) view.findViewById(R.id.btn_user_info_setting_show);
        btn_account_setting = (ImageView) view.findViewById(R.id.btn_account_setting_show);
        btn_app_update_show = (ImageView) view.findViewById(R.id.btn_app_update_show);

        img_user_avatar = (SimpleDraweeView) view.findViewById(R.id.img_user_avatar);

        ckb_user_gender = (CheckBox) view.findViewById(R.id.ckb_user_gender);

        tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        tv_user_height_weight = (TextView) view.findViewById(R.id.tv_user_height_weight);
        tv_signature = (TextView) view.findViewById(R.id.tv_signature);

        tv_music_name = (TextView) view.findViewById(R.id.tv_music_name);
        // Called right after tv_music_name is assigned, since refresh_expert_music does nothing
        // while that field is null.
        refresh_expert_music();

        tv_siri_type = (TextView) view.findViewById(R.id.tv_siri_type);


        tv_step_count = (TextView) view.findViewById(R.id.tv_stepcount);

        switch_message_push = (SwitchCompat) view.findViewById(R.id.switch_message_push);
        // The fragment itself handles the switch; onCheckedChanged filters by view id.
        switch_message_push.setOnCheckedChangeListener(this);

        // Runs last because updatePartlyInfo uses tv_siri_type, tv_step_count and
        // switch_message_push without null checks.
        updatePartlyInfo();

        return view;
    }

    /**
     * Re-reads tone type, step-counter flag, stored music and push flag from settings and shows
     * them; it must only be called after initMoreLayout has assigned those views.
     */
    public void updatePartlyInfo() {
        int toneType = SettingsHelper.getInt("settingSiriToneType", 1);

        // Tone type 1, which is also the default when unset, shows the female tone label; any
        // other value shows the male label.
        if (toneType == 1) {
            tv_siri_type.setText(R.string.activity_siri_setting_female_tone);
        } else {
            tv_siri_type.setText(R.string.activity_siri_setting_male_tone);
        }


        boolean daemonStepCounter = SettingsHelper.getBoolean("settingDaemonStepCounter", true);
        // The step-counter flag defaults to true, so an unset preference shows the "open" label.
        tv_step_count.setText(daemonStepCounter ? R.string.open : R.string.close);

        refresh_expert_music();

        boolean messagePush = SettingsHelper.getBoolean("settingMessagePush", true);
        // Clears toggleByMan around setChecked so the resulting onCheckedChanged callback does not
        // persist the value being loaded.
        toggleByMan = false;
        switch_message_push.setChecked(messagePush);
        toggleByMan = true;
    }

    /**
     * Shows the stored music name, choosing the first source that works: JSON saved under
     * "ExpertMusic", then the entry returned by OperateMusicUtils.getMusicById(46), then a Music
     * built in place.
     */
    public void refresh_expert_music() {
        if (tv_music_name != null) {
            String expert_music = SettingsHelper.getString("ExpertMusic", "");
            Music musicInfo;
            // The music label is only updated when a Music object with a non-empty name results; a
            // parse that yields null leaves the current text.
            if (!TextUtils.isEmpty(expert_music)) {
                musicInfo = JsonHelper.getObject(expert_music, Music.class);
            } else {
                // The looked-up entry is written back as JSON, so later calls take the stored-JSON
                // path instead of looking it up again.
                musicInfo = OperateMusicUtils.getMusicById(46);
                if (musicInfo != null) {
                    String musicString = JsonHelper.createJsonString(musicInfo);
                    if (!TextUtils.isEmpty(musicString)) {
                        SettingsHelper.putString("ExpertMusic", musicString);
                    }
                } else {
                    // This built-in fallback is not saved, so each call with no stored JSON and no
                    // lookup result rebuilds it.
                    musicInfo = new Music();
                    musicInfo.setName("美好一天开始于5公里晨跑");
                    musicInfo.setBpm("144");
                    musicInfo.setAuthor("Sample Artist");
                    musicInfo.setAlbumUrl("http://media.example//1001/8a163b37b26e4bee9f976cad312f7446.JPG");
                    musicInfo.setUrl("http://media.example//1000/3e6d8e36e14e47d799f9df08aa60dfd0.m4a");
                }
            }
            if (musicInfo != null && !TextUtils.isEmpty(musicInfo.getName())) {
                tv_music_name.setText(musicInfo.getName());
                tv_music_name.setSelected(true);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Persists the push switch only for user toggles; programmatic changes made while
        // toggleByMan is false are ignored.
        if (toggleByMan) {
            switch (buttonView.getId()) {
                case R.id.switch_message_push:

                    SettingsHelper.putBoolean("settingMessagePush", isChecked);

                    break;
            }
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
     */
    @Override
    public void onPageSelected(int position) {
    }

    /**
     * Sets the total run time.
     *
     * @param runTime the new total run time
     */
    public void setTotalRunTime(long runTime) {
        // Time and calorie setters share a pattern: the figure comes from FormatUtil, and the
        // label gets a unit part derived from the same value. In Chinese the unit follows on the
        // same line, e.g. "label(unit)", while other languages put "(unit)" on a new line.
        if (textTotalTime != null) {
            textTotalTime.setText(FormatUtil.formatTotalRunTime(runTime));
            if (textTotalTimeUnit != null) {
                if (BelsazoUtil.phoneLanguageIsChinese()) {
                    String totalTimeUnit = String.format("%s(%s)", getResources().getString(R.string.fm_mine_run_record_total_run_duration), FormatUtil.formatTotalRunTimeUnit(runTime));
                    textTotalTimeUnit.setText(totalTimeUnit);
                } else {
                    String totalTimeUnit = String.format("%s\n(%s)", getResources().getString(R.string.fm_mine_run_record_total_run_duration), FormatUtil.formatTotalRunTimeUnit(runTime));
                    textTotalTimeUnit.setText(totalTimeUnit);
                }
            }
        }
    }

    /**
     * Sets the total run calorie.
     *
     * @param runCalorie the new total run calorie
     */
    public void setTotalRunCalorie(long runCalorie) {
        if (textTotalCalorie != null) {
            textTotalCalorie.setText(FormatUtil.formatTotalCalorie(runCalorie));
            if (textTotalCalorieUnit != null) {
                if (BelsazoUtil.phoneLanguageIsChinese()) {
                    String totalCalorieUnit = String.format("%s(%s)", getResources().getString(R.string.fm_mine_run_record_total_run_calorie), FormatUtil.formatTotalCalorieUnit(runCalorie));
                    textTotalCalorieUnit.setText(totalCalorieUnit);
                } else {
                    String totalCalorieUnit = String.format("%s\n(%s)", getResources().getString(R.string.fm_mine_run_record_total_run_calorie), FormatUtil.formatTotalCalorieUnit(runCalorie));
                    textTotalCalorieUnit.setText(totalCalorieUnit);
                }
            }
        }
    }

    /**
     * Sets the total run steps.
     *
     * @param runSteps the new total run steps
     */
    public void setTotalRunSteps(long runSteps) {
        // Steps use Chinese-specific formatters for both figure and unit when the phone language
        // is Chinese, and the general formatters otherwise.
        if (textTotalSteps != null) {
            if (BelsazoUtil.phoneLanguageIsChinese()) {
                textTotalSteps.setText(FormatUtil.formatChineseTotalSteps(runSteps));
                if (textTotalStepsUnit != null) {
                    String totalStepsUnit = String.format("%s(%s)", getResources().getString(R.string.fm_mine_run_record_total_run_step), FormatUtil.formatChineseTotalStepsUnit(runSteps));
                    textTotalStepsUnit.setText(totalStepsUnit);
                }
            } else {
                textTotalSteps.setText(FormatUtil.formatTotalSteps(runSteps));
                if (textTotalStepsUnit != null) {
                    String totalStepsUnit = String.format("%s\n(%s)", getResources().getString(R.string.fm_mine_run_record_total_run_step), FormatUtil.formatTotalStepsUnit(runSteps));
                    textTotalStepsUnit.setText(totalStepsUnit);
                }
            }
        }
    }

    /**
     * Sets the total distance.
     *
     * @param distance the new total distance
     */
    public void setTotalRunDistance(long distance) {

        // Converts metres to kilometres, picks the smallest milestone at or above that value, and
        // shows the milestone in the caption and the percentage toward it on the dashboard.
        int state = 0;
        String sItemFormat = null;

        if (progress_total_distance != null) {
            String sState;
            sItemFormat = getResources().getString(R.string.fm_mine_run_record_progress_bottom_text);
            // Float division keeps fractions, e.g. 7300 becomes 7.3 km.
            float distanceKilo = distance / 1000.f;
            // For 7.3 km the milestone is 10, the first entry not below it; 0 km gives 5.
            state = getState(distanceKilo);
            sState = String.format(sItemFormat, state);

            progress_total_distance.setDistance(distanceKilo);

            if (state != 0) {
                // Progress is the distance in units of 10 m divided by the milestone in km, giving
                // a 0–100 percentage. For 7300 m this is 730 / 10 = 73. The milestone is the same
                // one shown in the bottom text.
                // Beyond 20000 km the state is 0, the branch is skipped and progress is left as it
                // was.
                progress_total_distance.setProgress((int) (distance / 10) / state);
            }
            // The caption is always set, and with a milestone of 0 it shows 0.
            progress_total_distance.setBottomText(sState);
        }
    }

    /**
     * Gets the state.
     *
     * @param distance the distance
     * @return the state
     */
    private int getState(float distance) {
        // Milestones in km in ascending order; the first one at or above the distance wins, so
        // exact hits such as 42.0 return 42.
        int[] states = {
                5, 10, 21, 42, 100, 200, 500, 1000, 2000, 5000, 10000, 20000
        };

        for (int i : states) {
            if (distance <= i) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Refresh run log list.
     */
    public void refreshRunLogList() {
        // Loads all run records of the current user asynchronously, converts them, draws the bar
        // chart, inserts monthly header rows and hands the list to the adapter.
        showLoadingDialog(R.string.activity_main_run_log_loading, 1000L);

        int uid = UserDataManager.getInstance().getUid();

        SportRecordsHelper.getInstance().asyncGetAllRunRecords(getContext(), uid, new AsyncOperationListener() {
            @Override
            public void onAsyncOperationCompleted(AsyncOperation operation) {
                // The result of the async operation is cast to a list of SportRecord. Anything
                // that touches views is posted with runOnUiThread, and skipped if the fragment has
                // no activity.
                List<SportRecord> sportRecords = (List<SportRecord>) operation.getResult();

                final List<RunLogInfo> list = new ArrayList<>();

                list.clear();

                for (SportRecord sportRecord : sportRecords) {
                    final RunLogInfo runLogInfo = new RunLogInfo();

                    runLogInfo.setUid(sportRecord.getUid());
                    runLogInfo.setStartTime(sportRecord.getStartTime());
                    runLogInfo.setEndTime(sportRecord.getEndTime());
                    runLogInfo.setType(sportRecord.getType());
                    runLogInfo.setMode(sportRecord.getMode());
                    runLogInfo.setUploaded(sportRecord.getUploaded());
                    runLogInfo.setDistance(sportRecord.getDistance());
                    runLogInfo.setRunTime(sportRecord.getRunTime());
                    runLogInfo.setStep(sportRecord.getStep());
                    // A null bpm is stored as 0.
                    runLogInfo.setBpm(sportRecord.getBpm() != null ? sportRecord.getBpm() : 0);
                    runLogInfo.setCalorie(sportRecord.getCalorie());

                    list.add(runLogInfo);
                }

                // With no records the adapter is cleared, which shows the empty view, and the
                // chart is drawn with all seven slots at zero.
                if (list == null || list.size() == 0) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                getRunLogListAdapter().setList(null);
                                refreshBarChartByRecent7(null);
                            }
                        });

                    }
                } else {
                    // The chart is drawn first; refreshBarChartByRecent7 skips rows with uid -1,
                    // so header rows inserted into the same list do not count as runs.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshBarChartByRecent7(list);
                            }
                        });

                    }


                    // Insert a monthly total entry (uid -1) before each month's records

                    Calendar c = Calendar.getInstance();
                    // Header rows are inserted whenever a row's month differs from the previous
                    // row's, so same-month records count together only while they are adjacent.
                    // The previous header gets the summed distance when the next month starts, and
                    // the last one after the loop.
                    int oldTime = 0;
                    int tempTime = 0;
                    int total = 0;
                    RunLogInfo log = null;
                    for (int i = 0; i < list.size(); i++) {
                        c.setTimeInMillis(list.get(i).getStartTime());
                        // Year times 12 plus month gives one number per calendar month; it is
                        // never 0 for a real year, so the first row always opens a header.
                        tempTime = c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
                        // Trace: rows A (March, 3000 m), B (March, 2000 m), C (February, 5000 m).
                        // This gives [header March 5000, A, B, header February 5000, C]. Each
                        // header takes the start time of the first row of its group.
                        if (oldTime != tempTime) {
                            oldTime = tempTime;
                            if (log != null) {
                                log.setDistance(total);
                            }
                            total = 0;
                            log = new RunLogInfo();
                            log.setUid(-1);
                            log.setStartTime(list.get(i).getStartTime());
                            total += list.get(i).getDistance();
                            // Inserting at i shifts the current record to i + 1. The manual
                            // increment plus the loop's own step moves past it, so it is counted
                            // once, here, and not again.
                            list.add(i, log);
                            i = i + 1;
                        } else {
                            total += list.get(i).getDistance();
                        }
                    }
                    if (log != null) {
                        log.setDistance(total);
                    }

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                // The sync button is made visible only when some real record is
                                // not uploaded; it is never hidden here.
                                if (!recordSynced(list)) {
                                    setSyncButtonVisible(View.VISIBLE);
                                }
                                getRunLogListAdapter().setList(list);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Null-safe because the history page may not have been built yet.
     */
    public void setSyncButtonVisible(int visibility) {
        if (btn_sync_run_record != null) {
            btn_sync_run_record.setVisibility(visibility);
        }
    }

    /**
     * True for an empty or null list; otherwise false as soon as a row with uid above zero has
     * uploaded equal to 0. Header rows (uid -1) never count.
     */
    private boolean recordSynced(List<RunLogInfo> list) {
        if (list == null || list.size() == 0) {
            return true;
        } else {
            for (RunLogInfo log : list) {
                if (log.getUid() > 0 && log.getUploaded() == 0) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Sets the my setting message.
     *
     * @param isShowRed the new my setting message
     */
    public void setMySettingMessage(boolean isShowRed) {
        // Badges the tab at index 2; mIndicator must already exist, so this is only valid after
        // onCreateView.
        if (isShowRed) {
            mIndicator.setMessage(2, true);
        } else {
            mIndicator.setMessage(2, false);
        }
    }

    /**
     * Sets the update message show.
     *
     * @param isShowRed the new update message show
     */
    public void setUpdateMessageShow(boolean isShowRed) {
        // These three badge setters use views from the "more" page without null checks, so they
        // require initMoreLayout to have run.
        if (isShowRed) {
            btn_app_update_show.setVisibility(View.VISIBLE);
        } else {
            btn_app_update_show.setVisibility(View.GONE);
        }
    }

    public void setPersonInfoMessageShow(boolean isShowRed) {
        if (isShowRed) {
            btn_user_info_setting_show.setVisibility(View.VISIBLE);
        } else {
            btn_user_info_setting_show.setVisibility(View.GONE);
        }
    }

    public void setAccountMessageShow(boolean isShowRed) {
        if (isShowRed) {
            btn_account_setting.setVisibility(View.VISIBLE);
        } else {
            btn_account_setting.setVisibility(View.GONE);
        }
    }

    /**
     * Empty path shows the bundled default avatar. Otherwise a per-user cache file is used when
     * present, e.g. uid 12 maps to the photo path followed by "12_avatar.jpg".
     */
    public void setUserAvatar(int uid, String avatarPath) {
        if (img_user_avatar != null) {
            if (TextUtils.isEmpty(avatarPath)) {
                img_user_avatar.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.default_avatar)).build());
            } else {
                String localFile = BelsazoUtil.getPhotoPath() + uid + "_avatar.jpg";
                if (FileUtils.isFileExist(localFile)) {
                    img_user_avatar.setImageURI(Uri.fromFile(new File(localFile)));
                } else {
                    img_user_avatar.setImageURI(Uri.parse(avatarPath));
                    // When the file is missing, the remote image is shown directly and also saved
                    // to the cache path, so later calls can load it from disk.
                    FrescoHelper.saveImage2Local(MixApp.getContext(), avatarPath, localFile);
                }
            }
        }
    }

    /**
     * Gender 2 clears the checkbox and shows the female label; every other value, including 0 or
     * unknown, checks it and shows the male label.
     */
    public void setUserGender(int gender) {
        if (ckb_user_gender != null) {
            if (gender == 2) {
                ckb_user_gender.setChecked(false);
                ckb_user_gender.setText(getString(R.string.fm_mine_more_female));
            } else {
                ckb_user_gender.setChecked(true);
                ckb_user_gender.setText(getString(R.string.fm_mine_more_male));
            }
        }
    }

    /**
     * An empty or null name clears the label instead of leaving the previous user's name.
     */
    public void setUserName(String name) {
        if (tv_user_name != null) {
            if (TextUtils.isEmpty(name)) {
                tv_user_name.setText("");
            } else {
                tv_user_name.setText(name);
            }
        }
    }

    /**
     * Height or weight of zero or below shows a prompt to fill in the profile.
     */
    public void setUserHeightWeight(int height, int weight, int unitType) {
        if (tv_user_height_weight != null) {
            if (height <= 0 || weight <= 0) {
                String prompt = getString(R.string.fm_mine_more_set_info);
                if (!TextUtils.isEmpty(prompt)) {
                    tv_user_height_weight.setText(prompt);
                }
            } else {
                // Unit type 2 shows inch and pound labels; any other type shows cm and kg. E.g.
                // 170, 65 with type 1 gives "170" + centimetre label + "/65" + kilogram label.
                if (unitType == 2) {
                    tv_user_height_weight.setText(String.format("%s%s/%s%s", height, getResources().getString(R.string.inch), weight, getResources().getString(R.string.pound)));
                } else {
                    tv_user_height_weight.setText(String.format("%s%s/%s%s", height, getResources().getString(R.string.centimeter), weight, getResources().getString(R.string.kilogram)));
                }
            }
        }
    }

    /**
     * An empty signature leaves the current text unchanged.
     */
    public void setSignature(String signature) {
        if (tv_signature != null) {
            if (!TextUtils.isEmpty(signature))
                tv_signature.setText(signature);
        }
    }

    /**
     * Empty names are ignored so the current label stays.
     */
    public void setDefaultMusic(String musicName) {
        if (tv_music_name != null && !TextUtils.isEmpty(musicName)) {
            tv_music_name.setText(musicName);
        }
    }

    /**
     * Refresh bar chart by recent7.
     *
     * @param list the list
     */
    private void refreshBarChartByRecent7(List<RunLogInfo> list) {
        // Seven slots, filled from the right: slot 6 holds the first distinct day met in the list,
        // slot 5 the next, and so on. Days here are days that have runs, not consecutive calendar
        // days.
        double[] datas = new double[7];
        long[] xdatas = new long[7];

        if (list != null) {
            Calendar c = Calendar.getInstance();
            int iDaysOfYear = -1;
            int iIndex = -1;

            // Stops once seven distinct days have been assigned; header rows (uid -1) and null
            // rows are skipped.
            for (int i = 0; i < list.size() && iIndex < 7; i++) {
                if (list.get(i) == null || list.get(i).getUid() == -1) {
                    continue;
                }

                c.setTimeInMillis(list.get(i).getStartTime());

                // A new slot starts when the day-of-year differs from the previous row's. Trace:
                // rows on days 100, 100, 98 with 1000, 500 and 2000 m give slot 6 = 1500 and slot
                // 5 = 2000.
                if (iDaysOfYear != c.get(Calendar.DAY_OF_YEAR)) {
                    iIndex++;
                    if (iIndex >= 7) {
                        break;
                    }

                    iDaysOfYear = c.get(Calendar.DAY_OF_YEAR);
                    // The slot's x value is the start time of the first row found for that day.
                    xdatas[6 - iIndex] = list.get(i).getStartTime();
                }

                // Rows on the same day add their distances into the current slot.
                datas[6 - iIndex] = datas[6 - iIndex] + list.get(i).getDistance();
            }

            // With no usable rows iIndex stays -1 and is raised to 0 so the loop below starts at
            // slot 6.
            if (iIndex < 0) {
                iIndex = 0;
            }

            // Starting at the final iIndex, sets slots 6 - iIndex down to 0 to zero; if seven days
            // were assigned the break left iIndex at 7 and nothing runs.
            for (; iIndex < 7; iIndex++) {
                datas[6 - iIndex] = 0;
                xdatas[6 - iIndex] = 0;
            }
        }

        // getDimension returns pixels, truncated here to an int.
        int textSize = (int) getResources().getDimension(R.dimen.text_size_chart);

        barchart_run_record.setTextSize(textSize);
        // Colours are ARGB ints; 0x80 in the normal colour gives bars at about half opacity.
        barchart_run_record.setHighLightColor(0xfffe9231);
        barchart_run_record.setNormalColor(0x80ff8b22);
        barchart_run_record.setTextColor(0xff848389);
        barchart_run_record.setArrayData(datas);
        barchart_run_record.setArrayXData(xdatas);
        barchart_run_record.invalidate();

        // The chart's average is divided by 1000 and printed with two decimals, followed by
        // kilometre and day labels.
        String sAverage = String.format("%s:%.2f%s/%s", getResources().getString(R.string.fm_mine_more_average),
                (barchart_run_record.getAverage() / 1000.0),
                getResources().getString(R.string.kilometer),
                getResources().getString(R.string.day));
        textAverage.setText(sAverage);
    }
}
