package common;

import java.util.Properties;

/**
 * The model's counts and options, filled in by WallView.detectModel.
 */
public class ProductConfig
{
	/**
	 * 0 means detection failed.
	 */
	public int			modelType;
	public int			channelCount;
	public int			sourceCount;
	public int			windowCount;
	public int			presetCount;
	/**
	 * Set per model and kept; nothing reads it.
	 */
	public boolean[]	windowFlags;
	public String		modelName;
	public String		logoName;
	/**
	 * SYSTEM_CONFIG_OPTIONS: bit 0 a Windows remote desktop agent, bit 1 a Linux one.
	 */
	public int			configOptions;
	/**
	 * Rows x 10 + columns.
	 */
	public int			wallLayout;
	public boolean		useVideoMap;
	public boolean		dualWall;
	public Properties	dualWallSettings	= new Properties();
	public int			inputBinding;
	private boolean[]	windowMask;
	private int[][]		videoMap;

	public void setWindowMask(boolean[] mask)
	{
		windowMask = mask;
	}

	/**
	 * Windows are numbered from 1. Without a mask every window up to windowCount is present.
	 */
	public boolean hasWindow(int win)
	{
		if (win < 1 || win > windowCount)
			return false;
		return windowMask == null || win > windowMask.length || windowMask[win - 1];
	}

	/**
	 * The inputs routed to window win; empty unless a video map was set.
	 */
	public int[] getVideoMap(int win)
	{
		if (videoMap == null || win < 1 || win > videoMap.length)
			return new int[0];
		return videoMap[win - 1];
	}

	public boolean hasWindowsRda()
	{
		return (configOptions & 1) != 0;
	}

	public boolean hasLinuxRda()
	{
		return (configOptions & 2) != 0;
	}

	public boolean isRdaInput(int input)
	{
		return (hasWindowsRda() || hasLinuxRda()) && hasWindow(input);
	}
}
