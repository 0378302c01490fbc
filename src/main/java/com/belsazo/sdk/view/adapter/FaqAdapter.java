/*
 * Shows FAQ entries as collapsible rows. The title is always visible, and tapping it toggles the
 * answer text and turns the indicator image between 0 and 90 degrees. Expansion lives only in the
 * row's views, not per entry, so every bind starts the row collapsed.
 */
package com.belsazo.sdk.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.view.bean.FaqEntity;

import java.util.List;

public class FaqAdapter extends BaseAdapter {
	
	private List<FaqEntity> mFaqs;

    private Activity mActivity;

	public FaqAdapter(Activity context, List<FaqEntity> data) {
		super();
		this.mActivity = context;
		this.mFaqs = data;
	}

	@Override
	public int getCount() {
		return mFaqs != null ? mFaqs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the FaqEntity itself, or null when no list was given.
		return mFaqs != null ? mFaqs.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public TextView tv_faq_title;
		public TextView tv_faq_content;
        public ImageView img_indicator;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView =  LayoutInflater.from(mActivity).inflate(R.layout.listview_faq_item, null);
			holder = new ViewHolder();
            holder.img_indicator = (ImageView) convertView.findViewById(R.id.img_indicator);
			holder.tv_faq_title = (TextView) convertView.findViewById(R.id.tv_faq_title);
			holder.tv_faq_content= (TextView) convertView.findViewById(R.id.tv_faq_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FaqEntity faq = mFaqs.get(position);
        holder.tv_faq_title.setText(faq.faqTitle);
        // Collapsing the row and resetting the rotation here clears whatever state a recycled view
        // had when it scrolled out, so the toggle below always starts from collapsed.
        holder.tv_faq_content.setVisibility(View.GONE);
        holder.img_indicator.setRotation(0);

        // Every row gets its own click listener and content text here, so a reused view never
        // keeps the listener and text from its previous row.
        final ViewHolder clickHolder = holder;
        holder.tv_faq_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The content's visibility is the only record of expansion. GONE means collapsed,
                // so the tap expands the row and rotates the indicator to 90; otherwise it
                // collapses the row and rotates back to 0.
                if (clickHolder.tv_faq_content.getVisibility() == View.GONE) {
                    clickHolder.tv_faq_content.setVisibility(View.VISIBLE);
                    clickHolder.img_indicator.setRotation(90);
                } else {
                    clickHolder.tv_faq_content.setVisibility(View.GONE);
                    clickHolder.img_indicator.setRotation(0);
                }
            }
        });
        holder.tv_faq_content.setText(faq.faqContent);
		
		
		return convertView;
	}

}
