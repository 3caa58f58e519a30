package app.chord.view;

import android.graphics.Point;

/**
 * Chord diagram layout metrics, computed from the view size.
 */
public final class GridMetrics {

	public float unit;
	public float cellSize;
	public float cellPitch;
	public float radius;
	public float stroke;
	public float gap;
	public float labelWidth;
	public float labelHeight;
	public int maxColumns;
	public int boardSize;
	public int boardHeight;
	public int offsetX;
	public int offsetY;

	/**
	 * The board is the shorter side split into 7.5 units. For 600 x 800: unit 80, gap 10, cell
	 * 108, pitch 118, board height 38 + 472 + 90 = 600, offsetY 100.
	 */
	public final void measure(int w, int h) {
		boardSize = Math.min(w, h);
		maxColumns = 5;
		unit = boardSize / 7.5f;
		gap = unit / 8;
		cellSize = unit * 1.35f;
		cellPitch = cellSize + gap;
		radius = unit * 0.9f / 2;
		stroke = radius * 0.1f;
		boardHeight = (int) (unit * 0.475f +
				(cellPitch * (maxColumns - 1) + (gap + unit)));
		labelWidth = labelHeight = unit * 0.7f;
		offsetX = (w - boardSize) / 2;
		offsetY = (h - boardHeight) / 2;
	}

	/**
	 * Negative frets count as 0 and sit half a unit from the edge; fret n is centred in cell n -
	 * 1. When vertical, highOrLeft mirrors across boardSize; when horizontal, its absence mirrors
	 * across boardHeight.
	 */
	public final Point locate(int stringIndex, int fret, boolean vertical, boolean highOrLeft) {
		fret = fret < 0? 0 : fret;
		float baseX, baseY;
		if (vertical) {
			baseX = unit;
			baseY = cellSize / 2 + (gap + unit);
			if (highOrLeft) {
				baseX = boardSize - baseX;
			}
		} else {
			baseY = unit;
			baseX = cellSize / 2 + (gap + unit);
			if (!highOrLeft) {
				baseX = boardHeight - baseX;
			}
		}
		Point p = new Point();
		int x;
		if (vertical) {
			float y;
			if (fret > 0) {
				fret--;
				y = fret * cellPitch + baseY;
			} else {
				y = unit / 2;
			}
			p.y = (int) y;
			float shift = stringIndex * unit;
			x = highOrLeft ? (int) (baseX - shift) : (int) (shift + baseX);
		} else {
			p.y = (int) (stringIndex * unit + baseY);
			if (fret <= 0) {
				x = highOrLeft ? (int) (unit / 2) : (int) (boardHeight - unit / 2);
			} else {
				fret--;
				float shift = fret * cellPitch;
				x = (int) (highOrLeft ? baseX + shift : baseX - shift);
			}
		}
		p.x = x;
		p.x += offsetX;
		p.y += offsetY;
		return p;
	}
}
