/*
 * Shows a club's ranking as a RecyclerView whose header holds a bar chart, a week/month toggle and
 * the club's totals, while the hosting ClubDetailActivity does the fetching. onCreateView builds
 * the list and header, then asks the activity for the first page of the current rank type; results
 * come back through stopRefresh, setChartData and the setClubTotal setters. The type field is
 * shared state: the radio group changes it and tells the registered listener, and load-more
 * requests and member-detail launches read it through getChartType. Most entry points check their
 * views for null first, so they can be called before onCreateView without failing.
 */
package com.belsazo.sdk.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.common.BelsazoUtil;
import com.belsazo.sdk.common.JsonHelper;
import com.belsazo.sdk.view.activity.ClubDetailActivity;
import com.belsazo.sdk.view.activity.ClubMemberInfoActivity;
import com.belsazo.sdk.view.adapter.ClubRankRecyclerAdapter;
import com.belsazo.sdk.view.animation.LayoutAnimationUtils;
import com.belsazo.sdk.view.bean.ClubRank;
import com.belsazo.sdk.view.widget.RankingBarChart;
import com.belsazo.sdk.view.widget.recyclerview_decoration.SpacesItemDecoration;
import com.belsazo.sdk.view.widget.swiperefresh.SwipeLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class ClubRankFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, SwipeLoadLayout.OnLoadMoreListener {
    /**
     * These values are passed to the activity, the listener and the member screen as the rank
     * type; type starts as weekly, which matches the weekly chart title set in onCreateView.
     */
    private final int RANK_TYPE_WEEK = 2;
    private final int RANK_TYPE_MONTH = 3;
    private int type = RANK_TYPE_WEEK;
    private SwipeLoadLayout swipeLayout;
    private ClubRankRecyclerAdapter adapter;
    private TextView tv_club_total_distance;
    private TextView tv_club_total_calorie;
    private TextView tv_club_total_step;
    private RankingBarChart chart;
    private TextView chartName;
    private OnRankSectionChangedListener mListener;
    private ClubRankRecyclerAdapter.MyItemClickListener itemClickListener;
    /**
     * Called with RANK_TYPE_WEEK or RANK_TYPE_MONTH after the toggle changes; the fragment does
     * not request new data itself at that point.
     */
    public interface OnRankSectionChangedListener {
        void RankSectionChanged(int type);
    }

    public ClubRankFragment() {
        setPageName(ClubRankFragment.class.getSimpleName());
        // Required empty public constructor
    }

    /**
     * Creates the adapter lazily so that stopRefresh and refreshList can run before onCreateView,
     * and so that the header, the click listener and the data all land on one instance.
     */
    private ClubRankRecyclerAdapter getClubRankRecyclerAdapter() {
        if (adapter == null) {
            adapter = new ClubRankRecyclerAdapter();
        }
        return adapter;
    }

    public void setOnRankSectionChangedListener(OnRankSectionChangedListener listener){
        mListener = listener;
    }

    /**
     * Empty strings and calls made before the header exists are ignored, so the text already shown
     * stays in place; the two setters below follow the same rule.
     */
    public void setClubTotalDistance(String totalDistance){
        if(!TextUtils.isEmpty(totalDistance)&&tv_club_total_distance!=null){
            tv_club_total_distance.setText(totalDistance);
        }
    }

    public void setClubTotalCalorie(String totalCalorie){
        if(!TextUtils.isEmpty(totalCalorie)&&tv_club_total_calorie!=null){
            tv_club_total_calorie.setText(totalCalorie);
        }
    }

    public void setClubTotalStep(String totalStep){
        if(!TextUtils.isEmpty(totalStep)&&tv_club_total_step!=null){
            tv_club_total_step.setText(totalStep);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_club_detail_viewpager_rank, null);
        swipeLayout = (SwipeLoadLayout) view.findViewById(R.id.swipe_container);
        // Only load-more is wired here; no refresh listener is set on this layout.
        swipeLayout.setOnLoadMoreListener(this);

        RecyclerView rv_club_rank = (RecyclerView) view.findViewById(R.id.swipe_target);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rv_club_rank.setLayoutManager(linearLayoutManager);
        rv_club_rank.setHasFixedSize(true);
        rv_club_rank.addItemDecoration(new SpacesItemDecoration(2));
        rv_club_rank.setLayoutAnimation(LayoutAnimationUtils.getModalInAnimationController());

        //set header
        View headerView = inflater.inflate(R.layout.listview_club_detail_rank_header_item, null);
        chart = (RankingBarChart) headerView.findViewById(R.id.chart);
        chartName = (TextView) headerView.findViewById(R.id.chart_name);

        String sChartName;
        // Only Chinese gets the "week" prefix at creation; onCheckedChanged later adds the week or
        // month prefix in every language.
        if(BelsazoUtil.phoneLanguageIsChinese()) {
            sChartName = getResources().getString(R.string.activity_club_detail_rank_week)
                    + getResources().getString(R.string.rank_chart_name);
        }else{
            sChartName = getResources().getString(R.string.rank_chart_name);
        }
        chartName.setText(sChartName);
        RadioGroup rg_rank_section = (RadioGroup) headerView.findViewById(R.id.rg_rank_section);
        rg_rank_section.setOnCheckedChangeListener(this);
        tv_club_total_distance = (TextView) headerView.findViewById(R.id.tv_club_total_distance);
        tv_club_total_calorie = (TextView) headerView.findViewById(R.id.tv_club_total_calorie);
        tv_club_total_step = (TextView) headerView.findViewById(R.id.tv_club_total_step);

        // The header takes adapter position 0, so every ranking row is shifted down by one.
        getClubRankRecyclerAdapter().setHeaderView(headerView);
        itemClickListener = new ClubRankRecyclerAdapter.MyItemClickListener() {

            @Override
            public void onItemClick(View v, int postion) {
                // Position 0 is the header and does nothing; for example, tapping position 3 opens
                // the member at list index 2.
                if (postion != 0) {
                    ClubRank clubranks = getClubRankRecyclerAdapter().getClubRankList().get(postion - 1);
                    startClubMemberInfoActivity(clubranks);
                }
            }
        };

        getClubRankRecyclerAdapter().setOnItemClickListener(itemClickListener);
        // The adapter is attached before the first page is requested below, so a reply that
        // arrives early still has a list to fill.
        rv_club_rank.setAdapter(getClubRankRecyclerAdapter());

        //get data
        if(getParentActivity()!=null) {
            ((ClubDetailActivity) getParentActivity()).startRefreshClubRankFragmentList(getChartType());
        }
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Sends the current rank type and the tapped member, serialised to a JSON string, under the
     * keys isFromClubRank, type and clubRank.
     */
    private void startClubMemberInfoActivity(ClubRank clubrank) {
        Intent intent = new Intent();
        intent.putExtra("isFromClubRank", true);
        intent.putExtra("type", getChartType());
        intent.putExtra("clubRank", JsonHelper.createJsonString(clubrank));
        intent.setClass(getParentActivity(), ClubMemberInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Updates type and the chart title, then notifies mListener; any other checked id leaves
     * everything unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch(checkedId){
            case R.id.radio_week:
                type = RANK_TYPE_WEEK;
                String sChartName = getResources().getString(R.string.activity_club_detail_rank_week)
                        + getResources().getString(R.string.rank_chart_name);
                chartName.setText(sChartName);
                if(mListener!=null){
                    mListener.RankSectionChanged(type);
                }
                break;
            case R.id.radio_month:
                type = RANK_TYPE_MONTH;
                sChartName =  getResources().getString(R.string.activity_club_detail_rank_month)
                        + getResources().getString(R.string.rank_chart_name);
                chartName.setText(sChartName);
                if(mListener!=null){
                    mListener.RankSectionChanged(type);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Skipped when the header is not built or the fragment is detached, since getResources needs
     * an attached context. The type argument only selects the bar style and does not change the
     * fragment's own type field. Colours are ARGB ints, sizes are read as pixel dimensions and
     * cast to int, and invalidate makes the chart redraw with the new settings.
     */
    public void setChartData(double[] datas, int type){

        if(chart!=null&&getActivity()!=null) {
            chart.setBarColor(0xFFFF8B22);
            chart.setTextColor(0xFF72707E);
            chart.setXUnit(getResources().getString(R.string.day));//x轴长度单位
            chart.setYUnit(getResources().getString(R.string.kilometer));//y轴长度单位

            int textSize = (int) getResources().getDimension(R.dimen.text_size_chart);//设置绘画字体大小
            int textHSpace = (int) getResources().getDimension(R.dimen.rank_chart_text_h_space);//轴线文字水平间距
            int textVSpace = (int) getResources().getDimension(R.dimen.rank_chart_text_v_space);//轴线文字垂直间距
            int chartHSpace = (int) getResources().getDimension(R.dimen.rank_chart_chart_h_space);//图表水平间距
            int chartVSpace = (int) getResources().getDimension(R.dimen.rank_chart_chart_v_space);//图表垂直间距
            chart.setTextHSpace(textHSpace);
            chart.setTextVSpace(textVSpace);
            chart.setChartHSpace(chartHSpace);
            chart.setChartVSpace(chartVSpace);

            chart.setTextSize(textSize);
            chart.setArrayData(datas);
            chart.setBarType(type);
            chart.invalidate();
        }
    }

    public int getChartType(){
        return type;
    }

    /**
     * Here type is a page kind, not the rank type: a value above 1 means a load-more page, and 1
     * or less means a first page or refresh. A load-more page with items is appended, so 10 new
     * rows after 20 give 30, while an empty one shows the nothing-more state. A first page
     * replaces the list and turns load-more on only when it has items.
     */
    public void stopRefresh(List<ClubRank> list, int type){
            if (type > 1) {//load more
                if (list != null && list.size() > 0) {
                    if (swipeLayout != null) {
                        swipeLayout.setLoadingMore(false);
                    }
                    // Appends to the adapter's own list in place, then passes that list back to
                    // setClubRankList so the adapter takes up the new rows.
                    List<ClubRank> clubRankList = getClubRankRecyclerAdapter().getClubRankList();
                    clubRankList.addAll(list);
                    refreshList(clubRankList);
                } else {
                    if (swipeLayout != null) {
                        swipeLayout.setLoadingNothing();
                    }
                }

            } else {//get first page or refresh complete
                if (list != null && list.size() > 0) {

                    if (swipeLayout != null) {
                        swipeLayout. setLoadMoreEnabled(true);
                    }

                } else {
                    if (swipeLayout != null) {
                        swipeLayout.setLoadMoreEnabled(false);
                        swipeLayout.setLoadingNothing();
                    }
                    // An empty or null first page becomes a fresh empty list, so the old rows are
                    // cleared instead of being kept.
                    list = new ArrayList<ClubRank>();

                }
                refreshList(list);

            }

    }

    /**
     * Only the footer's error state is set; the list contents are left as they were.
     */
    public void stopRefreshWithError() {
        if (swipeLayout != null) {
            swipeLayout.setLoadingError();
        }
    }

    private void refreshList(List<ClubRank> list) {
        getClubRankRecyclerAdapter().setClubRankList(list);
    }

    /**
     * Requests the next page for the rank type selected at that moment; nothing is requested while
     * the fragment has no parent activity.
     */
    @Override
    public void onLoadMore() {
        if (getParentActivity()!=null) {
            ((ClubDetailActivity) getParentActivity()).nextRefreshClubRankFragmentList(getChartType());
        }
    }
}
