/*
 * Paints a grid whose rows and columns are the tens and units of WallCode, fills the cell at
 * Position dark and the others light, and writes a caption with the grid and WallSize. setPosition
 * replaces all three values and repaints.
 */
package wallview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JPanel;

/**
 * Draws the wall's displays (rows x 10 + columns), the one at the given position (column, row
 * from 0) filled, and the wall's size in pixels.
 */
class PositionPanel extends JPanel
{
	static final long	serialVersionUID	= 1L;

	int					Gap;
	/**
	 * 11 means a single display until setPosition is called.
	 */
	int					WallCode			= 11;
	Point				Position			= new Point();
	Dimension			WallSize			= new Dimension();

	PositionPanel(int gap)
	{
		Gap = gap;
		setBackground(Color.WHITE);
	}

	public void setPosition(int wallCode, Point position, Dimension size)
	{
		WallCode = wallCode;
		Position = position;
		WallSize = size;
		repaint();
	}

	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// A zero digit counts as 1. For example, code 23 gives 2 rows and 3 columns, and 30 gives
		// 3 rows and 1 column.
		int rows = Math.max(1, WallCode / 10), cols = Math.max(1, WallCode % 10);
		// 16 pixels at the bottom are kept for the caption. For example, width 200, Gap 4 and 3
		// columns give 65-pixel steps and 61-pixel cells.
		int cw = (getWidth() - Gap) / cols, ch = (getHeight() - Gap - 16) / rows;
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++) {
				g.setColor(c == Position.x && r == Position.y ? new Color(99, 115, 181) : new Color(214, 226, 247));
				g.fillRect(Gap + c * cw, Gap + r * ch, cw - Gap, ch - Gap);
			}
		g.setColor(Color.DARK_GRAY);
		g.drawString(rows + " x " + cols + ", " + WallSize.width + " x " + WallSize.height, Gap, getHeight() - 4);
	}
}
