/*
 * Shows a bar with a back button and a title, read from XML or a constructor and falling back to
 * the hosting Activity's title. Each setter stores its value and calls refresh, which rewrites the
 * text and both visibilities together.
 */
package com.belsazo.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsazo.sdk.R;

/**
 * 
 * Project:BelsaZoSDK
 *
 * 标题栏:左侧为返回键,中间为Activity名称
 */
public class TitleBar extends LinearLayout {

    public interface OnBackClickListener {

        public void onClick();
    }

    private String                mTitle                = null;

    private boolean               bShowTitle            = true;

    private boolean               bShowBack             = true;

    private OnBackClickListener   backClickListener;

    private View                  mBack;

    private TextView              textTitle;

    public TitleBar(Context context) {
        super(context);
        init();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indices are positions in R.styleable.TitleBar: 0 title, 1 show title, 2 show back, with
        // both flags defaulting to true.
        TypedArray array = getContext().obtainStyledAttributes(attrs,
                R.styleable.TitleBar);
        mTitle = array.getString(0);
        bShowTitle = array.getBoolean(1, true);
        bShowBack = array.getBoolean(2, true);
        array.recycle();
        init();
    }

    public TitleBar(Context context, String title) {
        super(context);
        mTitle = title;
        init();
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        backClickListener = listener;
    }

    private void initViews() {
        // 初始化基本View
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.title_bar, this);
        textTitle = (TextView) findViewById(R.id.title);
        mBack = findViewById(R.id.back_btn);
        // The listener runs first and the Activity finishes regardless, so the listener can't
        // prevent leaving; the view's context must be an Activity or the cast fails.
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != backClickListener) {
                    backClickListener.onClick();
                }
                ((Activity) v.getContext()).finish();
            }
        });
    }

    private void init() {
        // 初始化View数据
        initViews();

        // 刷新
        refresh();
    }

    private void refresh() {
        // 设置标题
        if (null == mTitle) {
            mTitle = ((Activity) getContext()).getTitle().toString();
        }
        textTitle.setText(mTitle);

        // 是否显示标题
        textTitle.setVisibility(bShowTitle ? View.VISIBLE : View.GONE);

        // 是否显示后退键
        mBack.setVisibility(bShowBack ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        // 设置标题
        mTitle = title;
        refresh();
    }

    public String getTitle() {
        // 获取标题
        return mTitle;
    }

    public boolean getShowTitle() {
        return bShowTitle;
    }

    public boolean getShowBack() {
        return bShowBack;
    }

    /**
     * Hidden parts use GONE, so they give up their space in the bar.
     */
    public void showTitle(boolean bShow) {
        // 设置显示标题
        bShowTitle = bShow;
        refresh();

    }

    public void showBack(boolean bShow) {
        // 设置显示后退符号
        bShowBack = bShow;
        refresh();
    }
}
