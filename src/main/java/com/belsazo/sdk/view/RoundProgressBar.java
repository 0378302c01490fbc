package com.belsazo.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belsazo.sdk.R;

/**
 * Round progress: a ring in roundColor with the done part drawn over it in roundProgressColor,
 * clockwise from the top. With fillstyle FILL the done part is a filled pie instead of an arc;
 * with textIsDisplayable the percent is written in the middle.
 */
public class RoundProgressBar extends View {

	/** fillstyle values, in the order of the enum (R.id.STROKE, R.id.FILL). */
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();

	private int iRoundColor;
	private int iRoundProgressColor;
	private float fRoundWidth;
	private int iTextColor;
	private float fTextSize;
	private int iMax;
	private boolean bTextIsDisplayable;
	private int iStyle;

	/**
	 * Always within 0..iMax.
	 */
	private int iProgress = 0;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		iRoundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		iRoundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor,
				0xffff8a00);
		// The defaults are in dp (a 3 dp ring and 12 dp text), turned into pixels with the
		// density.
		fRoundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 3 * density);
		iTextColor = a.getColor(R.styleable.RoundProgressBar_textColor, 0xffff8a00);
		fTextSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 12 * density);
		iMax = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		bTextIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, false);
		iStyle = a.getInt(R.styleable.RoundProgressBar_fillstyle, STROKE);
		a.recycle();
		// A max of 0 or less would make the sweep and percent in onDraw divide by zero, so 100 is
		// used instead.
		if (iMax <= 0) {
			iMax = 100;
		}
	}

	/**
	 * Values outside 0..max are clamped. Safe to call from any thread.
	 */
	public void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > iMax) {
			progress = iMax;
		}
		// The bar is redrawn only on a change. postInvalidate is what allows calls off the main
		// thread.
		if (progress != iProgress) {
			iProgress = progress;
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Half the stroke is taken off so the ring's outer edge stays inside the view: a 100 px
		// view with a 3 px stroke gives radius 48.5.
		float radius = Math.min(cx, cy) - fRoundWidth / 2;
		if (radius <= 0) {
			return;
		}

		// the ring
		mPaint.setShader(null);
		mPaint.setColor(iRoundColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(fRoundWidth);
		canvas.drawCircle(cx, cy, radius, mPaint);

		// the done part
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		mPaint.setColor(iRoundProgressColor);
		// For example, 25 of 100 gives a 90 degree sweep. The start angle of -90 is the top.
		float sweep = 360f * iProgress / iMax;
		if (iStyle == FILL) {
			mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (iProgress != 0) {
				canvas.drawArc(mOval, -90, sweep, true, mPaint);
			}
		} else {
			mPaint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(mOval, -90, sweep, false, mPaint);
		}

		// the percent
		if (bTextIsDisplayable && iStyle == STROKE) {
			// The percent is truncated: 199 of 200 shows 99%.
			int percent = (int) (100f * iProgress / iMax);
			mPaint.setStyle(Paint.Style.FILL);
			// The ring's stroke settings are undone so they do not thicken the text.
			mPaint.setStrokeWidth(0);
			mPaint.setColor(iTextColor);
			mPaint.setTextSize(fTextSize);
			mPaint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// The baseline moves by half of ascent plus descent, which centres the text vertically
			// on cy.
			canvas.drawText(percent + "%", cx, cy - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}
}
