/*
 * Builds one row of a settings screen: an optional icon, a topic line and, on the right, a summary
 * text, one of two SwitchButton views, or nothing. The constructor copies XML attributes into
 * fields, then init inflates the row, applies colors and sizes, picks the right-hand style and
 * pushes the texts through refresh. Topic and summary setters update a field and call refresh
 * again, while setState and getState reach only the switch that the current style shows.
 */
package com.belsazo.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsazo.sdk.R;

/**
 * 
 * Project:BelsaZoSDK
 *
 * 设置项
 */
public class SettingItem extends LinearLayout {

    public interface OnSwitchClickListener {
        public void onClick();
    }

    /**
     * Right-hand style codes; as constant variables they can be case labels in setStyle, setState
     * and getState, and value 3 hides the whole right side.
     */
    private final int              STYLE_SUMMARY  = 0;
    private final int              STYLE_SWITCH1  = 1;
    private final int              STYLE_SWITCH2  = 2;
    private final int              STYLE_NONE     = 3;

    private ImageView              mIcon;
    private TextView               mTopic;
    private TextView               mSummary;
    private View                   summaryGroup;

    private int                    topicTextColor;
    private float                  topicTextSize;
    private int                    summaryTextColor;
    private float                  summaryTextSize;

    private Drawable               iconDrawable;
    private String                 sTopic;
    private String                 sSummary;

    private int                    iStyle         = STYLE_SUMMARY;

    private SwitchButton           switchbtn2;
    private SwitchButton           switchbtn1;

    private OnSwitchClickListener  switchClickListener;

    private String                 sTextOff;

    private String                 sTextOn;

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indices below are positions in R.styleable.SettingItem and must match that array: 0
        // icon, 1 topic, 2 and 3 topic color and size, 4 and 5 summary color and size, 6 summary,
        // 7 style, 8 on text, 9 off text.
        TypedArray array = context
                .obtainStyledAttributes(attrs, R.styleable.SettingItem);
        // 属性下标依次为: icon, topic, summary, style, textOff, textOn
        iconDrawable = array.getDrawable(0);
        sTopic = array.getString(1);
        sSummary = array.getString(6);
        iStyle = array.getInteger(7, STYLE_SUMMARY);
        sTextOff = array.getString(9);
        sTextOn = array.getString(8);
        // The topic color starts from the resource color and is replaced only when index 2 is set
        // in XML; the summary color below works the same way.
        topicTextColor = context.getResources().getColor(
                R.color.setting_item_text_color);
        topicTextColor = array.getColor(
                2, topicTextColor);
        // A size of 0 means not set, and init then keeps the layout's own text size.
        topicTextSize = array.getDimensionPixelSize(
                3, 0);
        summaryTextColor = context.getResources().getColor(
                R.color.setting_summary_text_color);
        summaryTextColor = array.getColor(
                4, summaryTextColor);
        summaryTextSize = array.getDimensionPixelSize(
                5, 0);
        array.recycle();
        init();
    }

    /**
     * Routes clicks from both switches to one listener; the field is read at click time, so
     * passing null later silences clicks. Must be called after construction, since the buttons are
     * found in init.
     */
    public void setOnSwitchClickListener(OnSwitchClickListener listener) {
        switchClickListener = listener;
        switchbtn1
        .setOnSwitchClickListener(new SwitchButton.OnSwitchClickListener() {

            @Override
            public void onClick() {
                if (null != switchClickListener) {
                    switchClickListener.onClick();
                }
            }
        });
        switchbtn2
        .setOnSwitchClickListener(new SwitchButton.OnSwitchClickListener() {

            @Override
            public void onClick() {
                if (null != switchClickListener) {
                    switchClickListener.onClick();
                }
            }
        });
    }

    /**
     * Shows exactly one right-hand part, or none for STYLE_NONE. A value outside 0 to 3 is still
     * stored but changes no visibility, and then setState does nothing and getState returns false.
     */
    public void setStyle(int style) {
        iStyle = style;
        // 设置右侧显示风格
        switch (iStyle) {
        case STYLE_SUMMARY:
            switchbtn1.setVisibility(View.GONE);
            switchbtn2.setVisibility(View.GONE);
            summaryGroup.setVisibility(View.VISIBLE);
            break;
        case STYLE_SWITCH1:
            switchbtn1.setVisibility(View.VISIBLE);
            switchbtn2.setVisibility(View.GONE);
            summaryGroup.setVisibility(View.GONE);
            break;
        case STYLE_SWITCH2:
            switchbtn1.setVisibility(View.GONE);
            switchbtn2.setVisibility(View.VISIBLE);
            summaryGroup.setVisibility(View.GONE);
            break;
        case STYLE_NONE:
            switchbtn1.setVisibility(View.GONE);
            switchbtn2.setVisibility(View.GONE);
            summaryGroup.setVisibility(View.GONE);
            break;
        }
    }

    private void init() {
        // 初始化基本View
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this row, so the layout's children become children of this LinearLayout
        // and findViewById below finds them.
        inflater.inflate(R.layout.setting_item, this);

        mIcon = (ImageView) findViewById(R.id.icon);
        mTopic = (TextView) findViewById(R.id.topic);
        mSummary = (TextView) findViewById(R.id.summary);
        mTopic.setTextColor(topicTextColor);
        // Sizes from XML are already pixels, hence the pixel unit here instead of the default
        // scaled unit.
        if (topicTextSize > 0) {
            mTopic.setTextSize(TypedValue.COMPLEX_UNIT_PX, topicTextSize);
        }
        mSummary.setTextColor(summaryTextColor);
        if (summaryTextSize > 0) {
            mSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX, summaryTextSize);
        }
        switchbtn2 = (SwitchButton) findViewById(R.id.switchBtn2);
        switchbtn1 = (SwitchButton) findViewById(R.id.switchBtn1);
        // Only the first switch receives the on and off texts from XML; the second keeps what its
        // own layout gives it.
        switchbtn1.setTexts(sTextOff, sTextOn);

        summaryGroup = findViewById(R.id.summary_group);

        // 设置右侧显示风格
        setStyle(iStyle);
        // Without an icon the whole icon area is hidden, and nothing in this class shows it again.
        if (null == iconDrawable) {
            ((LinearLayout) findViewById(R.id.icon_group))
            .setVisibility(View.GONE);
        }
        refresh();
    }

    /**
     * Copies all three stored values into the views each time, so any single setter refreshes the
     * whole row.
     */
    private void refresh() {
        mIcon.setImageDrawable(iconDrawable);
        mTopic.setText(sTopic);
        mSummary.setText(sSummary);
    }

    public void setSummary(String summary) {
        sSummary = summary;
        refresh();
    }

    public String getSummary() {
        return sSummary;
    }

    public void setTopicTextColor(int color) {
        mTopic.setTextColor(color);
    }

    /**
     * Unlike the XML size, this value is taken in scaled pixels by TextView.setTextSize(float).
     */
    public void setTopicTextSize(float fSize) {
        mTopic.setTextSize(fSize);
    }

    /**
     * Sets the visible switch without firing its click listener; in summary or none style the call
     * is ignored.
     */
    public void setState(boolean bCheck) {
        switch (iStyle) {
            case STYLE_SWITCH1:
                switchbtn1.setState(bCheck);
                break;
            case STYLE_SWITCH2:
                switchbtn2.setState(bCheck);
                break;
        }
    }

    public void setTopic(String topic) {
        sTopic = topic;
        refresh();
    }

    /**
     * Returns false when no switch is shown, so callers can't tell an off switch from a summary
     * row.
     */
    public boolean getState() {
        boolean bState = false;
        switch (iStyle) {
            case STYLE_SWITCH1:
                bState = switchbtn1.getState();
                break;
            case STYLE_SWITCH2:
                bState = switchbtn2.getState();
                break;
        }
        return bState;
    }
}
