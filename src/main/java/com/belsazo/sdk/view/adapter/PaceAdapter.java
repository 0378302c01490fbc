/*
 * Binds a list of pace entries to list rows, each showing a distance with a kilometre suffix, a
 * run time, a pace and a signed deviation. setList replaces the backing list and refreshes,
 * getCount reads its size, and getView fills rows through a ViewHolder that createConvertView
 * stores in each inflated view's tag. Time values are divided by 1000 before formatting, and rows
 * alternate between two background colours by position.
 */
package com.belsazo.sdk.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.common.FormatUtil;
import com.belsazo.sdk.view.bean.RunPaceListItemInfo;

import java.util.List;

public class PaceAdapter extends BaseAdapter{
    private List<RunPaceListItemInfo> listDatas;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * When a different list instance is passed, the old list is cleared in place before being
     * dropped, so any other holder of that old list sees it emptied. Passing the same instance
     * keeps its contents and only refreshes. A null list is accepted and makes getCount return 0.
     */
    public void setList(List<RunPaceListItemInfo> list) {
        if (listDatas != null && list != listDatas) {
            listDatas.clear();
        }
        listDatas = list;
        notifyDataSetChanged();
    }

    public PaceAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public List<RunPaceListItemInfo> getList() {
        return listDatas;
    }

    @Override
    public int getCount() {
        // Null and empty lists both give 0; otherwise the list size is the row count.
        return getList() == null || getList().size() == 0 ? 0 : getList().size();
    }

    @Override
    public long getItemId(int position) {
        // Rows carry no id or item object; getView reads the entry straight from the list by
        // position.
        return 0;
    }

    private final class ViewHolder{
        public View root;
        public TextView textDistance;
        public TextView textTime;
        public TextView textPace;
        public TextView textDeviation;
    }

    /**
     * The holder is attached as the view's tag so getView can reuse a recycled row's child views
     * without looking them up again.
     */
    private View createConvertView(){
        View convertView;
        convertView = mInflater.inflate(R.layout.listview_run_record_pace_analyse_item,null);
        ViewHolder holder = new ViewHolder();
        holder.root = convertView.findViewById(R.id.root);
        holder.textDistance = (TextView)convertView.findViewById(R.id.tv_pace_stage);
        holder.textTime = (TextView)convertView.findViewById(R.id.tv_pace_time_consume);
        holder.textPace = (TextView)convertView.findViewById(R.id.tv_average_time_consume);
        holder.textDeviation = (TextView)convertView.findViewById(R.id.tv_pace_deviation);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null entry returns a row with empty text.
        RunPaceListItemInfo data = getList().get(position);

        if(convertView == null){
            convertView = createConvertView();
        }
        if(data == null){
            ViewHolder emptyHolder = (ViewHolder)convertView.getTag();
            emptyHolder.textDistance.setText("");
            emptyHolder.textTime.setText("");
            emptyHolder.textPace.setText("");
            emptyHolder.textDeviation.setText("");
            return convertView;
        }


        ViewHolder holder = (ViewHolder)convertView.getTag();
        // Both branches set a colour, so a recycled row never keeps the stripe of its earlier
        // position; even positions use the primary colour and odd ones the black background.
        if(position%2 == 0){
            holder.root.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        }else{
            holder.root.setBackgroundColor(ContextCompat.getColor(mContext, R.color.belsazo_bg_black));
        }
        // The distance value and the localized kilometre string are joined with no space between
        // them.
        holder.textDistance.setText(String.format("%s%s",data.getDistance(),holder.textDistance.getResources().getString(R.string.kilometer)));
        // Integer division drops the remainder before formatting, e.g. 61500 becomes 61.
        holder.textTime.setText(FormatUtil.formatRunTime(data.getTime()/1000));

        holder.textPace.setText(FormatUtil.formatTimeQuotesStyle(data.getDuration()/1000));
        // The deviation string comes from the divided value, while the sign test below and the
        // colour choice use the raw value.
        String sDeviation = FormatUtil.formatTimeQuotesStyle(data.getDeviation()/1000);
        //如果差值大于0则加正号+
        if(data.getDeviation() > 0){
            sDeviation = "+" + sDeviation;
        }

        //如果是第一项，则差值一项显示空
        if(position == 0){
            sDeviation = "";
        }
        holder.textDeviation.setText(sDeviation);
        //如果差值小于0，则用醒目颜色显示，否则使用普通颜色显示
        holder.textDeviation.setTextColor(ContextCompat.getColor(mContext,data.getDeviation() < 0 ? R.color.orange_text : R.color.white_text));
        return convertView;
    }
}
