/*
 * Stand-in replacement for the maker's com.rgb.gmodules library, which cannot be had: a toggle
 * button with its own hover cursor. Written from its callers in this project.
 */
package com.rgb.gmodules;

import java.awt.Cursor;

import javax.swing.JToggleButton;

public class CursorPointerButton extends JToggleButton
{
	static final long	serialVersionUID	= 1L;

	public CursorPointerButton(int cursor)
	{
		setCursor(Cursor.getPredefinedCursor(cursor));
	}
}
