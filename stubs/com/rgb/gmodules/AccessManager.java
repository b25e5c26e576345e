/*
 * Stand-in replacement for the maker's com.rgb.gmodules library, which cannot be had: locks
 * areas of the setup frame. Written from its callers in this project.
 */
package com.rgb.gmodules;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;

/**
 * Each area holds the components registered for it. A locked area's components, and all they
 * hold, are disabled and count as locked.
 */
public class AccessManager
{
	public static final int			WALL_CONFIG			= 0;
	public static final int			INPUT_TIMING		= 1;
	public static final int			INPUT_TIMING_LIST	= 2;
	public static final int			OUTPUT_TIMING		= 3;
	public static final int			OUTPUT_SYNC			= 4;
	public static final int			OUTPUT_TIMING_LIST	= 5;
	public static final int			INTERLACE_ADJUST	= 6;
	public static final int			NETWORK_SETTINGS	= 7;
	public static final int			SERIAL_PORT			= 8;
	public static final int			DEINTERLACE			= 9;

	public static final String[]	areaNames			= { "Wall configuration", "Input timing", "Input timing list",
			"Output timing", "Output sync", "Output timing list", "Interlace adjust", "Network settings", "Serial port",
			"Deinterlace" };

	ArrayList<ArrayList<Component>>	Areas				= new ArrayList<ArrayList<Component>>();
	boolean[]						Locked				= new boolean[areaNames.length];

	public AccessManager()
	{
		for (int i = 0; i < areaNames.length; i++)
			Areas.add(new ArrayList<Component>());
	}

	public void register(int area, Component c)
	{
		Areas.get(area).add(c);
		if (Locked[area])
			setEnabledAll(c, false);
	}

	public void setLocked(int area, boolean locked)
	{
		Locked[area] = locked;
		for (Component c : Areas.get(area))
			setEnabledAll(c, !locked);
	}

	/**
	 * True for a component of a locked area and for all it holds.
	 */
	public boolean isLocked(Component c)
	{
		for (int a = 0; a < Locked.length; a++)
			for (Component r : Areas.get(a))
				if (Locked[a] && (r == c || r instanceof Container && ((Container) r).isAncestorOf(c)))
					return true;
		return false;
	}

	static void setEnabledAll(Component c, boolean enabled)
	{
		c.setEnabled(enabled);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				setEnabledAll(child, enabled);
	}
}
