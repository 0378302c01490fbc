/*
 * Draws, over the image, a filled quadrilateral in a resource colour whose bottom edge runs from
 * the bottom-left corner up to the right side. The edge rises by the width times tan 10°. It is
 * drawn after super.onDraw, so the fill covers the image content.
 */
package com.belsazo.sdk.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belsazo.sdk.R;

/**
 * 运行界面 最上方半透明背景图 音乐 imageview(底边向右上倾斜10度)
 * 
 */
public class RunBgForwardMusicImageView extends ImageView {
	private Paint mPaint = new Paint();
	private Path mPath = new Path();
	/**
	 * Only the two-argument constructor sets this; with the one-argument constructor it stays 0
	 * and the bottom edge is flat.
	 */
	private double dRatio;

	public RunBgForwardMusicImageView(Context context) {
		super(context);
	}

	public RunBgForwardMusicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.dRatio = Math.tan((10 * Math.PI / 180));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int iWidth = this.getWidth();
		int iHeight = this.getHeight();
		// For example, a width of 400 gives 400 * 0.1763 ≈ 70, so the right side stops 70 px above
		// the bottom.
		int iMargin = (int) (iWidth * this.dRatio);
		mPaint.setAntiAlias(true);
		mPaint.setColor(getResources().getColor(
				R.color.run_main_music_picforward_color));
		mPaint.setStyle(Paint.Style.FILL);
		mPath.reset();
		// The path points go top-left, top-right, right side at height minus margin, then
		// bottom-left.
		mPath.moveTo(0, 0);
		mPath.lineTo(iWidth, 0);
		mPath.lineTo(iWidth, iHeight - iMargin);
		mPath.lineTo(0, iHeight);
		mPath.moveTo(0, 0);
		mPath.close();

		canvas.drawPath(mPath, mPaint);
	}

}
