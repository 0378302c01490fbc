/*
 * Draws a bar chart of the base chart's data, with one rounded bar per value scaled against the
 * data maximum. Below each bar it places weekday labels for the week type or sparse day numbers
 * for the month type, then draws the x unit, y unit and the 0, half and maximum scale labels.
 * Spacing, colours, text size and data all come from the base class, so they must be set before
 * the view draws.
 */
package com.belsazo.sdk.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.belsazo.sdk.R;

public class RankingBarChart extends RunLogBaseChart {
	/**
	 * These are compared with iBarType in drawChart; any other value draws bars without x labels.
	 */
	private final int BAR_TYPE_WEEK = 2;
	private final int BAR_TYPE_MONTH = 3;
	private int iBarType;
	private int colorBar;
	/**
	 * Gap between bars, in bar widths; dCellWidth's factor of 3 is 1 + radioSpace.
	 */
	private final int radioSpace = 2;

	public RankingBarChart(Context context) {
		super(context);
		this.clear();
	}

	public RankingBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.clear();
	}

	/**
	 * Defaults the chart to the week layout.
	 */
	private void clear() {
		iBarType = 2;
	}

	public void setBarColor(int color) {
		colorBar = color;
	}

	public int getBarColor() {
		return colorBar;
	}

	public void setBarType(int iType) {
		iBarType = iType;
	}

	public int getBarType() {
		return iBarType;
	}

	/**
	 * iY is treated as the top of the text: the baseline is pushed down by one text size. iX is
	 * the left edge, the right edge or the centre, depending on iAlign.
	 */
	private void drawString(Canvas canvas, int iX, int iY, int color,
			String sValue, int iAlign) {
		this.getPaint().reset();
		this.getPaint().setTextSize(this.getTextSize());
		this.getPaint().setColor(color);
		iY = iY + this.getTextSize();
		int iWidth = (int) this.getPaint().measureText(sValue);
		switch (iAlign) {
		case STRING_ALIGN_LEFT:
			break;
		case STRING_ALIGN_RIGHT:
			iX = iX - iWidth;
			break;
		case STRING_ALIGN_CENTER:
			iX = iX - iWidth / 2;
			break;
		default:
			break;
		}
		if (sValue != null) {
			canvas.drawText(sValue, iX, iY, this.getPaint());
		}
	}

	private void drawChart(Canvas canvas) {
		String sText;
		int iY;
		double[] doubleData = getArrayData();
		if (doubleData != null && doubleData.length > 0) {
			int iWidth = this.getWidth();
			iWidth = iWidth - this.getChartHSpace() * 2;

			int iHeight = this.getHeight();
			// Solves n bars plus (n-1) gaps of radioSpace bar widths to fill the inner width. For
			// example, a width of 300 and 7 values give 300 / (7 + 6*2) ≈ 15.79.
			double dLineWidth = iWidth
					/ (1.0 * doubleData.length + (doubleData.length - 1)
							* radioSpace);
			// This is the bar-to-bar stride, so the last bar ends exactly at the right margin:
			// 15.79 * (3*6 + 1) = 300.
			double dCellWidth = dLineWidth * 3;

			// The cast applies to dLineWidth before the integer halving, so 15.79 gives 15 / 2 =
			// 7. That reserves room for the rounded cap.
			int iCylinderHeight = (int) dLineWidth / 2;
			iHeight = iHeight - this.getCharVSpace() * 2 - iCylinderHeight;
			if (iHeight > 0 && iWidth > 0) {
				double iX = this.getChartHSpace();
				int iYLineBase = this.getCharVSpace() + iHeight
						+ iCylinderHeight;
				iY = 0;
				int iOffsetY = this.getCharVSpace();
				int iBottomTextY = iHeight + iOffsetY + iCylinderHeight;
				// iX advances by one cell per value, and the label and bar for index i share the
				// same iX.
				for (int i = 0; i < this.getArrayData().length; i++) {
					switch (this.getBarType()) {
					// Indices 0 to 6 map to Monday through Sunday. Any other index draws an empty
					// label.
					case BAR_TYPE_WEEK:
						sText = "";
						if (i == 0) {
							sText = this.getContext().getString(
									R.string.monday);
						}
						if (i == 1) {
							sText = this.getContext().getString(
									R.string.tuesday);
						}
						if (i == 2) {
							sText = this.getContext().getString(
									R.string.wednesday);
						}
						if (i == 3) {
							sText = this.getContext().getString(
									R.string.thursday);
						}
						if (i == 4) {
							sText = this.getContext().getString(R.string.friday);
						}
						if (i == 5) {
							sText = this.getContext().getString(
									R.string.saturday);
						}
						if (i == 6) {
							sText = this.getContext().getString(R.string.sunday);
						}
						drawString(canvas, (int) (dLineWidth / 2 + iX),
								iBottomTextY, this.getTextColor(), sText,
								this.STRING_ALIGN_CENTER);
						break;
					// Only the first and last days and days 10 and 20 are labelled, as i + 1; for
					// 30 values that gives 1, 10, 20 and 30.
					case BAR_TYPE_MONTH:
						boolean b = (i == 0
								|| i == this.getArrayData().length - 1
								|| i == 9 || i == 19); // 0,9,19,length-1
						if (b == true) {
							sText = "" + (i + 1);
							drawString(canvas, (int) (dLineWidth / 2 + iX),
									iBottomTextY, this.getTextColor(), sText,
									this.STRING_ALIGN_CENTER);
						}
						break;
					default:
						break;
					}

					// The cap height is added so that a zero value still shows a small cap. iY
					// keeps its last value, 0 at first, when best is not positive.
					if (this.getBest() > 0) {
						iY = (int) (this.getArrayData()[i] * iHeight / this
								.getBest()) + iCylinderHeight;
					}
					// A bar is skipped when a negative value makes the scaled height plus the cap
					// height negative.
					if (iY >= 0) {
						// Each bar's bottom sits at the chart bottom, getCharVSpace() + iHeight. A
						// value equal to best reaches up to iOffsetY - iCylinderHeight.
						drawVBar(canvas, (int) iX,
								iHeight - iY + iOffsetY, iYLineBase
										- iCylinderHeight, (int) dLineWidth,
								this.getBarColor());
					}
					iX = iX + dCellWidth;
				}

				// String.format uses the default locale, so the scale labels may use a comma as
				// the decimal separator.
				drawString(canvas, this.getWidth() - this.getTextHSpace(),
						iBottomTextY, this.getTextColor(), this.getXUnit(),
						this.STRING_ALIGN_RIGHT); // x unit.
				drawString(canvas, this.getTextHSpace(), iOffsetY,
						this.getTextColor(),
						String.format("%.2f", this.getBest()),
						this.STRING_ALIGN_LEFT); // max value.
				// Subtracting one text size cancels drawString's shift, so the "0" baseline lands
				// on the chart bottom.
				drawString(canvas, this.getTextHSpace(), iOffsetY
						+ iHeight - this.getTextSize(), this.getTextColor(), "0",
						this.STRING_ALIGN_LEFT); // 0 value.
				drawString(canvas, this.getTextHSpace(), iOffsetY + iHeight
						/ 2, this.getTextColor(),
						String.format("%.2f", this.getBest() / 2),
						this.STRING_ALIGN_LEFT); // half of max value.
				drawString(canvas, this.getTextHSpace(), this.getTextVSpace(),
						this.getTextColor(), this.getYUnit(),
						this.STRING_ALIGN_LEFT); // y unit.
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawChart(canvas);
	}
}
