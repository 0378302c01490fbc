/*
 * Draws a line chart of Y values against X positions as a View, with optional shaded fill,
 * vertical grid lines with X labels, dashed horizontal lines with best/worst/average labels, and a
 * prompt or empty-data message. setArrayData stores the arrays and computes best, worst and
 * average, which drawing then uses to scale points. The chart is scaled either against yAxis or
 * between worst and best. Every draw helper shares one Paint and one Path, reconfiguring them
 * before use, so the order of calls in onDraw matters. Setters only store values and never call
 * invalidate.
 */
package com.belsazo.sdk.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.belsazo.sdk.R;

import java.text.DecimalFormat;

// 贝塞尔线形图
public class BesselLineChart extends View {
    // 	定义数组数据的最大值、最小值、平均值
    private double best;
    private double worst;
    private double average;

    // 定义字体大小、曲线宽度
    private int iTextSize;
    private int iBesselLineWidth;
    private int iAxisLineWidth;

    // 定义网格的横向格子间隔、横向长度
    private double dXSpace;
    private double dXLength;

    // 定义图表表格(非坐标轴线)、曲线、阴影、轴线、字体的颜色
    private int colorLine;
    private int colorShadow;
    private int colorAxis;
    private int colorFont;

    // 设置最佳值、最差值显示的状态字符串,如分、km/h
    private String sBestString;
    private String sWorstString;
    private String sMiddleString;

    // 定义点数组和Y轴单位、X轴单位、画笔、路径、效果、平均值
    private String sAverageString;
    private double[] arrayDataX;
    private double[] arrayDataY;
    private String sXUnit;
    private String sYUnit;
    private Paint paint;
    private Path path;
    private PathEffect effects;

    // 设置贝塞尔曲线显示模式
    private boolean bBesselLineMode;

    /**
     * Pixel x of the vertical position indicator; a negative value hides it.
     */
    private double dXCurPos;
    /**
     * When positive and not below best, values are scaled from 0 at the bottom to yAxis at the
     * top; otherwise the range runs from worst to best.
     */
    private double yAxis;

    // 定义提示文字
    private String sPromptString;

    /**
     * Top margin of the chart box; drawChart also subtracts it at the bottom.
     */
    private final int V_SPACE = 10; // 预留10 px
    private final int SHADOW_SPACE = 0; // 预留阴影区
    /**
     * Share of the box height used by the curve band; the remaining 30% is split equally above and
     * below it.
     */
    private final float RATIO_LINE_HEIGHT = 0.7f;

    /**
     * Alignment codes for drawString; LEFT needs no case because it leaves x unchanged, as CENTER
     * and LEFT do for y.
     */
    private final int STRING_ALIGN_CENTER = 0;  // 中心对齐
    private final int STRING_ALIGN_LEFT = 1;    // 左对齐
    private final int STRING_ALIGN_TOP = 2;     // 上对齐
    private final int STRING_ALIGN_BOTTOM = 3;  // 下对齐
    private final int STRING_ALIGN_RIGHT = 4;   // 右对齐

    public BesselLineChart(Context context) {
        super(context);
        clear();
    }

    public BesselLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        clear();
    }

    // 清除B样条线图数据
    public void clear() {
        // Colors other than the font color, the axis line width and the average text are not reset
        // here and keep their values.
        best = 0.0f;
        worst = 0.0f;
        average = 0.0f;
        iTextSize = 0;
        iBesselLineWidth = 0;
        dXSpace = 0.0;
        dXLength = 0.0;
        arrayDataY = null;
        arrayDataX = null;
        paint = null;
        path = null;
        sXUnit = null;
        sYUnit = null;
        effects = null;
        sBestString = null;
        sWorstString = null;
        sMiddleString = null;
        // Curve mode by default, so onDraw uses drawChart with shadow and empty-data message.
        bBesselLineMode = true;
        colorFont = 0;
        // -1 keeps drawChart from drawing the position indicator.
        dXCurPos = -1;
        sPromptString = null;
        yAxis = 0;
    }

    // 设置贝塞尔曲线数据
    public void setArrayData(double[] arrayY, double arrayX[]) {
        // The caller's arrays are held by reference, so later changes to them show on the next
        // draw.
        arrayDataY = arrayY;
        arrayDataX = arrayX;

        // 参数检查
        sBestString = null;
        // Dropping the cached labels makes drawHLines rebuild them from the new statistics.
        sWorstString = null;
        sMiddleString = null;

        // On null or mismatched arrays the Y data is cleared, so drawChart shows the empty-data
        // message and drawPolyLinChart draws nothing.
        if (arrayDataY == null || arrayDataX == null ||
                arrayDataY.length != arrayDataX.length) {
            arrayDataY = null;
            return;
        }

        // Statistics are refreshed only for valid input; best, worst and average otherwise keep
        // earlier values.
        parseDataArray();
    }


    // 设置网格线颜色
    public void setAxisColor(int color) {
        colorAxis = color;
    }

    // 设置字体颜色
    public void setFontColor(int color) {
        colorFont = color;
    }

    // 设置贝塞尔曲线模式
    public void setBesselLineMode(boolean bBesselMode) {
        bBesselLineMode = bBesselMode;
    }

    // 设置贝塞尔曲线颜色
    public void setLineColor(int color) {
        colorLine = color;
    }

    // 设置阴影颜色
    public void setShadowColor(int shadowColor) {
        colorShadow = shadowColor;
    }

    // 设置平均值显示文字
    public void setAverageString(String sAverage) {
        sAverageString = sAverage;
    }

    // 设置贝塞尔曲线宽度
    public void setBesselLineWidth(int width) {
        iBesselLineWidth = width;
    }

    // 设置坐标轴线宽度
    public void setAxisLineWidth(int width) {
        iAxisLineWidth = width;
    }

    // 获得平均值
    public double getAverage() {
        return average;
    }

    // 设置字体大小
    public void setTextSize(int textSize) {
        iTextSize = textSize;
    }

    // 获得字体大小
    public int getTextSize() {
        return iTextSize;
    }

    // 设置X轴单位,如公里
    public void setXAxisUnit(String sUnit) {
        sXUnit = sUnit;
    }

    // 设置Y轴单位,如时间
    public void setYAxisUnit(String sUnit) {
        sYUnit = sUnit;
    }

    // 设置X轴长度和刻度间隔
    public void setXAxisData(double length, double space) {
        dXLength = length;
        dXSpace = space;
    }

    // 设置提示文字信息
    public void setPromptText(String text) {
        sPromptString = text;
    }

    // 设置Y轴方向上的最大值
    public void setyAxis(double axis) {
        // Fixed top of the Y scale; 0 or negative makes drawing scale between worst and best
        // instead.
        yAxis = axis;
    }

    // 分析并统计最大值、最小值、平均值
    private void parseDataArray() {
        // Empty data returns early and leaves the previous statistics; for {3, 7, 5} the loop
        // gives best 7, worst 3 and average 15 / 3 = 5.
        if (arrayDataY.length > 0) {
            best = arrayDataY[0];
            worst = arrayDataY[0];
            average = arrayDataY[0];
        } else
            return;

        for (int i = 1; i < arrayDataY.length; i++) {
            if (best < arrayDataY[i]) {
                best = arrayDataY[i];
            } else if (worst > arrayDataY[i]) {
                worst = arrayDataY[i];
            }

            average += arrayDataY[i];
        }

        // Divides by the full count, including the first value used as the starting sum.
        average /= arrayDataY.length;
    }

    // 获得画笔实例
    private Paint getPaint() {
        // One Paint is created lazily and reused by every helper, so settings like path effect or
        // style stay on it until a helper changes or resets them.
        if (paint != null)
            return paint;

        paint = new Paint();

        return paint;
    }

    // 获得路径实例
    private Path getPath() {
        if (path == null)
            path = new Path();

        return path;
    }

    // 绘制字符串
    private void drawString(Canvas canvas, int x, int y, int color, String sText, int styleX, int styleY) {
        // The reset runs before the empty check, so the shared paint is cleared even when nothing
        // is drawn.
        getPaint().reset();
        getPaint().setTextSize(getTextSize());
        getPaint().setColor(color);

        if (TextUtils.isEmpty(sText))
            return;

        // drawText treats y as the baseline, so BOTTOM moves the baseline one text size down and
        // the text sits below the given y.
        switch (styleY) {
            case STRING_ALIGN_TOP:
                y -= getTextSize();
                break;
            case STRING_ALIGN_BOTTOM:
                y += getTextSize();
                break;
        }
        // CENTER with a 60 px wide text at x 200 starts drawing at 170; RIGHT ends the text 5 px
        // left of x, starting at 135.
        switch (styleX) {
            case STRING_ALIGN_CENTER:
                int textWidth = (int) getPaint().measureText(sText);
                x -= (textWidth / 2);
                break;
            case STRING_ALIGN_RIGHT:
                textWidth = (int) getPaint().measureText(sText);
                x -= (textWidth + 5);
                break;
        }

        if (!TextUtils.isEmpty(sText))
            canvas.drawText(sText, x, y, getPaint());
    }

    // 绘制垂直直线
    private void drawVLine(Canvas canvas, int iX, int iY, int iBottom, int colorLine) {
        getPaint().setColor(colorLine);
        getPaint().setAntiAlias(true);
        getPaint().setStrokeWidth(iAxisLineWidth);
        getPaint().setStyle(Paint.Style.STROKE);
        getPath().reset();
        canvas.drawLine(iX, iY, iX, iBottom, getPaint());
    }

    // 绘制垂直线条和刻度
    private void drawVLines(Canvas canvas, int iX, int iRight, int iY, int iBottom) {
        // No grid, labels or average text without a positive spacing.
        if (dXSpace <= 0)
            return;

        getPaint().setColor(colorAxis); // 设置坐标轴线颜色
        getPaint().setAntiAlias(true); // 抗锯齿处理
        getPaint().setStrokeWidth(iAxisLineWidth); // 设置线条宽度
        getPaint().setStyle(Paint.Style.STROKE);
        getPath().reset();

        // 计算垂直方向条纹个数及每个条纹所占屏幕像素宽度
        int iNumbers = (int) (dXLength / dXSpace);
        int iCellWidth = (int) (((iRight - iX) * dXSpace) / dXLength);
        int iLineX = iX + iCellWidth;

        // 画垂直条纹
        for (int i = 1; i <= iNumbers; i++, iLineX += iCellWidth)
            canvas.drawLine(iLineX, iY, iLineX, iBottom, getPaint());

        // 输出时间刻度到屏幕预留区
        String sTime;
        int iTextX = iX + iCellWidth;
        double dValue = dXSpace;

        for (int i = 1; i <= iNumbers; i++, iTextX += iCellWidth, dValue += dXSpace) {
            // Labels are the spacing multiples truncated to whole numbers, so 2.5 steps show as 2,
            // 5, 7.
            sTime = "" + (int) dValue; // 时间转换成字符串格式

            // 最后一个刻度离右边界太近时不显示,避免与X轴单位文字冲突
            if (i == iNumbers) {
                float iTextWidth = sXUnit == null ? 0 : getPaint().measureText(sXUnit);

                // The last label is dropped when the room left to the view's right edge is no more
                // than the unit text width plus 20 px, which keeps it clear of the unit drawn
                // there.
                if (getWidth() - iTextX <= iTextWidth + 20)
                    break;
            }

            // 输出刻度
            drawString(canvas, iTextX, iBottom, colorFont, sTime, STRING_ALIGN_CENTER, STRING_ALIGN_BOTTOM);
        }

        // 输出时间刻度单位
        drawString(canvas, getWidth() - 20, iBottom, colorLine, sXUnit, STRING_ALIGN_RIGHT, STRING_ALIGN_BOTTOM);

        // 显示平均值
        if (sAverageString != null) {
            // The average text goes at the top right, below y 10 by one text size.
            drawString(canvas, getWidth() - 20, 10, colorLine, sAverageString, STRING_ALIGN_RIGHT, STRING_ALIGN_BOTTOM);
        }
    }

    // 参数的格式调整为无多余附加的0或者小数点
    private String getMainValue(String sValue) {
        // Strips trailing zeros and then a bare point from a decimal string: "12.50" becomes
        // "12.5", "3.00" becomes "3"; strings without a point are returned as they are.
        if (sValue == null || sValue.isEmpty())
            return null;

        if (sValue.indexOf('.') == -1)
            return sValue;

        while (sValue.charAt(sValue.length() - 1) == '0')
            sValue = sValue.substring(0, sValue.length() - 1);

        if (sValue.charAt(sValue.length() - 1) == '.')
            sValue = sValue.substring(0, sValue.length() - 1);

        return sValue;
    }

    // 获得虚线实例
    private PathEffect getPathEffect() {
        // Dashes of 8 px on and 8 px off, shifted by a phase of 1, created once and reused.
        if (effects == null)
            effects = new DashPathEffect(new float[]{8, 8, 8, 8}, 1);

        return effects;
    }

    // 绘制水平虚线和三个刻度
    private void drawHLines(Canvas canvas, int iX, int iRight, int iYTop, int iYBottom) {
        if (dXSpace <= 0)
            return;

        getPaint().reset();
        getPaint().setColor(colorLine);
        getPaint().setAntiAlias(true); // 抗锯齿处理
        getPaint().setStrokeWidth(iAxisLineWidth); // 设置线条宽度
        getPaint().setStyle(Paint.Style.STROKE);
        getPath().reset();

        DecimalFormat df = new DecimalFormat("0.00");
        // iYTop lies above iYBottom, so this height is negative and adding a scaled value to
        // iYBottom moves upward.
        int iHeight = iYTop - iYBottom;

        // 绘制水平坐标轴
        getPaint().setColor(colorAxis);

        // 画顶部水平虚线
        getPaint().setPathEffect(getPathEffect());
        getPath().reset();
        getPath().moveTo(iX, iYTop);
        getPath().lineTo(iRight, iYTop);
        getPaint().setPathEffect(getPathEffect());
        canvas.drawPath(getPath(), getPaint());

        // 画底部水平虚线
        getPath().reset();
        getPath().moveTo(iX, iYBottom);
        getPath().lineTo(iRight, iYBottom);
        getPaint().setPathEffect(getPathEffect());
        canvas.drawPath(getPath(), getPaint());

        // 如果没有指定最佳值和最差值的显示单位
        if (sBestString == null)
            sBestString = getMainValue(df.format(best));

        // Labels are formatted once to two decimals and cached until setArrayData clears them.
        if (sWorstString == null)
            sWorstString = getMainValue(df.format(worst));

        if (sMiddleString == null)
            sMiddleString = getMainValue(df.format(average));

        // 在坐标轴的纵线上显示峰值和谷值信息
        if (best == worst) {
            // With all values equal only the average label is drawn, halfway between the dashed
            // lines, plus the Y unit at the top.
            drawString(canvas, iX + 10, (iYTop + iYBottom) / 2, colorFont, sMiddleString,
                    STRING_ALIGN_LEFT, STRING_ALIGN_BOTTOM);
            drawString(canvas, iX + 10, 10, colorLine, sYUnit,
                    STRING_ALIGN_LEFT, STRING_ALIGN_BOTTOM);
        } else {
            if (yAxis > 0) {
                // With yAxis 100, best 80 and a height of -176 the best label sits at iYBottom -
                // 140.
                int iPos = iYBottom + (int) ((best * iHeight) / yAxis);
                drawString(canvas, iX + 10, iPos, colorFont, sBestString,
                        STRING_ALIGN_LEFT, STRING_ALIGN_BOTTOM);

                iPos = iYBottom + (int) ((worst * iHeight) / yAxis);
                drawString(canvas, iX + 10, iPos, colorFont, sWorstString,
                        STRING_ALIGN_LEFT, STRING_ALIGN_BOTTOM);

                iPos = iYBottom + (int) ((average * iHeight) / yAxis);
                canvas.drawLine(iX, iPos, iRight, iPos, getPaint());
                drawString(canvas, iX + 10, iPos, colorFont, sMiddleString,
                        STRING_ALIGN_LEFT, STRING_ALIGN_BOTTOM);
            } else {
                drawString(canvas, iX + 10, iYTop, colorFont, sBestString,
                        STRING_ALIGN_LEFT, STRING_ALIGN_BOTTOM);
                drawString(canvas, iX + 10, iYBottom, colorFont, sWorstString,
                        STRING_ALIGN_LEFT, STRING_ALIGN_BOTTOM);

                double diffVal = best - worst;
                // With worst 2, best 10, average 5 and a height of -176 the average line sits at
                // iYBottom - 66.
                int iPos = iYBottom + (int) ((average - worst) * iHeight / diffVal);
                canvas.drawLine(iX, iPos, iRight, iPos, getPaint());
                drawString(canvas, iX + 10, iPos, colorFont, sMiddleString,
                        STRING_ALIGN_LEFT, STRING_ALIGN_BOTTOM);
            }

            drawString(canvas, iX + 10, 10, colorLine, sYUnit,
                    STRING_ALIGN_LEFT, STRING_ALIGN_BOTTOM);
        }
    }

    private void drawPrompt(Canvas canvas) {
        if (TextUtils.isEmpty(sPromptString))
            return;

        int iWidth = getWidth();
        int iHeight = getHeight();
        // The prompt is centered in the view in a fixed gray and is drawn before the chart, so the
        // chart paints over it.
        drawString(canvas, iWidth / 2, iHeight / 2, 0xff818181, sPromptString,
                STRING_ALIGN_CENTER, STRING_ALIGN_CENTER);
    }

    // 绘制图表
    private void drawChart(Canvas canvas) {
        int iWidth = getWidth();
        int iHeight = getHeight();

        // 当无点数据时,显示空数据提示
        if (arrayDataY == null || arrayDataY.length <= 0) {
            // The size is stored through setTextSize and so stays in effect for later layouts and
            // labels.
            int textSize = (int) getResources().getDimension(R.dimen.text_size_normal);

            /* 统一字体大小 */
            setTextSize(textSize);

            String sEmpty = getContext().getString(R.string.activity_run_record_empty_chart);

            drawString(canvas, iWidth / 2, iHeight / 2, 0xff818181, sEmpty,
                    STRING_ALIGN_CENTER, STRING_ALIGN_CENTER);

            return;
        }

        // 设置贝塞尔线形图方框高度和宽度
        iHeight -= (SHADOW_SPACE + V_SPACE * 2 + iTextSize);

        // 如果方框不够大,则不显示
        if (iHeight <= 0)
            return;

        // 设置贝塞尔线形图方框的起始位置
        iHeight -= SHADOW_SPACE;

        // 绘制数据线下方的垂直和水平条纹
        drawVLines(canvas, 0, iWidth, V_SPACE, V_SPACE + iHeight);
        // For a 300 px view with 30 px text the box is 250 px high; the dashed lines fall at y 47
        // and 223, and the curve band starts at 47 and is 175 px high.
        drawHLines(canvas, 0, iWidth, V_SPACE + (int) (iHeight * (1 - RATIO_LINE_HEIGHT) / 2),
                V_SPACE + iHeight - (int) (iHeight * (1 - RATIO_LINE_HEIGHT) / 2));

        // 绘制数据曲线、阴影、当前位置指示线
        drawBesselLine(canvas, 0, V_SPACE + (int) (iHeight * (1 - RATIO_LINE_HEIGHT) / 2),
                iWidth, (int) (iHeight * RATIO_LINE_HEIGHT));
        drawShadow(canvas, 0, V_SPACE + (int) (iHeight * (1 - RATIO_LINE_HEIGHT) / 2),
                iWidth, (int) (iHeight * RATIO_LINE_HEIGHT), V_SPACE + iHeight);

        // The indicator runs the full box height in the line color.
        if (dXCurPos >= 0) {
            drawVLine(canvas, (int) dXCurPos, V_SPACE, V_SPACE + iHeight, colorLine);
        }
    }

    // 绘制贝塞尔线形图
    private void drawPolyLinChart(Canvas canvas) {
        // 当无点数据时,不显示
        if (arrayDataY == null || arrayDataY.length <= 0)
            return;

        int iWidth = getWidth();
        int iHeight = getHeight();

        // 设置贝塞尔线形图方框高度和宽度
        iHeight -= (SHADOW_SPACE + V_SPACE * 2 + iTextSize);

        // 如果方框不够大,则不显示
        if (iHeight <= 0)
            return;

        // 设置贝塞尔线形图方框的起始位置
        iHeight -= SHADOW_SPACE;

        // 绘制数据线下方的垂直和水平条纹
        drawVLines(canvas, 0, iWidth, V_SPACE, V_SPACE + iHeight);
        // Same layout as drawChart but with no shadow, indicator or empty-data message.
        drawHLines(canvas, 0, iWidth, V_SPACE + (int) (iHeight * (1 - RATIO_LINE_HEIGHT) / 2),
                V_SPACE + iHeight - (int) (iHeight * (1 - RATIO_LINE_HEIGHT) / 2));

        // 绘制数据曲线
        drawBesselLine(canvas, 0, V_SPACE + (int) (iHeight * (1 - RATIO_LINE_HEIGHT) / 2),
                iWidth, (int) (iHeight * RATIO_LINE_HEIGHT));
    }

    // 绘制贝塞尔线型数据阴影
    private void drawShadow(Canvas canvas, int iX, int iY, int iWidth, int iHeight, int iBottom) {
        // Vertical shift of the shadow edges; 0 leaves them at the computed positions.
        int iOffset = 0;

        // 如果点为空或者为1,则不绘制曲线
        if (arrayDataY == null || arrayDataY.length <= 1)
            return;

        getPaint().setColor(colorShadow); // 设置阴影
        getPaint().setAntiAlias(true); // 抗锯齿处理
        getPaint().setStyle(Paint.Style.FILL); // 设置填充
        getPath().reset();

        // 如果设置了Y轴上的最大值,且最大值超过最佳值
        if (yAxis > 0 && yAxis >= best) {
            // The three cases match drawBesselLine so the fill follows the stroked curve exactly.
            if (best <= worst) //最大最小值一致时绘制的为直线
            {
                // All values equal: a rectangle from mid-band height down to iBottom across the
                // full width.
                int iPos = iY + iHeight / 2 + iOffset;

                // 绘制曲线阴影区域
                getPath().moveTo(iX, iBottom);
                getPath().lineTo(iX, iPos);
                getPath().lineTo(iX + iWidth, iPos);
                getPath().lineTo(iX + iWidth, iBottom);
                getPath().close();
                canvas.drawPath(getPath(), getPaint());
            } else {
                int iCurX;
                int iXTemp = iX;
                // Value 0 maps to the band bottom and yAxis to its top; with iY 47, height 175,
                // yAxis 100 and value 40, y is 47 + 175 - 70 = 152.
                int iYTemp = iY + iHeight - (int) ((arrayDataY[0]) * iHeight / yAxis);

                // 从屏幕坐标的原点(0, sHeight-1)也就是实际坐标的原点
                // 开始绘制曲线,而不是从第一个点的位置开始绘制
                getPath().moveTo(iX, iBottom + iOffset);
                // The path starts at the box bottom on the left edge and rises to the first
                // point's height so the filled area is closed on the left.
                getPath().lineTo(iX, iYTemp);
                int iYPrev = iYTemp;

                // Starting at index 0 adds a first segment from the left edge to the first point's
                // x.
                for (int i = 0; i < arrayDataY.length; i++) {
                    iYTemp = iY + iHeight - (int) ((arrayDataY[i]) * iHeight / yAxis);
                    iCurX = iX + (int) (arrayDataX[i] * iWidth / dXLength);

                    // Mid-point 算法
                    int iMidPointX = (iXTemp + iCurX) >> 1;
                    int iMidPointY = iYTemp;
                    // Both control points sit at the segment's mid x, one at the previous height
                    // and one at the current, giving an S-shaped join that is flat at each point;
                    // from (0, 100) to (40, 60) they are (20, 100) and (20, 60).
                    getPath().cubicTo(iMidPointX, iYPrev,
                            iMidPointX, iMidPointY,
                            iCurX, iYTemp);

                    iXTemp = iCurX;
                    iYPrev = iYTemp;
                }

                // 闭合阴影区域
                getPath().lineTo(iXTemp, iBottom + iOffset);
                // Drops to iBottom at the last point's x and closes back to the start, so the fill
                // covers the area under the curve.
                getPath().close();
                getPath().offset(0, 0);
                canvas.drawPath(getPath(), getPaint());
            }
        }
        // 如果最高值、最低值相等则绘制直线
        else if (best <= worst) {
            // Equal values without a usable yAxis give the same mid-band rectangle as above.
            int iPos = iY + iHeight / 2 + iOffset;

            // 绘制曲线阴影区域
            getPath().moveTo(iX, iBottom);
            getPath().lineTo(iX, iPos);
            getPath().lineTo(iX + iWidth, iPos);
            getPath().lineTo(iX + iWidth, iBottom);
            getPath().close();
            canvas.drawPath(getPath(), getPaint());
        }
        // 否则不考虑Y轴的最大值
        else {
            int iCurX;
            int iXTemp = iX;
            double diffVal = best - worst;
            // worst maps to the band bottom and best to its top; with worst 2, best 10, iY 47,
            // height 175 and value 6, y is 47 + 175 - 87 = 135.
            int iYTemp = iY + iHeight - (int) ((arrayDataY[0] - worst) * iHeight / diffVal);

            // 从屏幕坐标的原点(0, sHeight-1)也就是实际坐标的原点
            // 开始绘制曲线,而不是从第一个点的位置开始绘制
            getPath().moveTo(iX, iBottom + iOffset);
            getPath().lineTo(iX, iYTemp);
            int iYPrev = iYTemp;

            for (int i = 0; i < arrayDataY.length; i++) {
                iYTemp = iY + iHeight - (int) ((arrayDataY[i] - worst) * iHeight / diffVal);
                iCurX = iX + (int) (arrayDataX[i] * iWidth / dXLength);

                // Mid-point 算法
                int iMidPointX = (iXTemp + iCurX) >> 1;
                int iMidPointY = iYTemp;
                getPath().cubicTo(iMidPointX, iYPrev,
                        iMidPointX, iMidPointY,
                        iCurX, iYTemp);

                iXTemp = iCurX;
                iYPrev = iYTemp;
            }

            // 闭合阴影区域
            getPath().lineTo(iXTemp, iBottom + iOffset);
            getPath().close();
            getPath().offset(0, 0);
            canvas.drawPath(getPath(), getPaint());
        }
    }

    // 绘制贝塞尔线型数据曲线-贝塞尔线型数据间的平滑连接
    private void drawBesselLine(Canvas canvas, int iX, int iY, int iWidth, int iHeight) {
        // 如果点为空或者为1,则不绘制曲线
        if (arrayDataY == null || arrayDataY.length <= 1)
            return;

        // Stroke style and width are set here because drawShadow leaves the shared paint in fill
        // style.
        getPaint().setColor(colorLine); // 设置贝塞尔曲线颜色
        getPaint().setAntiAlias(true); // 抗锯齿处理

        // 设置贝塞尔曲线宽度
        getPaint().setStrokeWidth(iBesselLineWidth);

        // 设置描边
        getPaint().setStyle(Paint.Style.STROKE);
        getPath().reset();

        // 如果设置了Y轴上的最大值,且最大值超过最佳值
        if (yAxis > 0 && yAxis >= best) {
            // All values equal under a fixed yAxis: a flat line through the middle of the band
            // rather than at the scaled height.
            if (best <= worst) //最大最小值一致时绘制的为直线
            {
                canvas.drawLine(iX, iY + iHeight / 2,
                        iX + iWidth, iY + iHeight / 2, getPaint());
            } else {
                int iCurX;
                int iXTemp = iX;
                // Same mapping as in drawShadow, so the curve lines up with its fill.
                int iYTemp = iY + iHeight - (int) ((arrayDataY[0]) * iHeight / yAxis);

                // 从左边界上第一个点的高度开始绘制曲线
                getPath().moveTo(iXTemp, iYTemp);
                int iYPrev = iYTemp;

                // x positions scale by dXLength, so an X value of 5 with length 10 on a 400 px
                // band lands at x 200.
                for (int i = 0; i < arrayDataY.length; i++) {
                    iYTemp = iY + iHeight - (int) ((arrayDataY[i]) * iHeight / yAxis);
                    iCurX = iX + (int) (arrayDataX[i] * iWidth / dXLength);

                    // Mid-point 算法
                    int iMidPointX = (iXTemp + iCurX) >> 1;
                    int iMidPointY = iYTemp;
                    // Mid-point control points as in drawShadow; each segment reaches the next
                    // point with a horizontal tangent.
                    getPath().cubicTo(iMidPointX, iYPrev,
                            iMidPointX, iMidPointY,
                            iCurX, iYTemp);

                    iXTemp = iCurX;
                    iYPrev = iYTemp;
                }

                // 绘制曲线
                canvas.drawPath(getPath(), getPaint());
            }
        }
        // 如果最高值、最低值相等则绘制直线
        else if (best <= worst) {
            // All values equal and no usable yAxis: a flat line across the band middle.
            canvas.drawLine(iX, iY + iHeight / 2,
                    iX + iWidth, iY + iHeight / 2, getPaint());
        } else {
            int iCurX;
            int iXTemp = iX;
            double diffVal = best - worst;
            // The first point's height relative to worst sets where the curve meets the left edge.
            int iYTemp = iY + iHeight - (int) ((arrayDataY[0] - worst) * iHeight / diffVal);

            // 从左边界上第一个点的高度开始绘制曲线
            getPath().moveTo(iXTemp, iYTemp);
            int iYPrev = iYTemp;

            for (int i = 0; i < arrayDataY.length; i++) {
                iYTemp = iY + iHeight - (int) ((arrayDataY[i] - worst) * iHeight / diffVal);
                iCurX = iX + (int) (arrayDataX[i] * iWidth / dXLength);

                // Mid-point 算法
                int iMidPointX = (iXTemp + iCurX) >> 1;
                int iMidPointY = iYTemp;
                getPath().cubicTo(iMidPointX, iYPrev,
                        iMidPointX, iMidPointY,
                        iCurX, iYTemp);

                iXTemp = iCurX;
                iYPrev = iYTemp;
            }

            // 绘制曲线
            canvas.drawPath(getPath(), getPaint());
        }
    }

    // 消息回调处理
    @Override
    protected void onDraw(Canvas canvas) {
        // The prompt comes first, then one chart mode chosen by bBesselLineMode.
        super.onDraw(canvas);

        drawPrompt(canvas);

        // 绘制贝塞尔线形图
        if (bBesselLineMode)
            drawChart(canvas);
        else
            drawPolyLinChart(canvas);
    }
}
