package com.belsazo.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.belsazo.sdk.R;

/**
 * Plays an animated gif (android.graphics.Movie), scaled to fit and centred. Attributes (GifView):
 * gif = a raw gif resource to play from the start, paused, round = cut to a circle like
 * CircleImageView, autoRotate = turn slowly like a record (also set by setAutoRotate while music
 * plays).
 */
public class GifView extends View {

	/** One turn every 20 seconds, as CircleImageView. */
	private static final float DEGREES_PER_MS = 360f / 20000f;
	/** Used when the gif reports no duration (a single frame). */
	private static final int DEFAULT_MOVIE_DURATION = 1000;
	private static final int FRAME_DELAY = 40;

	private Movie mMovie;
	private long lMovieStart = 0;
	private int iCurrentAnimationTime = 0;
	private boolean bPaused = false;
	private boolean bRound = false;
	private boolean bAutoRotate = false;
	private float fAngle = 0;
	private long lLastDrawTime = 0;
	private Path mClipPath = new Path();

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.gifViewStyle);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GifView, defStyle, 0);
		int iGifId = a.getResourceId(R.styleable.GifView_gif, 0);
		bPaused = a.getBoolean(R.styleable.GifView_paused, false);
		bRound = a.getBoolean(R.styleable.GifView_round, false);
		bAutoRotate = a.getBoolean(R.styleable.GifView_autoRotate, false);
		a.recycle();
		if (iGifId != 0) {
			mMovie = Movie.decodeStream(getResources().openRawResource(iGifId));
		}
		lLastDrawTime = SystemClock.uptimeMillis();
	}

	/**
	 * Starts the given movie from its first frame; null clears the view.
	 */
	public void setMovie(Movie movie) {
		mMovie = movie;
		// A start of 0 means "not started"; the next unpaused draw takes its own time as the
		// start.
		lMovieStart = 0;
		iCurrentAnimationTime = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * Repeated calls with the same value change nothing.
	 */
	public void setAutoRotate(boolean bRotate) {
		if (bAutoRotate == bRotate) {
			return;
		}
		bAutoRotate = bRotate;
		lLastDrawTime = SystemClock.uptimeMillis();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// The gif's own pixel size plus padding, resolved against the parent's limits.
		int w = resolveSize(mMovie.width() + getPaddingLeft() + getPaddingRight(),
				widthMeasureSpec);
		int h = resolveSize(mMovie.height() + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A zero-size movie would give an infinite scale below.
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (!bPaused) {
			if (lMovieStart == 0) {
				lMovieStart = now;
			}
			int duration = mMovie.duration();
			if (duration <= 0) {
				duration = DEFAULT_MOVIE_DURATION;
			}
			// Example: 2500 ms since start, duration 1000: frame time 500. While paused the last
			// frame time is kept.
			iCurrentAnimationTime = (int) ((now - lMovieStart) % duration);
		}
		if (bAutoRotate) {
			fAngle = (fAngle + (now - lLastDrawTime) * DEGREES_PER_MS) % 360f;
		}
		// Updated on every draw, so a rotation switched on later starts from this draw's time.
		lLastDrawTime = now;
		mMovie.setTime(iCurrentAnimationTime);

		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// Fits the whole gif and may enlarge it. Example: 300x200 space, 100x100 gif: scale 2.
		float scale = Math.min(width / mMovie.width(), height / mMovie.height());

		canvas.save();
		if (bRound) {
			mClipPath.reset();
			mClipPath.addCircle(cx, cy, Math.min(width, height) / 2f, Path.Direction.CW);
			canvas.clipPath(mClipPath);
		}
		canvas.rotate(fAngle, cx, cy);
		// The translation comes after the rotation, so the centred gif turns about the view
		// centre.
		canvas.translate(cx - mMovie.width() * scale / 2f, cy - mMovie.height() * scale / 2f);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();

		// Redraws continue only while playing or turning and visible; a paused, still gif is drawn
		// once.
		if ((!bPaused || bAutoRotate) && getVisibility() == View.VISIBLE) {
			postInvalidateDelayed(FRAME_DELAY);
		}
	}
}
