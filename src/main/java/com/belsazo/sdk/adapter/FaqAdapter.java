/*
 * Shows FaqEntity items as collapsible question-and-answer rows. Tapping a title toggles the
 * answer's visibility and rotates the indicator image between 0 and 90 degrees. Rows are recycled
 * through a ViewHolder kept as the view's tag. Each bind resets the row to collapsed and installs
 * a new title listener bound to that row's holder.
 */
package com.belsazo.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.bean.FaqEntity;

import java.util.List;

/**
 * FAQ Adapter
 * 
 * 
 */
public class FaqAdapter extends BaseAdapter {
    private Activity mActivity;
    private List<FaqEntity> mFaqs;

    public FaqAdapter(Activity activity, List<FaqEntity> data) {
        mActivity = activity;
        mFaqs = data;
    }

    @Override
    public int getCount() {
        return mFaqs != null ? mFaqs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mFaqs != null ? mFaqs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.listitem_faq,
                    null);
            holder = new ViewHolder();
            holder.img_indicator = (ImageView) convertView.findViewById(R.id.img_indicator);
            holder.tv_faq_title = (TextView) convertView.findViewById(R.id.tv_faq_title);
            holder.tv_faq_content = (TextView) convertView.findViewById(R.id.tv_faq_content);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FaqEntity item = mFaqs.get(position);
        holder.tv_faq_title.setText(item.faqTitle);
        // Collapse before reuse: a recycled view may still be expanded from the item it showed
        // before, and without this reset the new item would appear open.
        holder.tv_faq_content.setVisibility(View.GONE);
        holder.img_indicator.setRotation(0f);
        // The anonymous listener can only capture a final local, so the holder is copied into one.
        final ViewHolder holder1 = holder;
        // setOnClickListener replaces the previous listener, so each bind leaves exactly one
        // listener on the title, tied to the current holder.
        holder.tv_faq_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Expanded state lives only in view visibility, which getView closes on every
                // bind.
                if (holder1.tv_faq_content.getVisibility() == View.GONE) {
                    holder1.tv_faq_content.setVisibility(View.VISIBLE);
                    holder1.img_indicator.setRotation(90f);
                } else {
                    holder1.tv_faq_content.setVisibility(View.GONE);
                    holder1.img_indicator.setRotation(0f);
                }

            }
        });
        // The answer text is set even while it is hidden, so expanding shows it at once without
        // another bind.
        holder.tv_faq_content.setText(item.faqContent);

        return convertView;
    }

    public class ViewHolder {
        public ImageView img_indicator;
        public TextView tv_faq_title;
        public TextView tv_faq_content;
    }

}
