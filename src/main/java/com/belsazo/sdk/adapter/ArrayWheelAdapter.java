package com.belsazo.sdk.adapter;

import android.content.Context;

/**
 * The simple Array wheel adapter
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    
    // items
    private T items[];

    /**
     * Constructor
     * @param context the current context
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);
        this.items = items;
    }
    
    @Override
    public CharSequence getItemText(int index) {
        // Out-of-range indexes yield null text instead of throwing.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            // Non-text items are shown via toString; a null element would throw here.
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // A null array passed to the constructor makes this throw.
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
