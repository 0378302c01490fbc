/*
 * Provides the base view for the run-log bar charts: it stores the data array, spacing, text and
 * colour settings, and offers drawing helpers. setArrayData stores the data and derives best and
 * average right away, and subclasses read these in onDraw to scale bars and lines. A single lazily
 * created Paint, Path and dash effect are shared by every helper, and each helper resets the paint
 * before configuring it.
 */
package com.belsazo.sdk.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图表基础类
 *
 */
public class RunLogBaseChart extends View {

	/**
	 * These are passed by subclasses to their own aligned-text helpers.
	 */
	protected final int STRING_ALIGN_CENTER = 0;
	protected final int STRING_ALIGN_LEFT = 1;
	protected final int STRING_ALIGN_RIGHT = 2;      
	/**
	 * Text spacing places unit and scale labels. Chart spacing insets the bar area and is read
	 * through getChartHSpace and getCharVSpace.
	 */
	private int iTextHSpace;
	private int iChartHSpace;
	private int iTextVSpace;
	private int iChartVSpace;
	private int colorHLine;
	private int colorVLine;
	private double best;
	private double average;
	/**
	 * Null until setArrayData is called; subclasses draw nothing while it is null or empty.
	 */
	private double[] arrayData;
	private String sXUnit;
	private String sYUnit;
	private String stringBestValue;
	private String stringAverageValue;
	private int iTextSize;
	private int colorText;
	private Paint paint;
	private PathEffect effects;
	private Path path;

	public RunLogBaseChart(Context context) {
		super(context);
		this.clear();
	}

	public RunLogBaseChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.clear();
	}

	/**
	 * 初始化设置参数
	 */
	private void clear() {
		// Called from both constructors; it zeroes every setting and drops the lazy drawing
		// objects so they are rebuilt on first use. It leaves the text colour at its default of 0.
		colorHLine = 0;
		colorVLine = 0;
		iTextSize = 0;
		best = 0;
		average = 0;
		arrayData = null;
		paint = null;
		effects = null;
		path = null;
		stringBestValue = null;
		stringAverageValue = null;
		sXUnit = null;
		sYUnit = null;
		iTextHSpace = 0;
		iChartHSpace = 0;
		iTextVSpace = 0;
		iChartVSpace = 0;
	}

	public void setTextHSpace(int iValue) {
		iTextHSpace = iValue;
	}

	public int getTextHSpace() {
		return iTextHSpace;
	}

	public void setChartHSpace(int iValue) {
		iChartHSpace = iValue;
	}

	public int getChartHSpace() {
		return iChartHSpace;
	}

	public void setTextVSpace(int iValue) {
		iTextVSpace = iValue;
	}

	public int getTextVSpace() {
		return iTextVSpace;
	}

	public void setChartVSpace(int iValue) {
		iChartVSpace = iValue;
	}

	public int getCharVSpace() {
		return iChartVSpace;
	}

	/**
	 * 设置array数组，并计算best最大值，及average平均值
	 *
	 * @param value double[]
	 */
	public void setArrayData(double[] value) {
		// Best and average are recomputed here, so changing the array's contents later without
		// calling this again leaves them out of date.
		arrayData = value;
		parseDataArray();
	}

	public int getColorHLine() {
		return colorHLine;
	}

	public void setColorHLine(int colorHLine) {
		this.colorHLine = colorHLine;
	}

	public int getColorVLine() {
		return colorVLine;
	}

	public void setColorVLine(int colorVLine) {
		this.colorVLine = colorVLine;
	}

	public double[] getArrayData() {
		return arrayData;
	}

	public double getBest() {
		return best;
	}

	public double getAverage() {
		return average;
	}

	private void setBest(double value) {
		best = value;
	}

	private void setAverage(double value) {
		average = value;
	}

	public String getBestValueString() {
		return stringBestValue;
	}

	public void setBestValueString(String value) {
		stringBestValue = value;
	}

	public String getAverageValueString() {
		return stringAverageValue;
	}

	public void setAverageValueString(String value) {
		stringAverageValue = value;
	}

	public void setTextSize(int iValue) {
		iTextSize = iValue;
	}

	public int getTextSize() {
		return iTextSize;
	}

	public void setTextColor(int color) {
		colorText = color;
	}

	public int getTextColor() {
		return colorText;
	}

	public String getXUnit() {
		return sXUnit;
	}

	public void setXUnit(String sValue) {
		sXUnit = sValue;
	}

	public String getYUnit() {
		return sYUnit;
	}

	public void setYUnit(String sValue) {
		sYUnit = sValue;
	}

	/**
	 * 获取paint
	 *
	 * @return paint
	 */
	protected Paint getPaint() {
		// The paint is created once and then reused by every helper.
		if (paint != null) {
			return paint;
		} else {
			paint = new Paint();
			return paint;
		}
	}

	protected PathEffect getPathEffect() {
		if (effects == null) {
			// Dashes are 8 px on and 8 px off, starting one pixel into the pattern.
			effects = new DashPathEffect(new float[] { 8, 8, 8, 8 }, 1);
		}
		return effects;
	}

	protected Path getPath() {
		if (path == null) {
			path = new Path();
		}

		return path;
	}

	/**
	 * Best is the largest entry of any sign. Average is seeded with the first entry, adds each
	 * later positive entry, and is divided by the count of positive entries: [3, 0, 5] gives best
	 * 5 and average (3+5)/2 = 4. A null or empty array leaves the old values, and with no positive
	 * entries the average stays at the first entry.
	 */
	protected void parseDataArray() {
		double[] doubleData = this.getArrayData();
		if (doubleData != null && doubleData.length > 0) {
			double dBest = doubleData[0];
			double dAverage = doubleData[0];
			int iCount = 0;
			if (doubleData[0] > 0) {
				iCount = iCount + 1;
			}

			for (int i = 1; i < doubleData.length; i++) {
				if (dBest < doubleData[i]) {
					dBest = doubleData[i];
				}
				if (doubleData[i] > 0) {
					dAverage += doubleData[i];
					iCount += 1;
				}
			}

			if (iCount > 0) {
				dAverage = dAverage / iCount;
			}

			this.setBest(dBest);
			this.setAverage(dAverage);
		}
	}

	/**
	 * 画hline
	 *
	 * @param canvas
	 * @param iY
	 *            y横坐标轴坐标
	 * @param color
	 *            颜色值
	 */
	protected void drawHLine(Canvas canvas, int iY, int color) {
		// Draws a one-pixel dashed line across the view's full width at height iY.
		this.getPaint().reset();
		this.getPaint().setStyle(Paint.Style.STROKE);
		this.getPaint().setStrokeWidth(1);
		this.getPaint().setColor(color);
		this.getPath().reset();
		this.getPath().moveTo(0, iY);
		this.getPath().lineTo(this.getWidth(), iY);
		this.getPaint().setPathEffect(this.getPathEffect());
		canvas.drawPath(this.getPath(), this.getPaint());
	}

	/**
	 * 画 title value
	 *
	 * @param canvas
	 *            canvas
	 * @param iX
	 *            x轴
	 * @param iY
	 *            y轴
	 * @param color
	 *            颜色值
	 * @param sTitle
	 *            字符串标题
	 * @param sValue
	 *            字符串值
	 */
	protected void drawString(Canvas canvas, int iX, int iY, int color,
							  String sTitle, String sValue) {
		// The title's top is at iY; the value is drawn one text size plus 5 px further down.
		this.getPaint().reset();
		this.getPaint().setTextSize(this.getTextSize());
		this.getPaint().setColor(color);
		// draw title
		iY = iY + this.getTextSize();
		if (sTitle != null) {
			canvas.drawText(sTitle, iX, iY, this.getPaint());
		}
		// draw value
		iY = iY + this.getTextSize() + 5;
		if (sValue != null) {
			canvas.drawText(sValue, iX, iY, this.getPaint());
		}
	}

	/**
	 * Draws a bar whose top is at iY1 and whose body runs to iY2. It adds a half-circle cap of
	 * radius iBarWidth/2 on top and a half circle just below iY2. For example, iY1=40, iY2=100 and
	 * width 14 give a body from 47 to 100, a cap from 40 to 54 and a bottom arc reaching 107. Bars
	 * no taller than their width become a single flattened oval at iY2.
	 */
	protected void drawVBar(Canvas canvas, int iX, int iY1, int iY2,
			int iBarWidth, int color) {

		this.getPaint().reset();
		this.getPaint().setAntiAlias(true);
		this.getPaint().setStyle(Paint.Style.FILL);
		this.getPaint().setColor(color);
		int iRadius = iBarWidth / 2;
		int iDrawY = iY1;
		if (iY1 + iBarWidth < iY2) {
			iDrawY = iY1 + iRadius;
			// body and top cap
			canvas.drawRect(iX, iDrawY, iX + iBarWidth, iY2, this.getPaint());
			canvas.drawArc(
					new RectF(iX, iDrawY - iRadius, iX + iBarWidth, iDrawY
							+ iRadius), 0, -180, false, this.getPaint());

			// bottom
			iDrawY = iY2;
			canvas.drawArc(
					new RectF(iX, iDrawY - iRadius, iX + iBarWidth, iDrawY
							+ iRadius), 0, 180, false, this.getPaint());
		} else {
			iDrawY = iY2;
			canvas.drawArc(new RectF(iX, iDrawY - iRadius + 10, iX
					+ iBarWidth, iDrawY + iRadius), 0, 360, false,
					this.getPaint());
		}
	}
}
