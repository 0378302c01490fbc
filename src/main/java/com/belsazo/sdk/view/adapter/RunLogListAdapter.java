/*
 * Shows run records grouped under month header rows in one list, where an entry with a negative
 * uid is a header. getView picks setMonthGroupInfo or setRunLogItemInfo, and each switches the
 * shared row layout between its month section and its record sections. Both setters hide the
 * divider first, and getView then decides the divider by looking at the next entry. Start times
 * are formatted with the default locale, as a year and month for headers and a full date and time
 * for records.
 */
package com.belsazo.sdk.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.bean.RunLogInfo;
import com.belsazo.sdk.common.FormatUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RunLogListAdapter extends BaseAdapter {
    private List<RunLogInfo> mData;
    private LayoutInflater mInflater;
    private Context mContext;

    public RunLogListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * A different list instance clears the old list in place before the reference is replaced; the
     * same instance only refreshes.
     */
    public void setList(List<RunLogInfo> list) {
        if (mData != null && list != mData) {
            mData.clear();
        }
        mData = list;
        notifyDataSetChanged();
    }

    public List<RunLogInfo> getList() {
        return mData;
    }

    @Override
    public int getCount() {
        // A null list yields no rows.
        return getList() == null ? 0 : getList().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null entry produces no view, and no view is inflated for it.
        RunLogInfo data = getList().get(position);
        if (data == null)
            return null;

        if (convertView == null) {
            convertView = createConvertView();
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        //把年月作为分组显示的标准
        if (data.getUid() < 0) {
            setMonthGroupInfo(holder, data);
        } else {
            setRunLogItemInfo(holder, data);
        }

        //如果下一项为月分组，则需要把分隔线显示出来
        if (position < getList().size() - 1) {
            if (getList().get(position + 1).getUid() < 0) {
                holder.divider.setVisibility(View.VISIBLE);
            }
        } else {//如果已在最后一项，则把分隔线隐藏掉（因为在各分组的最下面都会显示一个分隔线）
            holder.divider.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * One holder covers both row kinds; the setters toggle visibility between the month section
     * and the record sections.
     */
    private final class ViewHolder {
        //月分组item
        public View viewMonth;
        //运动记录列表item
        public View viewTime;
        public View viewData;
        public ImageView type;
        public FrameLayout divider;
        //运动记录
        public TextView startTime;
        public TextView distance;
        public TextView calorie;
        public TextView speed;
        //月分组 月份
        public TextView monthOfSummary;
        //月分组 里程
        public TextView distanceOfSummary;
    }

    private View createConvertView() {
        View convertView;
        convertView = mInflater.inflate(R.layout.listview_mine_history_record_item, null);
        ViewHolder holder = new ViewHolder();
        //月分组item
        holder.viewMonth = convertView.findViewById(R.id.layout_month);
        //运动记录列表item
        holder.viewTime = convertView.findViewById(R.id.layout_time);
        holder.viewData = convertView.findViewById(R.id.layout_data);
        holder.type = (ImageView) convertView.findViewById(R.id.img_run_record_environment);
        holder.divider = (FrameLayout) convertView.findViewById(R.id.item_divider);
        //运动记录
        holder.startTime = (TextView) convertView.findViewById(R.id.tv_run_record_date);
        holder.distance = (TextView) convertView.findViewById(R.id.tv_run_record_distance);
        holder.calorie = (TextView) convertView.findViewById(R.id.tv_run_record_calorie);
        holder.speed = (TextView) convertView.findViewById(R.id.tv_run_record_pace);
        //月分组 月份
        holder.monthOfSummary = (TextView) convertView.findViewById(R.id.tv_run_record_month);
        //月分组 里程
        holder.distanceOfSummary = (TextView) convertView.findViewById(R.id.tv_run_record_month_sum_distance);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Header rows show the entry's start time in a year/month pattern and its distance as the
     * month total, framed by a title string and the kilometre unit.
     */
    private void setMonthGroupInfo(ViewHolder holder, RunLogInfo data) {
        if (holder == null || data == null)
            return;

        holder.viewMonth.setVisibility(View.VISIBLE);
        holder.viewTime.setVisibility(View.GONE);
        holder.viewData.setVisibility(View.GONE);
        holder.divider.setVisibility(View.GONE);

        SimpleDateFormat formatterTime = new SimpleDateFormat("yyyy/MM", Locale.getDefault());
        Date curDate = new Date(data.getStartTime());
        String sTime = formatterTime.format(curDate);

        holder.monthOfSummary.setText(sTime);
        holder.distanceOfSummary.setText(String.format("%s %s %s",
                mContext.getResources().getString(R.string.fm_mine_run_record_progress_title_text),
                FormatUtil.formatDistance(data.getDistance()),mContext.getResources().getString(R.string.kilometer)));
    }

    /**
     * Record rows show a mode icon, a start time with an optional sync mark, the distance, the
     * calories and a speed computed from distance and run time.
     */
    private void setRunLogItemInfo(ViewHolder holder, RunLogInfo data) {
        holder.viewMonth.setVisibility(View.GONE);
        holder.viewTime.setVisibility(View.VISIBLE);
        holder.viewData.setVisibility(View.VISIBLE);
        holder.divider.setVisibility(View.GONE);

        int iImageID;
        //设置室内，室外图标
        if (data.getMode() == 1) {
            iImageID = R.drawable.ic_outdoor;
        }else {
            iImageID = R.drawable.ic_indoor;
        }

        SimpleDateFormat formatterTime = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        Date curDate = new Date(data.getStartTime());
        String sTime = formatterTime.format(curDate);

        holder.type.setImageResource(iImageID);
        holder.startTime.setText(sTime);

        //如果还没同步，则在日期前添加同步标记
        if (data.getUploaded() != 1) {
            // setCompoundDrawables draws using the drawable's bounds, so the bounds are set to its
            // minimum size first; any uploaded value other than 1 gets the mark.
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.fm_mine_history_record_sync_mark);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.startTime.setCompoundDrawables(drawable, null, null, null);
        } else {
            // Clearing the drawable keeps a recycled row from carrying a sync mark over from an
            // earlier entry.
            holder.startTime.setCompoundDrawables(null, null, null, null);
        }

        holder.distance.setText(FormatUtil.formatDistance(data.getDistance()));
        holder.calorie.setText(String.format(mContext.getString(R.string.fm_mine_history_calorie),data.getCalorie()));
        // Run time is divided by 1000 before being passed with the distance to the speed
        // formatter.
        holder.speed.setText(FormatUtil.formatSpeed(data.getDistance(), data.getRunTime() / 1000));
    }
}
