/*
 * Stand-in replacement for the maker's com.rgb.vscreen library, which cannot be had: the virtual
 * screen that draws the wall's windows. Written from its callers in this project.
 */
package com.rgb.vscreen;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.MouseInputAdapter;

/**
 * Draws each window of the wall, scaled from the output size to the panel, stacked by priority
 * (1 on top) over the display grid. A click selects the window under the mouse, a drag moves it
 * and a drag of its lower-right corner resizes it; the move is reported once, on release, in
 * output coordinates. Windows are numbered from 1.
 */
public class ForteVirtualWindowPanel extends JPanel
{
	static final long		serialVersionUID	= 1L;
	static final int		CORNER				= 8;

	WindowPanelListener		Listener;
	boolean					fExtendedMode;
	JPopupMenu				PanelMenu, WindowMenu;
	Dimension				OutputSize			= new Dimension(1280, 1024);
	int						WallLayout			= 11;
	int						SelectedWindow		= 1;
	Rectangle[]				Rects;
	boolean[]				Enabled, Bordered, LargeLabel, LabelVisible;
	int[]					BorderWidth, Priority;
	String[]				Source, Label, LabelPosition, LabelJustify;
	Color[][]				Colors;

	public ForteVirtualWindowPanel(int windowCount, Object owner)
	{
		int n = windowCount + 1;
		Rects = new Rectangle[n];
		Enabled = new boolean[n];
		Bordered = new boolean[n];
		LargeLabel = new boolean[n];
		LabelVisible = new boolean[n];
		BorderWidth = new int[n];
		Priority = new int[n];
		Source = new String[n];
		Label = new String[n];
		LabelPosition = new String[n];
		LabelJustify = new String[n];
		Colors = new Color[n][3];
		for (int i = 0; i < n; i++) {
			Rects[i] = new Rectangle();
			Priority[i] = i;
			Label[i] = "";
			Source[i] = "";
			Colors[i] = new Color[] { Color.BLUE, Color.WHITE, Color.BLACK };
		}
		setBackground(new Color(240, 240, 240));
		setPreferredSize(new Dimension(400, 320));
		MouseHandler mh = new MouseHandler();
		addMouseListener(mh);
		addMouseMotionListener(mh);
	}

	public void setPanelListener(WindowPanelListener l)
	{
		Listener = l;
	}

	/**
	 * Kept; the panel draws the same either way.
	 */
	public void setExtendedMode(boolean mode)
	{
		fExtendedMode = mode;
	}

	public void setPanelMenu(JPopupMenu menu)
	{
		PanelMenu = menu;
	}

	public void setWindowMenu(JPopupMenu menu)
	{
		WindowMenu = menu;
	}

	public void setOutputSize(Dimension d)
	{
		if (d.width > 0 && d.height > 0)
			OutputSize = new Dimension(d);
	}

	/**
	 * Rows x 10 + columns.
	 */
	public void setWallLayout(int layout)
	{
		WallLayout = layout;
		repaint();
	}

	public void rescale()
	{
		repaint();
	}

	public void updateView()
	{
		repaint();
	}

	public int getWindowCount()
	{
		return Rects.length - 1;
	}

	public int getSelectedWindow()
	{
		return SelectedWindow;
	}

	public void highlightWindow(int win)
	{
		if (win > 0 && win < Rects.length)
			SelectedWindow = win;
		repaint();
	}

	public void setWindowPosition(int win, int x, int y)
	{
		Rects[win].setLocation(x, y);
	}

	public void setWindowSize(int win, int w, int h)
	{
		Rects[win].setSize(w, h);
	}

	public void setWindowEnabled(int win, boolean enabled)
	{
		Enabled[win] = enabled;
	}

	public void setWindowSource(int win, String source)
	{
		Source[win] = source;
	}

	public void setWindowBorder(int win, boolean border, int width)
	{
		Bordered[win] = border;
		BorderWidth[win] = width;
	}

	public void setLargeLabel(int win, boolean large)
	{
		LargeLabel[win] = large;
	}

	public void setLabelVisible(int win, boolean visible)
	{
		LabelVisible[win] = visible;
	}

	public void setWindowLabel(int win, String label)
	{
		Label[win] = label;
	}

	/**
	 * Position TOP or BOTTOM, justification LEFT, CENTER or RIGHT.
	 */
	public void setLabelPlacement(int win, String position, String justify)
	{
		LabelPosition[win] = position;
		LabelJustify[win] = justify;
	}

	/**
	 * Slot 0 border, 1 label background, 2 label text; window 0 slot 5 is the panel.
	 */
	public void setWindowColor(int win, int slot, Color c)
	{
		if (win == 0 && slot == 5)
			setBackground(c);
		else
			Colors[win][slot] = c;
		repaint();
	}

	/**
	 * Priority of window i + 1 at index i.
	 */
	public void setWindowPriorities(int[] priorities)
	{
		for (int i = 0; i < priorities.length && i + 1 < Priority.length; i++)
			Priority[i + 1] = priorities[i];
		repaint();
	}

	public int getWindowPriority(int win)
	{
		return Priority[win];
	}

	public boolean getWindowEnableState(int win)
	{
		return Enabled[win];
	}

	public Point getWindowPosition(int win)
	{
		return Rects[win].getLocation();
	}

	public Dimension getWindowSize(int win)
	{
		return Rects[win].getSize();
	}

	double scaleX()
	{
		return (double) getWidth() / OutputSize.width;
	}

	double scaleY()
	{
		return (double) getHeight() / OutputSize.height;
	}

	Rectangle toPanel(Rectangle r)
	{
		return new Rectangle((int) Math.round(r.x * scaleX()), (int) Math.round(r.y * scaleY()),
				(int) Math.round(r.width * scaleX()), (int) Math.round(r.height * scaleY()));
	}

	/**
	 * The windows from the bottom of the stack to the top.
	 */
	int[] stackOrder()
	{
		Integer[] order = new Integer[Rects.length - 1];
		for (int i = 0; i < order.length; i++)
			order[i] = Integer.valueOf(i + 1);
		java.util.Arrays.sort(order, new java.util.Comparator<Integer>() {
			public int compare(Integer a, Integer b)
			{
				return Priority[b.intValue()] - Priority[a.intValue()];
			}
		});
		int[] o = new int[order.length];
		for (int i = 0; i < o.length; i++)
			o[i] = order[i].intValue();
		return o;
	}

	/**
	 * The top enabled window at panel point p, or 0.
	 */
	int windowAt(Point p)
	{
		int[] order = stackOrder();
		for (int i = order.length - 1; i >= 0; i--)
			if (Enabled[order[i]] && toPanel(Rects[order[i]]).contains(p))
				return order[i];
		return 0;
	}

	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		int rows = Math.max(1, WallLayout / 10), cols = Math.max(1, WallLayout % 10);
		g2.setColor(Color.GRAY);
		g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] { 4, 4 }, 0));
		for (int r = 1; r < rows; r++)
			g2.drawLine(0, getHeight() * r / rows, getWidth(), getHeight() * r / rows);
		for (int c = 1; c < cols; c++)
			g2.drawLine(getWidth() * c / cols, 0, getWidth() * c / cols, getHeight());
		for (int w : stackOrder()) {
			if (!Enabled[w])
				continue;
			Rectangle r = toPanel(Rects[w]);
			g2.setColor(w == SelectedWindow ? new Color(214, 226, 247) : new Color(250, 250, 250));
			g2.fillRect(r.x, r.y, r.width, r.height);
			g2.setColor(Colors[w][0]);
			g2.setStroke(new BasicStroke(Bordered[w] ? Math.max(1, BorderWidth[w]) : 1));
			g2.drawRect(r.x, r.y, r.width - 1, r.height - 1);
			g2.setFont(getFont().deriveFont(Font.PLAIN, 11f));
			g2.setColor(Color.DARK_GRAY);
			g2.drawString(Source[w], r.x + 4, r.y + r.height / 2 + 5);
			if (LabelVisible[w] && Label[w].length() > 0) {
				g2.setFont(getFont().deriveFont(Font.BOLD, LargeLabel[w] ? 15f : 11f));
				int tw = g2.getFontMetrics().stringWidth(Label[w]) + 6, th = g2.getFontMetrics().getHeight();
				int lx = "RIGHT".equals(LabelJustify[w]) ? r.x + r.width - tw : "CENTER".equals(LabelJustify[w]) ? r.x + (r.width - tw) / 2 : r.x;
				int ly = "BOTTOM".equals(LabelPosition[w]) ? r.y + r.height - th : r.y;
				g2.setColor(Colors[w][1]);
				g2.fillRect(lx + 1, ly + 1, tw, th);
				g2.setColor(Colors[w][2]);
				g2.drawString(Label[w], lx + 4, ly + th - 3);
			}
		}
	}

	class MouseHandler extends MouseInputAdapter
	{
		int			DragWindow;
		boolean		fResize, fMoved;
		Point		Start;
		Rectangle	StartRect;

		public void mousePressed(MouseEvent e)
		{
			int w = windowAt(e.getPoint());
			DragWindow = 0;
			fMoved = false;
			if (w > 0) {
				highlightWindow(w);
				if (Listener != null)
					Listener.onWindowSelected(ForteVirtualWindowPanel.this, w);
			}
			if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
				JPopupMenu m = w > 0 ? WindowMenu : PanelMenu;
				if (m != null)
					m.show(ForteVirtualWindowPanel.this, e.getX(), e.getY());
			} else if (w > 0) {
				Rectangle r = toPanel(Rects[w]);
				DragWindow = w;
				Start = e.getPoint();
				StartRect = new Rectangle(Rects[w]);
				fResize = e.getX() >= r.x + r.width - CORNER && e.getY() >= r.y + r.height - CORNER;
			}
			report(e, w);
		}

		public void mouseDragged(MouseEvent e)
		{
			if (DragWindow > 0) {
				int dx = (int) Math.round((e.getX() - Start.x) / scaleX()), dy = (int) Math.round((e.getY() - Start.y) / scaleY());
				if (fResize)
					Rects[DragWindow].setSize(Math.max(1, StartRect.width + dx), Math.max(1, StartRect.height + dy));
				else
					Rects[DragWindow].setLocation(StartRect.x + dx, StartRect.y + dy);
				fMoved = true;
				repaint();
			}
			report(e, DragWindow);
		}

		public void mouseReleased(MouseEvent e)
		{
			int w = DragWindow;
			DragWindow = 0;
			report(e, w);
			if (w > 0 && fMoved && Listener != null) {
				Rectangle r = Rects[w];
				boolean bad = r.x < 0 || r.y < 0 || r.x + r.width > OutputSize.width || r.y + r.height > OutputSize.height;
				Listener.onWindowMoved(ForteVirtualWindowPanel.this, w, r.x, r.y, r.width, r.height, bad);
			}
		}

		public void mouseClicked(MouseEvent e)
		{
			report(e, windowAt(e.getPoint()));
		}

		public void mouseMoved(MouseEvent e)
		{
			int w = windowAt(e.getPoint());
			Rectangle r = w > 0 ? toPanel(Rects[w]) : null;
			setCursor(Cursor.getPredefinedCursor(r == null ? Cursor.DEFAULT_CURSOR
					: e.getX() >= r.x + r.width - CORNER && e.getY() >= r.y + r.height - CORNER ? Cursor.SE_RESIZE_CURSOR : Cursor.MOVE_CURSOR));
		}

		void report(MouseEvent e, int w)
		{
			if (Listener != null)
				Listener.onMouse(ForteVirtualWindowPanel.this, w, e);
		}
	}
}
