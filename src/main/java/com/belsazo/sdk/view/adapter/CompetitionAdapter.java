/*
 * Binds a list of Competition records into list rows. Each row shows a cover image, a title, a
 * registration badge, a phase label, a date or countdown line and a participant count. Callers
 * pass the list and a server timestamp together through setCompetitionList. That timestamp, not
 * the device clock, decides which of five phases a row is in and how many days remain. Covers are
 * read from a per-competition file under the photo path when it exists; otherwise they load from
 * the theme image URL, which is handed to the Fresco helper along with that same path. Row views
 * are recycled through a holder kept in the view tag.
 */
package com.belsazo.sdk.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belsazo.sdk.MixApp;
import com.belsazo.sdk.R;
import com.belsazo.sdk.common.FileUtils;
import com.belsazo.sdk.common.BelsazoUtil;
import com.belsazo.sdk.common.fresco.FrescoHelper;
import com.belsazo.sdk.view.bean.Competition;
import com.belsazo.sdk.view.widget.ViewUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CompetitionAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Competition> mListDatas;
    /**
     * Reference "now" in milliseconds, compared against each competition's sign-up and activity
     * times. It is replaced on every setCompetitionList call, so all rows are judged against the
     * same instant.
     */
    private long serverTime;

    public CompetitionAdapter(Context context) {
        super();
        // With a null context, both the context and the inflater stay null, and getView then
        // returns null for a fresh row instead of inflating one.
        if (context == null) {
            return;
        }
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    private LayoutInflater getLayoutInflater() {
        return mInflater;
    }

    @Override
    public int getCount() {
        if (mListDatas == null) {
            return 0;
        } else {
            return mListDatas.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    public void setCompetitionList(List<Competition> list, long serverTime) {
        this.serverTime = serverTime;
        mListDatas = list;
        notifyDataSetChanged();
    }

    /**
     * Lazily creates an empty list so callers never receive null, but the new list is kept without
     * notifying the adapter.
     */
    public List<Competition> getCompetitionList() {
        if (mListDatas == null) {
            mListDatas = new ArrayList<Competition>();
        }
        return mListDatas;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        VideoViewHolder holder = null;
        if (v == null) {
            if (getLayoutInflater() == null) {
                return v;
            }
            v = getLayoutInflater().inflate(R.layout.list_competition_item, parent, false);
            holder = new VideoViewHolder();
            holder.img_competition_cover = (SimpleDraweeView) v.findViewById(R.id.img_competition_cover);
            holder.tv_competition_title = (TextView) v.findViewById(R.id.tv_competition_title);
            holder.tv_competition_state = (TextView) v.findViewById(R.id.tv_competition_state);
            holder.tv_number = (TextView) v.findViewById(R.id.tv_number);
            holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
            holder.iv_sign_up_state = (ImageView) v.findViewById(R.id.iv_sign_up_state);

            // Sizing runs only when the row is first inflated; recycled rows keep the height
            // already set.
            ViewUtils.setViewHeightByRatio(holder.img_competition_cover, 2.34f, 288);
            v.setTag(holder);
        }

        holder = (VideoViewHolder) v.getTag();
        Competition competition = mListDatas.get(position);

        // The cache name joins the photo directory, the competition id and the "_event.jpg"
        // suffix, so each competition has one cover file that later binds check before going to
        // the network.
        String path = BelsazoUtil.getPhotoPath()+competition.getId() + "_event.jpg";
        if(FileUtils.isFileExist(path)){
            holder.img_competition_cover.setImageURI(Uri.fromFile(new File(path)));
        }else {
            if (competition != null && !TextUtils.isEmpty(competition.getThemeImage())) {
                holder.img_competition_cover.setImageURI(Uri.parse(competition.getThemeImage()));
                FrescoHelper.saveImage2Local(MixApp.getContext(), competition.getThemeImage(), path);
            }
        }

        holder.tv_competition_title.setText(competition.getThemeName());
        if (competition.isRegister()) {
            holder.iv_sign_up_state.setVisibility(View.VISIBLE);
        } else {
            holder.iv_sign_up_state.setVisibility(View.GONE);
        }
        String state;
        // Phases are tested in order with strict less-than, so a boundary instant belongs to the
        // later phase. For example, with sign-up beginning at 1000 and serverTime at 1000, the row
        // shows the sign-up-open label rather than the ready label. The first two phases show the
        // days left until sign-up ends; the other three show the activity start date.
        if (serverTime < competition.getSignUpBeginTime()) {
            //准备报名
            state = mContext.getResources().getString(R.string.activity_main_competitions_ready);
            holder.tv_time.setText(getSignUpEndTime(competition.getSignUpEndTime()));
        } else if (serverTime < competition.getSignUpEndTime()) {
            // 报名中
            state = mContext.getResources().getString(R.string.activity_main_competitions_registing);
            holder.tv_time.setText(getSignUpEndTime(competition.getSignUpEndTime()));
        } else if (serverTime < competition.getActivityBeginTime()) {
            // 已报名
            state = mContext.getResources().getString(R.string.activity_main_competitions_registed);
            holder.tv_time.setText(getActiveTime(competition.getActivityBeginTime()));
        } else if (serverTime < competition.getActivityEndTime()) {
            // 比赛中
            state = mContext.getResources().getString(R.string.activity_main_competitions_going);
            holder.tv_time.setText(getActiveTime(competition.getActivityBeginTime()));
        } else {
            // 已结束
            state = mContext.getResources().getString(R.string.activity_main_competitions_end);
            holder.tv_time.setText(getActiveTime(competition.getActivityBeginTime()));
        }
        holder.tv_competition_state.setText(state);
        // The shown count adds the activity's false number to the real registration count, so 30 +
        // 12 shows 42 against the maximum.
        int currentNumber = competition.getActivityFalseNumber() + competition.getRegisterCount();
        holder.tv_number.setText(getNumber(currentNumber, competition.getActivityMaxNumber()));
        return v;
    }

    private String getDate(long time) {
        // A new formatter is built on each call and gives a year/month/day date in the device's
        // default locale.
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        return dataFormat.format(time);
    }

    private long getDay(long time) {
        // Whole days from serverTime to the given time, truncated by integer division: 129,600,000
        // ms (1.5 days) ahead gives 1, and a time already passed gives zero or a negative count.
        return (time - serverTime) / 1000 / 60 / 60 / 24;
    }


    private String getNumber(int currentNumber, int TotalNumber) {
        return mContext.getResources().getString(R.string.activity_main_competitions_active_number, currentNumber, TotalNumber);
    }

    private String getActiveTime(long time) {
        return mContext.getResources().getString(R.string.activity_main_competitions_active_time, getDate(time));
    }

    private String getSignUpEndTime(long time) {
        return mContext.getResources().getString(R.string.activity_main_competitions_end_of_sign_up_time, getDay(time));
    }


    private class VideoViewHolder {
        public SimpleDraweeView img_competition_cover;
        public TextView tv_competition_title;
        public TextView tv_competition_state;
        public TextView tv_number;
        public TextView tv_time;
        public ImageView iv_sign_up_state;
    }

}
