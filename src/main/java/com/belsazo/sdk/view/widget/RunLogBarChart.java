/*
 * Draws one rounded bar per data value, alternating highlight and normal colours, with an MM/dd
 * date label under each bar whose x timestamp is positive. It then draws a dashed line at the
 * average from the base class. Data comes from setArrayData and the dates from setArrayXData, and
 * both must be set before the view draws anything.
 */
package com.belsazo.sdk.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RunLogBarChart extends RunLogBaseChart {
	/**
	 * V_SPACE pads above and below the chart. SHADOW_SPACE is extra headroom above the tallest
	 * bar.
	 */
	private final int V_SPACE = 10;
	private final int SHADOW_SPACE = 40;
	/**
	 * The gap between bars, in bar widths, split half on each side of every bar.
	 */
	private final int radioSpace = 3;
	private final int ONE_DAY = 86400000;
	private long[] arrayXData;
	private int colorHighLight;
	private int colorNormal;
	private long startTime;

	public RunLogBarChart(Context context) {
		super(context);
	}

	public RunLogBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	public void setHighLightColor(int color) {
		colorHighLight = color;
	}

	public void setNormalColor(int color) {
		colorNormal = color;
	}

	public void setStartTime(long nStartTime) {
		startTime = nStartTime;
	}

	// x-axis dates
	public void setArrayXData(long[] value) {
		// This is indexed in step with the data array, so it needs at least as many entries as
		// setArrayData received.
		arrayXData = value;
	}

	/**
	 * get time string (MM/dd)
	 */
	private String getTimeString(long time) {
		SimpleDateFormat formatterDate = new SimpleDateFormat("MM/dd",
				Locale.getDefault());
		return formatterDate.format(new Date(time));
	}

	private void drawString(Canvas canvas, int iX, int iY, int color,
			String sValue) {
		this.getPaint().reset();
		this.getPaint().setTextSize(this.getTextSize());
		this.getPaint().setColor(color);
		iY = iY + this.getTextSize();
		int iWidth = (int) this.getPaint().measureText(sValue);
		// The text is centred on iX, and the label's top is at iY.
		iX -= iWidth / 2;
		if (sValue != null) {
			canvas.drawText(sValue, iX, iY, this.getPaint());
		}
	}

	private void drawChart(Canvas canvas) {
		double[] doubleData = this.getArrayData();
		// Nothing is drawn until both arrays are non-null and non-empty.
		if (doubleData != null && doubleData.length > 0 && arrayXData != null
				&& arrayXData.length > 0) {
			int iWidth = this.getWidth();
			int iHeight = this.getHeight();
			// With integer division each bar gets width / (4n), so a width of 400 and 7 values
			// give 14 px. The cell is then 56 px and the cap is 7 px.
			int iLineWidth = iWidth / (doubleData.length + doubleData.length
					* radioSpace);
			int iCellWidth = iLineWidth + iLineWidth * radioSpace;
			int iCylinderHeight = iLineWidth / 2;
			// Vertical room is taken for the date row, both paddings, the headroom and the cap. If
			// that leaves nothing, nothing is drawn.
			iHeight = iHeight - this.getTextSize() - V_SPACE * 2 - SHADOW_SPACE
					- iCylinderHeight;

			if (iHeight > 0) {
				// It starts at half a gap (21 px in the example), so there is equal spacing at
				// both ends.
				int iX = iLineWidth * radioSpace / 2;
				int iYLineBase = V_SPACE + iHeight + SHADOW_SPACE;
				int iY = 0;
				int iOffsetY = V_SPACE + SHADOW_SPACE;

				long lTime = startTime;
				boolean bHighLight = true;
				for (int i = 0; i < doubleData.length; i++) {
					// A timestamp of zero or below leaves that bar unlabelled.
					if (arrayXData[i] > 0L) {
						drawString(canvas, iX + iLineWidth / 2, iHeight
								+ iOffsetY + iCylinderHeight, this.getTextColor(),
								getTimeString(arrayXData[i]));
					}

					if (this.getBest() > 0) {
						iY = (int) (doubleData[i] * iHeight / this.getBest())
								+ iCylinderHeight;
					}
					// Bars run down to iYLineBase; a bar at best reaches SHADOW_SPACE + V_SPACE -
					// iCylinderHeight.
					if (iY >= 0) {
						drawVBar(canvas, iX, iHeight - iY + iOffsetY,
								iYLineBase, iLineWidth,
								bHighLight ? colorHighLight : colorNormal);
					}
					iX = iX + iCellWidth;
					lTime += ONE_DAY;

					// Even indices use colorHighLight and odd indices use colorNormal.
					if (bHighLight) {
						bHighLight = false;
					} else {
						bHighLight = true;
					}
				}

				// The line has no cap offset, so for a bar equal to the average it passes through
				// the centre of that bar's top cap.
				if (this.getBest() > 0) {
					drawHLine(
							canvas,
							(iHeight - (int) (this.getAverage()
									* iHeight / this.getBest()) + iOffsetY),
							this.getTextColor());
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawChart(canvas);
	}
}
