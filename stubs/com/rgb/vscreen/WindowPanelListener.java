/*
 * Stand-in replacement for the maker's com.rgb.vscreen library, which cannot be had: what the
 * virtual window panel reports. Written from its callers in this project.
 */
package com.rgb.vscreen;

import java.awt.event.MouseEvent;

public interface WindowPanelListener
{
	/**
	 * Every mouse event on the panel; win is the window under the mouse, or 0.
	 */
	public void onMouse(ForteVirtualWindowPanel panel, int win, MouseEvent e);

	public void onWindowSelected(ForteVirtualWindowPanel panel, int win);

	/**
	 * A drag ended; the rectangle is in output coordinates. badPosition: it leaves the output.
	 */
	public void onWindowMoved(ForteVirtualWindowPanel panel, int win, int x, int y, int w, int h, boolean badPosition);
}
