/*
 * Wraps a PopupWindow around an inflated layout, full width, wrap-content height and focusable,
 * exposing the inflated root to callers.
 */
package com.belsazo.sdk.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

// 底部弹出窗口对象(封装布局)
public class BottomPopWindow extends PopupWindow {
    private View rootView;

    public BottomPopWindow(Context context, int iLayout) {
        super(context);

        // Inflated without a parent; callers find child views through getRootView.
        rootView = LayoutInflater.from(context).inflate(iLayout, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
    }

    public View getRootView() {
        return rootView;
    }
}
