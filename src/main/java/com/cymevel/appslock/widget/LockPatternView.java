/*
 * A 3 by 3 dot grid that turns touch input into an ordered list of cells. ACTION_DOWN clears the
 * last pattern, reports a start and tries to add a cell. ACTION_MOVE adds each new dot the finger
 * reaches, and ACTION_UP hands the list to onPatternDetected. pattern and drawn change together:
 * drawn marks the cells already in pattern, so each dot is used at most once. onDraw paints the
 * nine dots and joins the chosen cells in order, in a colour set by displayMode.
 */
package com.cymevel.appslock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3 x 3 grid of dots; the user draws a pattern by moving a finger over them.
 */
public class LockPatternView extends View {

	public static class Cell {
		/**
		 * Row and column are grid indices from 0 to 2, set by addCellAt only after its range
		 * checks.
		 */
		final int row;
		final int column;

		public Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}
	}

	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternCellAdded(List<Cell> pattern, MotionEvent last_event);

		void onPatternDetected(List<Cell> pattern);
	}

	/**
	 * Listeners receive this same list, not a copy. The next ACTION_DOWN clears it, so a listener
	 * that keeps the cells must copy them.
	 */
	private final List<Cell> pattern = new ArrayList<Cell>();
	/**
	 * drawn is indexed [row][column] and mirrors pattern's contents, so the duplicate check is a
	 * single array lookup.
	 */
	private final boolean[][] drawn = new boolean[3][3];
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private DisplayMode displayMode = DisplayMode.Correct;
	private OnPatternListener onPatternListener;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dotPaint.setColor(Color.GRAY);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeWidth(12);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		this.onPatternListener = onPatternListener;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		// invalidate makes onDraw run again, so the path turns red or green at once.
		invalidate();
	}

	private void clearPattern() {
		pattern.clear();
		for (boolean[] row : drawn) {
			Arrays.fill(row, false);
		}
		if (onPatternListener != null) {
			// The listener hears of the clear before onPatternStart, since ACTION_DOWN calls
			// clearPattern first.
			onPatternListener.onPatternCleared();
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clearPattern();
			if (onPatternListener != null) {
				onPatternListener.onPatternStart();
			}
			addCellAt(event);
			return true;
		case MotionEvent.ACTION_MOVE:
			addCellAt(event);
			return true;
		case MotionEvent.ACTION_UP:
			// A touch that ended on no dot leaves the list empty, and nothing is reported.
			if (onPatternListener != null && !pattern.isEmpty()) {
				onPatternListener.onPatternDetected(pattern);
			}
			return true;
		default:
			// Returning false for other actions, such as ACTION_CANCEL, means a cancelled gesture
			// is never reported as detected.
			return false;
		}
	}

	/** Adds the dot under the finger, when the finger is on one that is not yet in the pattern. */
	private void addCellAt(MotionEvent event) {
		float cellWidth = getWidth() / 3f;
		float cellHeight = getHeight() / 3f;
		// Example: in a 300 by 300 view each cell is 100 px, so a touch at (250, 40) gives row 0
		// and column 2.
		int row = (int) (event.getY() / cellHeight);
		int column = (int) (event.getX() / cellWidth);
		// The sign check is needed because the int cast truncates toward zero: -50 / 100 becomes
		// 0, not -1. row > 2 catches moves past the right or bottom edge.
		if (event.getX() < 0 || event.getY() < 0 || row > 2 || column > 2 || drawn[row][column]) {
			return;
		}
		float dx = event.getX() - (column + 0.5f) * cellWidth;
		float dy = event.getY() - (row + 0.5f) * cellHeight;
		// Only touches within a third of the smaller cell side count, which is 33.3 px for 100 px
		// cells. In the example the centre is (250, 50), so dx = 0 and dy = -10, and 100 < 1111
		// adds the cell. Crossing a cell's corner adds nothing.
		float hitRadius = Math.min(cellWidth, cellHeight) / 3f;
		if (dx * dx + dy * dy > hitRadius * hitRadius) {
			return;
		}
		drawn[row][column] = true;
		pattern.add(new Cell(row, column));
		if (onPatternListener != null) {
			// Both overloads fire for every added cell, the second with the event that added it.
			onPatternListener.onPatternCellAdded(pattern);
			onPatternListener.onPatternCellAdded(pattern, event);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / 3f;
		float cellHeight = getHeight() / 3f;
		// Dots are an eighth of the smaller cell side, 12.5 px for 100 px cells, smaller than the
		// hit radius.
		float dotRadius = Math.min(cellWidth, cellHeight) / 8f;
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				canvas.drawCircle((column + 0.5f) * cellWidth, (row + 0.5f) * cellHeight, dotRadius, dotPaint);
			}
		}
		pathPaint.setColor(displayMode == DisplayMode.Wrong ? Color.RED : Color.GREEN);
		// Starting at 1 draws one segment for each pair of neighbouring cells, so a one-cell
		// pattern shows no line.
		for (int i = 1; i < pattern.size(); i++) {
			Cell from = pattern.get(i - 1);
			Cell to = pattern.get(i);
			canvas.drawLine((from.column + 0.5f) * cellWidth, (from.row + 0.5f) * cellHeight,
					(to.column + 0.5f) * cellWidth, (to.row + 0.5f) * cellHeight, pathPaint);
		}
	}
}
