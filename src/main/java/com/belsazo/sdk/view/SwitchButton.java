/*
 * Draws a two-state switch that can be tapped or dragged: a thumb image slides over a background
 * image, with optional text or image labels. State lives in mState; refreshState maps it to the
 * background drawable, the thumb position and the label colors, but only once the background width
 * is known, which onLayout captures on the first layout. Dragging moves the thumb under the
 * finger, and lifting it or holding still for a second lets switchState decide the new state from
 * the drag distance. Changes made by the user call the click listener, while setState does not.
 */
package com.belsazo.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsazo.sdk.R;

import java.lang.ref.WeakReference;

/**
 * 
 * Project:BelsaZoSDK
 *
 * 开关效果
 */
public class SwitchButton extends FrameLayout {

    public interface OnSwitchClickListener {
        public void onClick();
    }

    /**
     * Label style codes read from XML index 7; 0 hides both label groups and is also what the
     * code-only constructor leaves in mStyle.
     */
    private final int               SWITCH_STYLE_NONE   = 0;
    private final int               SWITCH_STYLE_TEXT   = 1;
    private final int               SWITCH_STYLE_IMAGE  = 2;

    private TextView                mLeftText;

    private TextView                mRightText;

    private ImageView               mLeftImage;

    private ImageView               mRightImage;

    private View                    mTextGroup;

    private View                    mImageGroup;

    private ImageView               mSlideImage;

    private ImageView               mSwitch;

    private float                   downPosition;

    private float                   upPosition;

    /**
     * Widths in pixels of the background and the thumb; zero until layout, and while iBgWidth is
     * zero refreshState does nothing.
     */
    private int                     iBgWidth;

    private int                     iSlideWidth;

    /**
     * Posts the delayed decision after a drag stops; it is created with the view, so it uses the
     * looper of the constructing thread.
     */
    private MyHandler               myHandler           = new MyHandler(this);

    private boolean                 mState              = false;

    private Drawable                mLeftDrawable;

    private Drawable                mRightDrawable;

    private Drawable                mBackGroundLeft;

    private Drawable                mBackGroundRight;

    private Drawable                mSlideDrawable;

    private String                  sLeftText;

    private String                  sRightText;

    private int                     mStyle;

    private OnSwitchClickListener   switchClickListener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indices are positions in R.styleable.SwitchButton: 0 and 1 left and right text, 2 and 3
        // label images, 4 and 5 off and on backgrounds, 6 thumb, 7 label style.
        TypedArray array = getContext().obtainStyledAttributes(attrs,
                R.styleable.SwitchButton);
        sLeftText = array.getString(0);
        sRightText = array.getString(1);
        mLeftDrawable = array.getDrawable(2);
        mRightDrawable = array.getDrawable(3);
        mBackGroundLeft = array
                .getDrawable(4);
        mBackGroundRight = array
                .getDrawable(5);
        mSlideDrawable = array
                .getDrawable(6);
        mStyle = array.getInt(7,
                SWITCH_STYLE_NONE);
        array.recycle();
        init();
    }

    /**
     * Without attributes no drawables are set and mStyle stays 0, so the given texts are stored
     * but their group stays hidden until setSwitchStyle is called.
     */
    public SwitchButton(Context context, String leftText, String rightText) {
        super(context);
        sLeftText = leftText;
        sRightText = rightText;
        init();
    }

    /**
     * After this the handler ignores pending decision messages; nothing in this class clears the
     * flag again.
     */
    public void releaseResource() {
        myHandler.setDiscardMsgFlag(true);
    }

    public void setOnSwitchClickListener(OnSwitchClickListener listener) {
        switchClickListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Widths are read only while iBgWidth is still zero, so the thumb width keeps its first
        // value and the background width changes later only on a touch-down; a zero width just
        // retries on the next layout.
        if (changed = (iBgWidth == 0)) {
            iBgWidth = mSwitch.getWidth();
            iSlideWidth = mSlideImage.getWidth();
            refreshState();
        }
    }

    private void refreshBackground() {
        // If the drawable for the current state is missing, the previous background stays instead
        // of being cleared.
        if (!mState && null != mBackGroundLeft) {
            mSwitch.setImageDrawable(mBackGroundLeft);
        } else if (mState && null != mBackGroundRight) {
            mSwitch.setImageDrawable(mBackGroundRight);
        }
    }

    private void init() {
        // 初始化基本View
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.switch_button, this);
        mLeftText = (TextView) findViewById(R.id.leftText);
        mRightText = (TextView) findViewById(R.id.rightText);
        mLeftImage = (ImageView) findViewById(R.id.leftImage);
        mRightImage = (ImageView) findViewById(R.id.rightImage);
        mSlideImage = (ImageView) findViewById(R.id.dragImage);
        mSwitch = (ImageView) findViewById(R.id.switchBtn);
        mTextGroup = findViewById(R.id.text_group);
        mImageGroup = findViewById(R.id.image_group);

        // 设置初始值
        mLeftText.setText(sLeftText);
        mRightText.setText(sRightText);
        mLeftImage.setImageDrawable(mLeftDrawable);
        mRightImage.setImageDrawable(mRightDrawable);
        setSwitchStyle(mStyle);
        refreshBackground();
        if (null != mSlideDrawable) {
            mSlideImage.setImageDrawable(mSlideDrawable);
        }

        // A tap on the background flips the state at once and always notifies the listener.
        mSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mState = !mState;
                refreshState();
                if (null != switchClickListener) {
                    switchClickListener.onClick();
                }
            }
        });

        mSlideImage.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downPosition = event.getRawX();
                    iBgWidth = mSwitch.getWidth();
                    // Message 12 is the delayed decision; every touch event cancels it first, so
                    // it fires only when no event arrives for a second.
                    myHandler.removeMessages(12);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == 32) {
                    upPosition = event.getRawX();
                    myHandler.removeMessages(12);
                    switchState();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    myHandler.removeMessages(12);
                    float distanceX = event.getRawX() - downPosition;
                    // Maps the drag to a thumb offset from the off position: when off, it follows
                    // the finger between 0 and half the width; when on, it starts at half and only
                    // moves left. With iBgWidth 100 and on, a drag of -30 gives 50 - 30 = 20, and
                    // one of -60 gives 0.
                    if (!mState) {
                        if (distanceX < 0) {
                            distanceX = 0;
                        } else {
                            if (distanceX >= iBgWidth / 2) {
                                distanceX = iBgWidth / 2;
                            }
                        }
                    } else {
                        if (distanceX > 0) {
                            distanceX = iBgWidth / 2;
                        } else {
                            if (distanceX <= -iBgWidth / 2) {
                                distanceX = 0;
                            } else {
                                distanceX = iBgWidth / 2 + distanceX;
                            }
                        }
                    }
                    move(distanceX);
                    upPosition = event.getRawX();
                    // 停止拖动1秒后自动判定开关状态
                    myHandler.sendEmptyMessageDelayed(12, 1000L);
                }
                return true;
            }
        });
        refreshState();
    }

    /**
     * A zero distance counts as a tap and flips the state; otherwise a drag of at least a quarter
     * of the width away from the current state flips it. With iBgWidth 100 and off, a drag of 30
     * turns it on, while one of 20 leaves it off and refreshState snaps the thumb back.
     */
    private void switchState() {
        float distanceX = upPosition - downPosition;
        boolean bChange = false;
        if (distanceX == 0) {
            mState = !mState ? true : false;
            bChange = true;
        } else if (!mState) {
            if (distanceX >= (iBgWidth / 4)) {
                mState = true;
                bChange = true;
            }
        } else if (distanceX <= -(iBgWidth / 4)) {
            mState = false;
            bChange = true;
        }
        refreshState();
        if (bChange && null != switchClickListener) {
            switchClickListener.onClick();
        }
    }

    public void setSwitchStyle(int style) {
        mStyle = style;
        switch (mStyle) {
        case SWITCH_STYLE_NONE:
            mTextGroup.setVisibility(View.GONE);
            mImageGroup.setVisibility(View.GONE);
            break;
        case SWITCH_STYLE_TEXT:
            mTextGroup.setVisibility(View.VISIBLE);
            mImageGroup.setVisibility(View.GONE);
            break;
        case SWITCH_STYLE_IMAGE:
            mTextGroup.setVisibility(View.GONE);
            mImageGroup.setVisibility(View.VISIBLE);
            break;
        }
    }

    /**
     * Clamps the offset so the thumb stays inside the background: with iBgWidth 100 and
     * iSlideWidth 60 the largest offset is 40, so even the on position 50 is drawn at 40.
     */
    private void move(float distanceX) {
        if (distanceX < 0) {
            distanceX = 0;
        } else if (distanceX > iBgWidth - iSlideWidth) {
            distanceX = iBgWidth - iSlideWidth;
        }
        mSlideImage.setTranslationX(distanceX);
    }

    /**
     * Off puts the thumb at 0 with the left label dark grey and the right light orange; on puts it
     * at half the width with the colors swapped.
     */
    private void refreshState() {
        if (0 != iBgWidth) {
            refreshBackground();
            if (!mState) {
                move(0);
                mLeftText.setTextColor(getResources().getColor(
                        R.color.belsazo_color_dark_grey));
                mRightText.setTextColor(getResources().getColor(
                        R.color.belsazo_color_light_orange));
            } else {
                move(iBgWidth / 2);
                mRightText.setTextColor(getResources().getColor(
                        R.color.belsazo_color_dark_grey));
                mLeftText.setTextColor(getResources().getColor(
                        R.color.belsazo_color_light_orange));
            }
        }
    }

    /**
     * Sets the state without notifying the listener; before layout only the field changes, and
     * onLayout applies it later.
     */
    public void setState(boolean bCheck) {
        mState = bCheck;
        refreshState();
    }

    public boolean getState() {
        return mState;
    }

    public void setTexts(String left, String right) {
        sLeftText = left;
        sRightText = right;
        mLeftText.setText(sLeftText);
        mRightText.setText(sRightText);
        refreshState();
    }

    /**
     * Holds the view through a weak reference so queued messages don't keep a discarded switch
     * alive; handleMessage does nothing once the view is gone or discarding is on.
     */
    private static class MyHandler extends Handler {

        WeakReference<View> mViewPref;

        private boolean     bDiscardMsg = false;

        public MyHandler(View view) {
            mViewPref = new WeakReference<View>(view);
            bDiscardMsg = false;
        }

        public void setDiscardMsgFlag(boolean bDiscard) {
            bDiscardMsg = bDiscard;
        }

        public void handleMessage(Message msg) {
            View view = mViewPref.get();
            if (!bDiscardMsg && view != null) {
                switch (msg.what) {
                case 12:
                    ((SwitchButton) view).switchState();
                    break;
                }
                super.handleMessage(msg);
            } else {
                super.handleMessage(msg);
            }
        }
    };
}
