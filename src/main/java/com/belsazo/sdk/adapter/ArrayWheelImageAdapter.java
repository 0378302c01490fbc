/*
 * Wheel adapter whose entries are drawable resource ids instead of text. It supplies no item text,
 * and it decorates each row's TextView from the base class with the drawable at that row's index,
 * placed on the left side.
 */
package com.belsazo.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class ArrayWheelImageAdapter extends AbstractWheelTextAdapter {
    
    // items
    private int items[];

    /**
     * Constructor
     * @param context the current context
     * @param items the items
     */
    public ArrayWheelImageAdapter(Context context, int items[]) {
        super(context);
        this.items = items;
    }
    
    @Override
    public CharSequence getItemText(int index) {
       
        // No text is returned for any index, so a row's visible content comes from the drawable
        // attached in getTextView.
        return null;
    }

    @Override
    protected TextView getTextView(int index, View convertView,int current) {
    	TextView txtView = super.getTextView(index, convertView,current);
    	// A null view, or an index outside the array, leaves the view as the base class built it.
    	if ((txtView != null) && (index >= 0) && (index < items.length)) {
            // The zeros mean no drawable on the top, right and bottom sides.
            txtView.setCompoundDrawablesWithIntrinsicBounds(items[index], 0, 0, 0);
        }
    	return txtView;
    }
    
    @Override
    public int getItemsCount() {
        return items.length;
    }
    
    @Override
    public int getCurrentItem() {
    	return super.getCurrentItem();
    }
    
    @Override
    public void setCurrentItem(int index) {
    	super.setCurrentItem(index);
    }
}
