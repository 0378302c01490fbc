/*
 * Lets the user drag this layout sideways with a finger: each move shifts it by the horizontal
 * distance from the touch-down point, lifting the finger snaps it back, and a rightward drag of at
 * least SLIDE_THRESHOLD pixels notifies the slide listener.
 */
package com.belsazo.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.belsazo.sdk.R;

public class Slide extends RelativeLayout {

    public interface OnSlideListener {
        public void onSlide();
    }

    private float            downPosition;

    private OnSlideListener  slideListener;

    private static final int SLIDE_THRESHOLD = 260;

    public Slide(Context context) {
        super(context);
        init();
    }

    public Slide(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as root and attached, inflate returns this layout, so the touch listener sits
        // on the Slide itself.
        View slide = inflater.inflate(R.layout.slide, this);
        slide.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The start point and the move distance below both use screen coordinates.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downPosition = event.getRawX();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 回到初始位置
                    move(0);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float distanceX = event.getRawX() - downPosition;
                    move(distanceX);
                    // Fires on every move event past the threshold, so one long drag may call
                    // onSlide several times; the listener must be set before then because it is
                    // called without a null check.
                    if (distanceX >= SLIDE_THRESHOLD) {
                        slideListener.onSlide();
                    }
                }
                return false;
            }
        });
    }

    private void move(float distanceX) {
        setTranslationX(distanceX);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        slideListener = listener;
    }

}
