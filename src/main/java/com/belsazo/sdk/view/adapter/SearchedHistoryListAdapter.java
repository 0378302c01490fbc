/*
 * Lists saved search texts, showing only the ten newest of a list kept in oldest-first order.
 * getCount caps the row count at ten, and getView shifts each position toward the end of the list.
 * Tapping a text or its delete icon calls back into the context cast to SearchMusicActivity, so
 * the adapter only works inside that activity.
 */
package com.belsazo.sdk.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.model.database.SearchHistory;
import com.belsazo.sdk.view.activity.SearchMusicActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchedHistoryListAdapter extends BaseAdapter {
    private List<SearchHistory> SearchedList;
    private LayoutInflater inflater;
    private Context mContext;
    private class ViewHolder {
        public TextView searched_text;
        public ImageView im_delete_history;
    }


    /**
     * Keeps the caller's list reference as given; setKeyWordList may later clear it in place.
     */
    public SearchedHistoryListAdapter(Context context, List<SearchHistory> keyWordList) {
        this.mContext = context;
        this.SearchedList = keyWordList;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        if (getKeyWordList()==null||getKeyWordList().size()==0){
            return 0;
        }else {
            //只显示最新的10条
            return (SearchedList.size()<10)?SearchedList.size():10;
        }
    }

    @Override
    public Object getItem(int position) {
        return SearchedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private LayoutInflater getLayoutInflater() {
        return inflater;
    }

    /**
     * Creates and stores an empty list when none is set, so count and bind never read a null list.
     */
    public List<SearchHistory> getKeyWordList() {
        if (SearchedList == null) {
            SearchedList = new ArrayList<>();
        }
        return SearchedList;
    }

    /**
     * A different list instance clears the old list in place before replacement; the same instance
     * only refreshes.
     */
    public void setKeyWordList(List<SearchHistory> keyWordList) {
        if (SearchedList != null && keyWordList != SearchedList) {
            SearchedList.clear();
        }
        SearchedList = keyWordList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            if (getLayoutInflater() == null)
                return null;
            // Inflating against the parent without attaching applies the item layout's parameters
            // from its XML.
            convertView = getLayoutInflater().inflate(R.layout.activity_searched_lv_item, parent, false);
            ViewHolder holder=new ViewHolder();
            holder.searched_text= (TextView) convertView.findViewById(R.id.searched_text);
            holder.im_delete_history= (ImageView) convertView.findViewById(R.id.im_delete_history);
            convertView.setTag(holder);
        }
        ViewHolder viewHolder= (ViewHolder) convertView.getTag();

        //数据按时间从旧到新排列,而最新的搜索内容会放在最后面,因此只显示最后面的几条数据,
        int item_position=position;
        // With 13 entries the count is 10, and positions 0 to 9 map to indices 3 to 12, so the
        // last row shows the newest entry at index 12.
        if(SearchedList.size()>10){
            item_position+=(SearchedList.size()-10);
        }

        final String info = getKeyWordList().get(item_position).getSearchText();
        viewHolder.searched_text.setText(info);
        // The listener is replaced on each bind and captures this row's text, so a recycled row
        // searches for what it now shows.
        viewHolder.searched_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SearchMusicActivity)mContext).clickKeyWord(info);
            }
        });

        // The shifted index is copied to a final local for the listener; the entry is looked up
        // again at click time, not captured at bind time.
        final int finalItem_position = item_position;
        viewHolder.im_delete_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SearchMusicActivity)mContext).removeHistory(getKeyWordList().get(finalItem_position));
            }
        });

        return convertView;
    }

}
