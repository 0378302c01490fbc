/*
 * Shows the stored runs as a list split into month sections, with a footer that gives the number
 * of runs. On creation the views are built first, the runs are loaded from the database held by
 * myconfig, header entries are inserted into the same list, and then the adapter and the
 * empty-state and footer views are refreshed. Tapping a run opens an outdoor or indoor detail
 * screen with request code 20, and an OK result from either screen reloads the list. Header
 * entries are told apart from runs by a uid of -1, which both the click handler and the adapter
 * depend on.
 */
package com.belsazo.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsazo.sdk.base.RunLogInfo;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RunLogActivity extends BaseActivity {
	private TextView nolog;
	/**
	 * Holds runs and month headers mixed in display order, and the adapter reads it directly.
	 */
	private List<RunLogInfo> mRunLogList;
	private ListView mListView;
	private MyAdapter mAdapter;
	private View layoutFoot;
	private TextView textSummary;
	/**
	 * Holds the number of runs before headers are inserted, so the footer count excludes headers.
	 */
	private int iTotalItems = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_main);
		setPageName("RunLogActivity");
		init();
	}

	/**
	 * Once the list is null, getCount returns 0 and getView returns null.
	 */
	private void releaseResource(){
		if(mRunLogList != null){
			mRunLogList.clear();
		}
		mRunLogList = null;
	}
	
	@Override
	protected void onDestroy() {
		releaseResource();
		super.onDestroy();
	}
	private void initViews(){

		mListView = (ListView) findViewById(R.id.listView);
		nolog = (TextView) findViewById(R.id.no_log);
        // The footer is added before setAdapter, which older ListView versions require.
        addListFoot();
    	mListView.setDividerHeight(4);
    	mListView.setDivider(getResources().getDrawable(R.drawable.music_list_item_separate_line));
		mAdapter = new MyAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int iIndex = position;
				// Tapping the footer gives a position equal to the list size, which this bounds
				// check ignores; header rows pass it and are skipped by their uid of -1.
				if (mRunLogList != null && iIndex >= 0 && iIndex < mRunLogList.size()){
					RunLogInfo info = mRunLogList.get(position);
					if (info.getUid() < 0) {
						return;
					}
					// Mode 1 opens the outdoor detail screen, and any other mode opens the indoor
					// one.
					if (info.getMode()==1) {
						gotoRunDetail(info);
					} else {
						gotoRunDetailIndoor(info);
					}
				}
			}
		});
	}
	
	private void addListFoot(){
        View footView = LayoutInflater.from(this).inflate(R.layout.list_foot, null);  
        layoutFoot = footView.findViewById(R.id.layout_foot);
        
        textSummary = (TextView) footView.findViewById(R.id.list_summary);
	    mListView.addFooterView(footView);
	}
	
	private void setListData(){
		setListLocalData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 20 matches the request code that both detail launchers use, so only their OK
		// results trigger a reload.
		if(requestCode == 20 && resultCode == RESULT_OK){
			setListData();
		}
	}
	
	/**
	 * The views must exist before setListData, because it notifies mAdapter and refresh reads
	 * nolog and layoutFoot. The final refresh still sets the empty state when the database is null
	 * and setListLocalData skipped its own refresh.
	 */
	private void init(){
		initViews();
		setListData();
        refresh();
	}
	
	/**
	 * Inserts a header before each run whose year or month differs from the run before it, so only
	 * consecutive runs share a section. For example, runs from March, March and February become
	 * header, March, March, header, February: five rows, while iTotalItems stays 3.
	 */
	private void addGroup(){
		if(mRunLogList != null){
	    	// The count is taken before any header is inserted.
	    	iTotalItems = mRunLogList.size();
	    	if(mRunLogList.size() > 0){
		    	int year = 0;
		    	int month = 0;
		    	Calendar calendar = Calendar.getInstance();
		    	for(int i = 0; i < mRunLogList.size(); i ++){
		    		RunLogInfo runLog = mRunLogList.get(i);
		    		if(runLog != null){
		    			Date curDate = new Date(runLog.getStartTime());
		    			calendar.setTime(curDate);
		    			if(calendar.get(Calendar.YEAR) != year || calendar.get(Calendar.MONTH) != month){
			    			year = calendar.get(Calendar.YEAR);
			    			month = calendar.get(Calendar.MONTH);
			    			RunLogInfo runLogGroup = new RunLogInfo();
			    			// The header copies the run's data so that its start time can supply
			    			// the month label, and the uid of -1 marks it as a header.
			    			runLogGroup.setRunLog(runLog);
			    			runLogGroup.setUid(-1);
			    			// Inserting at i shifts the current run to i+1, and the increment
			    			// steps past it. Because size() is re-read on each pass, the loop
			    			// still reaches the end of the list.
			    			mRunLogList.add(i, runLogGroup);
			    			i ++;
		    			}
		    		}
		    	}
	    	}
		}
	}
	
	private void refresh() {
        // getCount includes headers, but headers only exist when there is at least one run, so
        // zero means there are no runs.
        if(mAdapter.getCount()<=0){
			nolog.setVisibility(View.VISIBLE);
			layoutFoot.setVisibility(View.GONE);
        }else{
			nolog.setVisibility(View.GONE);
			String sListSummaryFormat = this.getResources().getString(R.string.list_summary);
			// The summary format receives the run count without the headers.
			String sListSummary = String.format(sListSummaryFormat, iTotalItems);
			textSummary.setText(sListSummary);
			layoutFoot.setVisibility(View.VISIBLE);
        }
	}
	
	private void gotoRunDetail(RunLogInfo info){
		if(info != null){
			Intent intent = new Intent(this,RunLogDetailActivity.class);
			Bundle bundle = new Bundle();
			// The detail screen gets the run's start time and uid.
			bundle.putLong("startTime", info.getStartTime());
			bundle.putInt("uid", info.getUid());
			
			intent.putExtras(bundle);
			startActivityForResult(intent, 20);
		}
	}
	
	private void gotoRunDetailIndoor(RunLogInfo info){
		if(info != null){
			Intent intent = new Intent(this,RunLogDetailIndoor.class);
			Bundle bundle = new Bundle();
			bundle.putLong("startTime", info.getStartTime());
			bundle.putInt("uid", info.getUid());
			
			intent.putExtras(bundle);
			startActivityForResult(intent, 20);
		}
	}
	
	private void setListLocalData() {
		// The old entries are dropped first, and the database's list then replaces the field
		// before headers are added and the adapter is notified.
		if(mRunLogList != null){
			mRunLogList.clear();
		}
		if(myconfig.getDatabase() != null){
			mRunLogList = myconfig.getDatabase().getAllRunLogs();
			addGroup();
			mAdapter.notifyDataSetChanged();
			refresh();
		}
	}
	
	private final class GroupViewHolder {
		public TextView startMonth;
	}
	
	private final class ViewHolder{
		public ImageView type;
		public TextView startDate;
		public TextView startTime;
		public TextView runTime;
		public TextView distance;
		public TextView calorie;
	}
	/**
	 * Builds each row from mRunLogList by position, and getView picks the header or run layout by
	 * uid.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override 
		public int getCount() {
			return mRunLogList == null ? 0 : mRunLogList.size();
		}

		@Override 
		public Object getItem(int position) {
			return null;
		}

		@Override 
		public long getItemId(int position) {
			return 0;
		}

		private View inflateNormalItem(RunLogInfo runLog, View convertView, ViewGroup parent){
			if(runLog != null){
				// group and normal rows share the list, so a fresh row view is always inflated
				convertView = null;
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.run_log_item, null);
					holder = new ViewHolder();
					holder.type = (ImageView) convertView.findViewById(R.id.run_type);
					holder.startDate = (TextView) convertView.findViewById(R.id.start_date);
					holder.startTime = (TextView) convertView.findViewById(R.id.start_time);
					holder.runTime = (TextView) convertView.findViewById(R.id.run_time);
					holder.distance = (TextView) convertView.findViewById(R.id.run_distance);
					holder.calorie = (TextView) convertView.findViewById(R.id.run_calorie);
					convertView.setTag(holder);
				} 
				
				int iconRes = (runLog.getMode() == 1 ? R.drawable.outdoor : R.drawable.indoor); 
				// LLL is the standalone month name in the default locale, and dd is the day.
				SimpleDateFormat formatterDate = new SimpleDateFormat ("LLL dd", Locale.getDefault());
				SimpleDateFormat formatterTime = new SimpleDateFormat ("HH:mm", Locale.getDefault());
				Date curDate = new Date(runLog.getStartTime());
				String sDate = formatterDate.format(curDate);
				String sTime = formatterTime.format(curDate);
				holder.type.setImageResource(iconRes);
				holder.startDate.setText(sDate);
				holder.startTime.setText(sTime);
				// The stored run time is divided by 1000, so 95000 becomes 95 before formatting.
				holder.runTime.setText( "" + util.formatTimeColonStyle(runLog.getRunTime()/1000));
				holder.distance.setText("" + util.formatDistance(runLog.getDistance()));
				holder.calorie.setText("" + runLog.getCalorie());
			}
			return convertView;
		}
		
		
		/**
		 * Works like inflateNormalItem, always inflating a fresh header view rather than reusing
		 * convertView.
		 */
		private View inflateGroupItem(RunLogInfo runLog, View convertView, ViewGroup parent){
			if(runLog != null){
				GroupViewHolder holder = null;
				convertView = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.run_log_group, null);
					holder = new GroupViewHolder();
					holder.startMonth = (TextView) convertView.findViewById(R.id.start_month);
					convertView.setTag(holder);
				} 
				
				// Labels the section with the year and the standalone month name of the first run
				// in it.
				SimpleDateFormat formatterMonth = new SimpleDateFormat ("yyyy LLL", Locale.getDefault());
				Date curDate = new Date(runLog.getStartTime());
				String sMonth = formatterMonth.format(curDate);
				
				holder.startMonth.setText(sMonth);
			}
			return convertView;
		}

		@Override 
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (mRunLogList == null) {
				return view;
			}else{
				RunLogInfo runLog = mRunLogList.get(position);
				// A null entry reuses whatever view the list passed in.
				if(runLog == null){
					view = convertView;
				}else{
					// Runs carry a uid of 0 or more, and headers carry -1.
					if(runLog.getUid() >= 0){
						view = inflateNormalItem(runLog, convertView, parent);
					}else{
						view = inflateGroupItem(runLog, convertView, parent);
					}
				}
			}
			return view;
		}
	}
}
