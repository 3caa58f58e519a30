package app.chord.view;

import android.graphics.Point;

/**
 * Chord diagram layout metrics, computed from the view size.
 */
public final class GridMetrics {

	public float cellSize;
	public float fretGap;
	public float fretStep;
	public float dotRadius;
	public float stringWidth;
	public float fretThickness;
	public float fretTextSize;
	public float fingerTextSize;
	public int fretCount;
	public int width;
	public int height;
	public int offsetX;
	public int offsetY;

	/**
	 * The board is the shorter side split into 7.5 units. For 600 x 800: unit 80, gap 10, cell
	 * 108, pitch 118, board height 38 + 472 + 90 = 600, offsetY 100.
	 */
	public final void measure(int w, int h) {
		width = Math.min(w, h);
		fretCount = 5;
		cellSize = width / 7.5f;
		fretThickness = cellSize / 8;
		fretGap = cellSize * 1.35f;
		fretStep = fretGap + fretThickness;
		dotRadius = cellSize * 0.9f / 2;
		stringWidth = dotRadius * 0.1f;
		height = (int) (cellSize * 0.475f +
				(fretStep * (fretCount - 1) + (fretThickness + cellSize)));
		fretTextSize = fingerTextSize = cellSize * 0.7f;
		offsetX = (w - width) / 2;
		offsetY = (h - height) / 2;
	}

	/**
	 * Negative frets count as 0 and sit half a cellSize from the edge; fret n is centred in cell n -
	 * 1. When vertical, highOrLeft mirrors across width; when horizontal, its absence mirrors
	 * across height.
	 */
	public final Point pointAt(int stringIndex, int fret, boolean vertical, boolean highOrLeft) {
		fret = fret < 0? 0 : fret;
		float baseX, baseY;
		if (vertical) {
			baseX = cellSize;
			baseY = fretGap / 2 + (fretThickness + cellSize);
			if (highOrLeft) {
				baseX = width - baseX;
			}
		} else {
			baseY = cellSize;
			baseX = fretGap / 2 + (fretThickness + cellSize);
			if (!highOrLeft) {
				baseX = height - baseX;
			}
		}
		Point p = new Point();
		int x;
		if (vertical) {
			float y;
			if (fret > 0) {
				fret--;
				y = fret * fretStep + baseY;
			} else {
				y = cellSize / 2;
			}
			p.y = (int) y;
			float shift = stringIndex * cellSize;
			x = highOrLeft ? (int) (baseX - shift) : (int) (shift + baseX);
		} else {
			p.y = (int) (stringIndex * cellSize + baseY);
			if (fret <= 0) {
				x = highOrLeft ? (int) (cellSize / 2) : (int) (height - cellSize / 2);
			} else {
				fret--;
				float shift = fret * fretStep;
				x = (int) (highOrLeft ? baseX + shift : baseX - shift);
			}
		}
		p.x = x;
		p.x += offsetX;
		p.y += offsetY;
		return p;
	}
}
