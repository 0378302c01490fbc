/*
 * Draws a bar chart in which each data value gets a bar, plus one target bar at the far right,
 * using data and statistics from RunLogBaseChart. Bars are spaced as if there were at least 14
 * entries plus two spare cells, so few values still get narrow, evenly placed bars. Heights scale
 * so the larger of the best value and the target reaches the full height. Horizontal lines with
 * titles mark the best value and, when there is room, the average. setTarget triggers a redraw;
 * the other setters do not.
 */
package com.belsazo.sdk.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

// 动态目标图
public class DynamicTargetChart extends RunLogBaseChart {
    // 定义最小显示条目、块间距
    private final int MIN_LINES = 14;
    private final int V_SPACE = 10;

    // 定义水平左侧历史最佳和平均值栏位宽度
    private final int V_X_SPACE = 40;

    // 定义最小绘制条目
    private int iMinLines;

    // 定义目标颜色
    private int colorTarget;

    // 定义历史最佳和平均值标题
    private String sBestValueTitle;
    private String sAverageValueTitle;

    // 定义目标值
    private double target;

    public DynamicTargetChart(Context context) {
        super(context);

        clear();
    }

    public DynamicTargetChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        clear();
    }

    // 清空数据和设置
    private void clear() {
        colorTarget = 0;
        iMinLines = MIN_LINES;
        target = 0.0;
    }

    // 设置目标颜色
    public void setTargetColor(int color) {
        colorTarget = color;
    }

    // 获得目标值
    public double getTarget() {
        return target;
    }

    // 设置目标值
    public void setTarget(double value) {
        target = value;

        // 刷新视图
        invalidate();
    }

    // 获得最小条目
    private int getMinLines() {
        return iMinLines;
    }

    // 设置历史最佳标题
    public void setBestValueTitle(String sTitle) {
        sBestValueTitle = sTitle;
    }

    // 获得历史最佳标题
    private String getBestValueTitle() {
        return sBestValueTitle;
    }

    // 设置平均值标题
    public void setAverageValueTitle(String sTitle) {
        sAverageValueTitle = sTitle;
    }

    // 获得平均值标题
    private String getAverageValueTitle() {
        return sAverageValueTitle;
    }

    // 画图表
    private void drawChart(Canvas canvas) {
        double[] arrayData = getArrayData();

        if (arrayData == null || arrayData.length <= 0)
            return;

        int iWidth = getWidth();
        int iHeight = getHeight();

        // 预留上下边距
        iHeight -= V_SPACE * 2;

        if (iHeight <= 0)
            return;

        // 设置实际输出的刻度条数
        int lines = arrayData.length + 1; // 1为目标数据
        // Raising the count to at least 14 keeps bars from growing wide when there are few values.
        if (lines < getMinLines())
            lines = getMinLines();

        // 虚拟条目+2为了在左右两侧预留较宽的缓冲区
        int iVirtualLines = lines + 2;

        // 每个条目的宽度和支柱的宽度
        int iCellWidth = iWidth / iVirtualLines;
        // Each bar is a third of its cell; with width 480 and 5 values there are 16 cells of 30 px
        // and bars 10 px wide.
        int iLineWidth = iCellWidth / 3;

        // 获得最大值
        double best = getBest();
        // The scale top is the larger of best and target, so the target bar never exceeds the box.
        if (best < target)
            best = target;

        // 目标条目、最佳条目和平均值条目的高度
        int iTargetHeight = (int) (target * iHeight / best);
        int iBestHeight = (int) (getBest() * iHeight / best);
        // Converts a bar height into a screen y measured down from the top margin.
        iBestHeight = iHeight - iBestHeight + V_SPACE;
        int iAverageHeight = (int) (getAverage() * iHeight / best);
        iAverageHeight = iHeight - iAverageHeight + V_SPACE;

        // 条目开始的水平位置
        int iX = (iWidth - iCellWidth * iVirtualLines) / 2;
        // Centers the cells in any leftover width and skips one spare cell; with 480 px and 16
        // cells this gives x 30.
        iX += iCellWidth;

        // 绘制支柱的垂直直线高度
        int iCylinderY = iHeight + V_SPACE;
        // Data bars end half a bar width above the baseline, while the target bar reaches it.
        int iCylinderOffset = iLineWidth / 2; // 数据支柱底部相对基线的上移量

        // 绘制历史最佳值水平线
        drawHLine(canvas, iBestHeight, getColorHLine());

        // 绘制平均值
        // 如果历史平均值和历史最佳值之间的像素差比实际数据小,则不显示
        if ((iAverageHeight - iBestHeight) > getTextSize() * 3)
            drawHLine(canvas, iAverageHeight, getColorHLine());

        String sDistance = getBestValueString();

        // 输出历史最佳字段内容
        if (sDistance.isEmpty())
            sDistance = String.format("%.2f", getBest());

        drawString(canvas, V_X_SPACE, iBestHeight, getColorHLine(), getBestValueTitle(), sDistance);

        // 输出平均值字段内容
        sDistance = getAverageValueString();
        if (sDistance.isEmpty())
            sDistance = String.format("%.2f", getAverage());

        // 如果平均值与历史最佳值之间的像素差比实际数据小,则不显示
        if ((iAverageHeight - iBestHeight) > getTextSize() * 3) {
            // Shown only when the average line is more than three text heights below the best
            // line, so the two labels do not overlap.
            drawString(
                    canvas, V_X_SPACE, iAverageHeight, getColorHLine(), getAverageValueTitle(), sDistance);
        }

        // 绘制目标支柱和数据支柱
        iX = iWidth - iX - iLineWidth;
        // Mirrors the start so the target bar sits one spare cell from the right edge; in the
        // example x is 480 - 30 - 10 = 440.
        drawVBar(canvas, iX, iHeight - iTargetHeight + V_SPACE, iCylinderY, iLineWidth, colorTarget);

        // Walks the data from last to first so the newest entry sits next to the target bar.
        for (int i = arrayData.length - 1; i >= 0; i--) {
            // 从右向左绘制
            iX -= iCellWidth;

            // 计算图表的高度
            int iY = (int) (arrayData[i] * iHeight / best);

            // Each bar steps one cell left of the previous; in the example the last value's bar is
            // at 410.
            drawVBar(canvas, iX, iHeight - iY + V_SPACE, iCylinderY - iCylinderOffset, iLineWidth, getColorVLine());
        }
    }

    // 绘制消息处理
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制图表
        drawChart(canvas);
    }
}
