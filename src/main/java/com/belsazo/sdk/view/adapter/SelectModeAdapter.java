/*
 * Shows a fixed grid of five mode buttons, each position mapped to its own background drawable and
 * label string. A button's tag holds the position it is bound to, and clicks report that position
 * to the OnItemButtonClickListener given to the constructor.
 */
package com.belsazo.sdk.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belsazo.sdk.R;

public class SelectModeAdapter extends BaseAdapter {
    private Context context;
    private OnItemButtonClickListener mListener;

    /**
     * The listener may be null; button clicks are then ignored.
     */
    public SelectModeAdapter(Context context, OnItemButtonClickListener onItemButtonClickListener) {
        this.context = context;
        this.mListener = onItemButtonClickListener;
    }

    @Override
    public int getCount() {
        // The count is fixed and matches the five cases in getView's switch, so no position falls
        // outside them.
        return 5;
    }

    @Override
    public Object getItem(int position) {
        // Item and id are both just the position, since the cells have no backing data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent; the holder is tagged on the view so later binds skip the
            // lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_select_mode_gv_item, null);

            holder.btn = (Button) convertView.findViewById(R.id.btn_fragment_select_mode_gv_item);
            holder.tv = (TextView) convertView.findViewById(R.id.tv_fragment_select_mode_gv_item);
            // The click listener is attached only when the view is first inflated. It reads
            // the position from the button's tag, which is updated on every bind, so a recycled
            // view reports the position it is currently bound to.
            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null){
                        mListener.onItemButtonClicked((Integer) v.getTag());
                    }
                }
            });
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.btn.setTag(position);

        // Each case sets both the background and the label, so a recycled cell never keeps another
        // mode's image or text.
        switch (position) {
            case 0:
                holder.btn.setBackgroundResource(R.drawable.fragment_mode_select_xintiao);
                holder.tv.setText(context.getResources().getText(R.string.xintiao));
                break;
            case 1:
                holder.btn.setBackgroundResource(R.drawable.fragment_mode_select_huxi);
                holder.tv.setText(context.getResources().getText(R.string.huxi));
                break;
            case 2:
                holder.btn.setBackgroundResource(R.drawable.fragment_mode_select_huancai);
                holder.tv.setText(context.getResources().getText(R.string.huancai));
                break;
            case 3:
                holder.btn.setBackgroundResource(R.drawable.fragment_mode_select_xdld);
                holder.tv.setText(context.getResources().getText(R.string.xuandonglvdong));
                break;
            case 4:
                holder.btn.setBackgroundResource(R.drawable.fragment_mode_select_sqld);
                holder.tv.setText(context.getResources().getText(R.string.shuqinlvdong));
                break;
        }

        return convertView;
    }

    private final class ViewHolder {
        Button btn;
        TextView tv;
    }

    /**
     * Receives the position read from the clicked button's tag, in the range 0 to 4.
     */
    public interface OnItemButtonClickListener{
        void onItemButtonClicked(int position);
    }
}
