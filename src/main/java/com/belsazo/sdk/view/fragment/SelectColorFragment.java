/*
 * Lets the user pick one of eight colours on a horizontal wheel and sends the choice to the host
 * PairShineActivity. The three arrays are parallel by wheel position: array_color feeds the wheel
 * items, array_color_shine the block image and array_line the glow image. A finished scroll, or a
 * click on an item, updates both images and calls playCommand(1, index); the last item shows a
 * random glow instead. Clicks made while a scroll is under way only move the wheel. The host
 * activity must be a PairShineActivity, because both listeners cast to it.
 */
package com.belsazo.sdk.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.view.activity.PairShineActivity;
import com.belsazo.sdk.view.adapter.ShineImageAdapter;
import com.belsazo.sdk.view.widget.spinnerwheel.AbstractWheel;
import com.belsazo.sdk.view.widget.spinnerwheel.OnWheelClickedListener;
import com.belsazo.sdk.view.widget.spinnerwheel.OnWheelScrollListener;
import com.belsazo.sdk.view.widget.spinnerwheel.WheelHorizontalView;

public class SelectColorFragment extends BaseFragment {
    /** Context */
    private Context context;
    /** Module View */
    private ImageView img_shine;
    private ImageView img_block_shine;
    private WheelHorizontalView wheel_color_type;
    /** Animator */
    private Animation anim_shine;
    /** Command Index */
    private int cmdIndex;
    private int preIndex;
    /** Swipe state */
    private boolean onClickAble = true;
    /**
     * Wheel item images; index i here, in array_color_shine and in array_line all mean the same
     * colour, so the three arrays must keep the same length and order.
     */
    private final int[] array_color = {R.drawable.activity_pair_shine_block_red,
            R.drawable.activity_pair_shine_block_orange, R.drawable.activity_pair_shine_block_yellow,
            R.drawable.activity_pair_shine_block_green, R.drawable.activity_pair_shine_block_cyan,
            R.drawable.activity_pair_shine_block_blue, R.drawable.activity_pair_shine_block_purple,
            R.drawable.activity_pair_shine_block_white};
    private final int[] array_color_shine = {R.drawable.activity_pair_shine_block_red_shine, R.drawable.activity_pair_shine_block_orange_shine,
            R.drawable.activity_pair_shine_block_yellow_shine, R.drawable.activity_pair_shine_block_green_shine, R.drawable.activity_pair_shine_block_cyan_shine,
            R.drawable.activity_pair_shine_block_blue_shine, R.drawable.activity_pair_shine_block_purple_shine, R.drawable.activity_pair_shine_block_white_shine};
    
    private final int[] array_line = {R.drawable.activity_pair_shine_light_red, R.drawable.activity_pair_shine_light_orange,
            R.drawable.activity_pair_shine_light_yellow, R.drawable.activity_pair_shine_light_green,
            R.drawable.activity_pair_shine_light_cyan, R.drawable.activity_pair_shine_light_blue,
            R.drawable.activity_pair_shine_light_purple, R.drawable.activity_pair_shine_light_white};
    
    private OnWheelScrollListener onWheelScrollListener;
    private OnWheelClickedListener onWheelClickedListener;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_select_color, null);
        initViews(view);
        return view;
    }
    
    private void initViews(View view) {
        anim_shine = AnimationUtils.loadAnimation(context, R.anim.image_shine);
        
        img_shine = (ImageView) view.findViewById(R.id.img_shine);
        img_block_shine = (ImageView) view.findViewById(R.id.img_block_shine);
        wheel_color_type = (WheelHorizontalView) view.findViewById(R.id.wheel_color_type);
        
        ShineImageAdapter adapter = new ShineImageAdapter(getActivity(), array_color);
        wheel_color_type.setViewAdapter(adapter);
        
        // 8 / 2 = 4, so the wheel starts on the fifth colour (cyan), and both images are set to
        // match it before any scroll.
        int iSelect = array_line.length / 2;
        wheel_color_type.setCurrentItem(iSelect);
        cmdIndex = iSelect;
        
        img_block_shine.setImageResource(array_color_shine[iSelect]);
        img_shine.setImageResource(array_line[iSelect]);
        
        onWheelScrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                // Stays false for the whole scroll so onItemClicked skips its image update and
                // command; it is set back only when a finished scroll lands on an index in range.
                onClickAble = false;
            }
            
            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                if (wheel.getCurrentItem() >= 0 && wheel.getCurrentItem() < array_line.length) {
                    int color = array_line[wheel.getCurrentItem()];
                    if (wheel.getCurrentItem() == array_line.length - 1) {
                        // Math.random() * 8 is in [0, 8), so the cast gives 0 to 7 and the glow is
                        // any of the eight colours, white included, while the block image still
                        // shows the last item.
                        color = array_line[((int) (Math.random() * array_line.length)) % array_line.length];
                    }
                    
                    img_shine.setImageResource(color);
                    img_block_shine.setImageResource(array_color_shine[wheel.getCurrentItem()]);
                    
                    if (getActivity() != null) {
                        ((PairShineActivity) getActivity()).playCommand(1, wheel.getCurrentItem() % array_line.length);
                    }
                    onClickAble = true;
                }
            }
            
            @Override
            public void onScrollingValueChanged(AbstractWheel wheel) {
            }
        };
        wheel_color_type.addScrollingListener(onWheelScrollListener);
        
        onWheelClickedListener = new OnWheelClickedListener() {
            @Override
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {
                // A click on another item first scrolls the wheel to it; if no scroll was under
                // way, the images and command below are updated at once.
                if (itemIndex != wheel_color_type.getCurrentItem()) {
                    wheel_color_type.setCurrentItem(itemIndex, true);
                }
                if (onClickAble) {
                    // An out-of-range index falls back to the first colour rather than reading
                    // past the arrays.
                    if (itemIndex >= array_line.length || itemIndex < 0) {
                        itemIndex = 0;
                    }
                    int color = array_line[itemIndex];
                    if (itemIndex == array_line.length - 1) {
                        color = array_line[((int) (Math.random() * array_line.length)) % array_line.length];
                    }
                    
                    img_shine.setImageResource(color);
                    img_block_shine.setImageResource(array_color_shine[itemIndex]);
                    
                    if (getActivity() != null) {
                        ((PairShineActivity) getActivity()).playCommand(1, itemIndex % array_line.length);
                    }
                }
            }
        };
        wheel_color_type.addClickingListener(onWheelClickedListener);
        
        // Both images start the same Animation object.
        img_shine.startAnimation(anim_shine);
        img_block_shine.startAnimation(anim_shine);
    }
    
}
