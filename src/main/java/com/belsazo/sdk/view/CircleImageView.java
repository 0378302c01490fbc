package com.belsazo.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belsazo.sdk.R;

/**
 * ImageView cut to the largest circle that fits, with an optional ring (border_width,
 * border_color). With setAutoRotate(true) the picture turns slowly like a record while music plays;
 * turning it off leaves the picture where it stopped.
 */
public class CircleImageView extends ImageView {

	/** One turn every 20 seconds. */
	private static final float DEGREES_PER_MS = 360f / 20000f;
	/** About 25 frames a second is smooth enough for a slow turn. */
	private static final int FRAME_DELAY = 40;

	private Path mClipPath = new Path();
	private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int iBorderWidth;
	private int iBorderColor;

	private boolean bAutoRotate = false;
	private float fAngle = 0;
	private long lLastDrawTime = 0;

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		iBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		iBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE);
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(iBorderWidth);
		mBorderPaint.setColor(iBorderColor);
	}

	/**
	 * Repeated calls with the same value change nothing, so the caller may call it on every
	 * refresh.
	 */
	public void setAutoRotate(boolean bRotate) {
		if (bAutoRotate == bRotate) {
			return;
		}
		bAutoRotate = bRotate;
		// The clock restarts, so time spent not turning is not added as one jump.
		lLastDrawTime = SystemClock.uptimeMillis();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() == null) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The largest circle that fits. Example: a 200x100 view gives radius 50.
		float radius = Math.min(cx, cy);

		if (bAutoRotate) {
			long now = SystemClock.uptimeMillis();
			// Example: a 40 ms frame turns 40 × 0.018 = 0.72 degrees. The % 360 keeps the angle
			// small so float precision holds.
			fAngle = (fAngle + (now - lLastDrawTime) * DEGREES_PER_MS) % 360f;
			lLastDrawTime = now;
		}

		canvas.save();
		mClipPath.reset();
		mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.clipPath(mClipPath);
		// The clip is set before the rotation, so the circle stays still while the picture turns
		// under it.
		canvas.rotate(fAngle, cx, cy);
		super.onDraw(canvas);
		canvas.restore();

		if (iBorderWidth > 0) {
			// Drawn after restore so the ring does not turn; half a stroke in keeps the whole ring
			// inside the view.
			canvas.drawCircle(cx, cy, radius - iBorderWidth / 2f, mBorderPaint);
		}

		if (bAutoRotate) {
			// Each frame asks for the next while turning; when turned off, the chain ends after
			// one more draw.
			postInvalidateDelayed(FRAME_DELAY);
		}
	}
}
