package com.belsazo.sdk.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belsazo.sdk.R;

/**
 * A radio tab button in a {@link FrameLayout} that can show a badge or a new message dot
 *
 */
public class BadgeRadioButton extends FrameLayout {

    private boolean mChecked; // The tab is selected

    private OnCheckedChangeListener mOnCheckedChangeListener;
    private TextView badgeView; // Show badge number
    private ImageView messageView; // Show new messages tips

    private RadioButton tabButton; // Showing tab button

    private String ButtonText; // The button in the text description



    // Listener notified when the tab becomes selected or deselected
    public interface OnCheckedChangeListener {
        void onCheckedChanged(BadgeRadioButton button, boolean isChecked);
    }

    public BadgeRadioButton(Context context) {
        this(context, null);
    }

    public BadgeRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Chained constructors end here, so the child views exist before any styled attribute is
     * applied to them.
     */
    public BadgeRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);

        // Inflate the TypedArray
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BadgeRadioButton);
        // Attributes are read by index in BadgeRadioButton styleable order: 0 drawable, 1 text, 2
        // size, 3 color, 4 badge color.
        Drawable drawable = a.getDrawable(0);
        ButtonText = a.getString(1);
        // Fallback is 15sp converted to pixels, and setTextSize below takes the value in pixels,
        // matching the dimension read from XML.
        float textSize = a.getDimension(2, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                context.getResources().getDisplayMetrics()));
        int textColor = a.getColor(3, ContextCompat.getColor(context, R.color.activity_main_nav_radio_text));
        int badgeNumberViewBackground = a.getColor(4, Color.parseColor("#d3321b"));
        if (drawable != null) {
            // Bounds must be set before the drawable is applied, otherwise the picture can't show up
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // setCompoundDrawablesRelativeWithIntrinsicBounds needs API 17; older versions fall
            // back to plain left placement using the bounds set above.
            if (Build.VERSION.SDK_INT > 16) {
                tabButton.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            } else {
                tabButton.setCompoundDrawables(drawable, null, null, null);
            }
        }
        tabButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tabButton.setTextColor(textColor);
        messageView.setBackgroundDrawable(getBackground(9, badgeNumberViewBackground));
        badgeView.setBackgroundDrawable(getBackground(9, badgeNumberViewBackground));
        // Clicks on the inner RadioButton are funnelled through setChecked, so the listener and
        // the label both follow the button state.
        tabButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BadgeRadioButton.this.setChecked(isChecked);
            }
        });
        a.recycle();
    }

    /**
     * Views are added in order badge, dot, button, so the button is drawn on top of both markers.
     */
    public void initView(Context context) {
        // Tab Settings
        LayoutParams badgeViewParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Badge and dot share the 32dp/5dp offset, so they sit in the same spot near the icon's
        // top-right.
        badgeViewParam.setMargins(dip2Px(32), dip2Px(5), 0, 0);
        badgeView = new TextView(context);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setTypeface(Typeface.DEFAULT_BOLD);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        badgeView.setPadding(dip2Px(3), dip2Px(1), dip2Px(3), dip2Px(1));
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setVisibility(View.GONE);
        addView(badgeView, badgeViewParam);

        LayoutParams messageViewParam = new LayoutParams(dip2Px(6), dip2Px(6));
        messageViewParam.setMargins(dip2Px(32), dip2Px(5), 0, 0);
        messageView = new ImageView(context);
        messageView.setVisibility(View.GONE);
        addView(messageView, messageViewParam);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START);
        params.setMargins(dip2Px(3), 0, 0, 0);
        tabButton = new RadioButton(context);
        // An empty StateListDrawable hides the default radio circle, leaving only the compound
        // icon and text.
        tabButton.setButtonDrawable(new StateListDrawable());
        // Replaced by addView(tabButton, params) below, so the button ends up with params, not the
        // 6dp dot size.
        tabButton.setLayoutParams(messageViewParam);
        tabButton.setGravity(Gravity.CENTER_VERTICAL);
        tabButton.setCompoundDrawablePadding(0);
        addView(tabButton, params);
    }

    /**
     * Setting up a background
     *
     * @param cornerRadius  Rounded size (dp)
     * @param bottomColor   Fill color of the background
     * @return rounded rectangle drawable
     */
    public ShapeDrawable getBackground(int cornerRadius, int bottomColor) {
        int radius = dip2Px(cornerRadius);
        // Eight values give an x and y radius for each of the four corners; 9dp at density 2.0
        // gives 18px each.
        float[] outerRadius = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        RoundRectShape roundRectShape = new RoundRectShape(outerRadius, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(bottomColor);
        return shapeDrawable;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    /**
     * Reads the inner button rather than mChecked; the two can differ only while setChecked is
     * running.
     */
    public boolean isChecked() {
        return tabButton.isChecked();
    }

    /**
     * mChecked guards against repeats, so the listener fires once per real change even though
     * tabButton.setChecked calls back into this method.
     */
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
            }
            if (ButtonText != null) {
                // The label is shown only while checked; unchecked tabs show just the icon.
                tabButton.setText(checked ? ButtonText : "");
            }
            if (tabButton != null) {
                tabButton.setChecked(checked);
            }

        }

    }


    /**
     * Show new messages small round points
     *
     * @param enabled whether the dot is shown
     */
    public void showBadge(boolean enabled) {
        if (enabled) {
            if (messageView != null) {
                messageView.setVisibility(VISIBLE);
            }
        } else {
            if (messageView != null) {
                messageView.setVisibility(GONE);
            }
        }
        if (badgeView != null) {
            badgeView.setVisibility(GONE);
        }
    }

    /**
     * Set the number of notification points
     *
     * @param count number shown in the badge
     */
    public void showBadgeCount(int count) {
        if (messageView != null) {
            messageView.setVisibility(GONE);
        }
        if (badgeView != null) {
            badgeView.setText(String.valueOf(count));
            badgeView.setVisibility(VISIBLE);
        }
    }
    /**
     * The DP converted to px
     *
     * @param dip value in dp
     * @return value in px
     */
    private int dip2Px(float dip) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 5dp at density 1.5 is 7.5
        // + 0.5 = 8px.
        return (int) (dip * scale + 0.5f);
    }

}
