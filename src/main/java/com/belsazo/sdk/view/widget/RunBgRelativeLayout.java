/*
 * Fills a right-angled triangle in the bottom-right corner of the layout, using a resource colour.
 * Its hypotenuse rises from the bottom-left corner to the right edge at 10° (width times tan 10°).
 * It is painted in onDraw, so children, drawn afterwards in dispatchDraw, appear on top of it.
 */
package com.belsazo.sdk.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belsazo.sdk.R;

/**
 * 运行界面 下方背景 容器 (右下角10度三角形)
 * 
 * 
 */
public class RunBgRelativeLayout extends RelativeLayout {
	private Paint mPaint = new Paint();
	private Path mPath = new Path();
	private double dRatio;

	public RunBgRelativeLayout(Context context) {
		super(context);
	}

	public RunBgRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set only here; a layout built with the one-argument constructor gets a zero ratio and a
		// triangle with no height.
		this.dRatio = Math.tan((10 * Math.PI / 180));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Being a ViewGroup, this layout has onDraw called only when it is not marked
		// will-not-draw, for example when it has a background.
		super.onDraw(canvas);
		int iWidth = this.getWidth();
		int iHeight = this.getHeight();
		int iMargin = (int) (iWidth * this.dRatio);
		mPaint.setAntiAlias(true);
		mPaint.setColor(getResources().getColor(
				R.color.run_main_background));
		mPaint.setStyle(Paint.Style.FILL);
		mPath.reset();
		// The corners are bottom-left, right edge raised by iMargin, and bottom-right; a width of
		// 400 raises the right edge by about 70 px.
		mPath.moveTo(0, iHeight);
		mPath.lineTo(iWidth, iHeight - iMargin);
		mPath.lineTo(iWidth, iHeight);
		mPath.lineTo(0, iHeight);
		mPath.close();

		canvas.drawPath(mPath, mPaint);
	}

}
