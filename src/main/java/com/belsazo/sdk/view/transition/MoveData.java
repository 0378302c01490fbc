/*
 * Mutable holder for one move transition: a duration defaulting to 600, scale ratios, position
 * offsets and the target view.
 */
package com.belsazo.sdk.view.transition;

import android.view.View;

public class MoveData {
    // 整个动画执行的时间
    public int duration = 600;
    // height、width 缩放的比例
    public float widthScale;
    public float heightScale;
    public int leftDelta;
    public int topDelta;
    // 执行动画的目标view
    public View toView;
}
