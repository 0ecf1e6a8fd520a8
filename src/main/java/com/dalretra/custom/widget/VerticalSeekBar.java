/*
 * A standard SeekBar turned on its side, with 0 at the bottom and the maximum at the top. Measure
 * and size callbacks are passed to the superclass with width and height swapped, and onDraw
 * rotates the canvas, so the superclass still lays out and draws a horizontal bar. Touches are
 * handled here by mapping the Y coordinate to a progress value. Start and stop of a drag, and
 * every progress change, go to this class's own listener.
 */
package com.dalretra.custom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直方向的SeekBar：底部为0，顶部为最大值。触摸和setProgress引起的变化都通知给
 * VerticalSeekBar.OnSeekBarChangeListener。
 */
public class VerticalSeekBar extends SeekBar {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VerticalSeekBar verticalSeekBar);

		void onStopTrackingTouch(VerticalSeekBar verticalSeekBar);
	}

	private OnSeekBarChangeListener onSeekBarChangeListener;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; changes made in that span are
	 * reported as coming from the user.
	 */
	private boolean isTracking = false;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		onSeekBarChangeListener = listener;
		// The platform listener forwards only progress changes. Its tracking callbacks stay empty
		// because onTouchEvent replaces the superclass touch handling and reports start and stop
		// itself.
		super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (onSeekBarChangeListener != null) {
					onSeekBarChangeListener.onProgressChanged(VerticalSeekBar.this, progress,
							fromUser || isTracking);
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures with the specs swapped, then swaps the result. For example, a slot 40 wide and
		// 300 tall is measured as 300 × 40 and stored as 40 × 300.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The superclass places the track and thumb as if the bar were h wide and w tall.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// 按新进度沿长边重新摆放滑块
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Rotating −90° around the origin moves the drawing above the view. Translating by −height
		// brings it back inside, with the start of the bar at the bottom.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar consumes nothing, so the event can go to other views.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isTracking = true;
			if (onSeekBarChangeListener != null) {
				onSeekBarChangeListener.onStartTrackingTouch(this);
			}
			setProgressFromTouch(event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			setProgressFromTouch(event.getY());
			break;
		case MotionEvent.ACTION_UP:
			setProgressFromTouch(event.getY());
			isTracking = false;
			if (onSeekBarChangeListener != null) {
				onSeekBarChangeListener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			isTracking = false;
			if (onSeekBarChangeListener != null) {
				onSeekBarChangeListener.onStopTrackingTouch(this);
			}
			break;
		default:
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	private void setProgressFromTouch(float y) {
		// Track length without padding; a bar with no room yet ignores the touch.
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height <= 0) {
			return;
		}
		float fromBottom = getHeight() - getPaddingBottom() - y;
		// For example, a view 200 tall with 10 padding top and bottom has a 180 track. A touch at
		// y = 100 gives 200 − 10 − 100 = 90 from the bottom, and with max 100 that is round(100 ×
		// 90 / 180) = 50. Touches past either end are clamped to 0 or max.
		int progress = Math.round(getMax() * fromBottom / height);
		setProgress(Math.max(0, Math.min(getMax(), progress)));
	}
}
