package common;

import com.rgb.cmdproc.CmdProcessor;
import com.rgb.cmdproc.CommandChannel;
import com.rgb.cmdproc.CommandInterface;

import java.awt.Point;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Sends commands through the command processor and caches what the device reports. The replies
 * to queries are KEY=VALUE lines; window and input replies start each block with their
 * WINPROP_NUMBER or INPPROP_NUMBER line. Getters answer null or 0 for a key the device did not
 * report.
 */
public class CommandManager
{
	/**
	 * Source types in the order sourceId numbers them, 100 ids each.
	 */
	static final String[]				sourceTypes		= { "RGB", "DVI", "YPBPR", "COMPOSITE", "SVIDEO", "COMPONENT" };
	static final String[]				videoMapTypes	= { "OFF", "COMPOSITE", "SVIDEO", "COMPONENT" };

	CmdProcessor						pCmdProc;
	ProductConfig						ProdConfig;
	Properties							SystemProps		= new Properties();
	Properties							OutputProps		= new Properties();
	Hashtable<Integer, Properties>		WindowProps		= new Hashtable<Integer, Properties>();
	Hashtable<Integer, Properties>		InputProps		= new Hashtable<Integer, Properties>();
	String[]							OutputKeys		= { "OUTPUT_TIMING" };

	public CommandManager(CmdProcessor proc, ProductConfig config)
	{
		pCmdProc = proc;
		ProdConfig = config;
	}

	public void loadSystemProps()
	{
		SystemProps = parse(sendCommand(439, ""));
	}

	public void loadOutputProps()
	{
		OutputProps = parse(sendCommand(400, ""));
	}

	/**
	 * Loads window win (0: every window) and the inputs the device reports.
	 */
	public void loadWindowProps(int win)
	{
		String reply = pCmdProc.execute(new int[] { 800, 13 }, new String[] { String.valueOf(win), "0" });
		if (reply == null)
			return;
		Properties block = null;
		for (String line : reply.split("\n")) {
			int eq = line.indexOf('=');
			if (eq <= 0)
				continue;
			String key = line.substring(0, eq).trim();
			String value = line.substring(eq + 1).trim();
			if (key.equals("WINPROP_NUMBER") || key.equals("INPPROP_NUMBER")) {
				block = new Properties();
				(key.startsWith("WIN") ? WindowProps : InputProps).put(Integer.valueOf(toInt(value)), block);
			}
			if (block != null)
				block.setProperty(key, value);
		}
	}

	static Properties parse(String reply)
	{
		Properties p = new Properties();
		if (reply != null) {
			try {
				p.load(new StringReader(reply));
			} catch (IOException e) {
				// a string reader does not fail
			}
		}
		return p;
	}

	static int toInt(String value)
	{
		if (value == null)
			return 0;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(value.trim());
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	public String getSystemValue(String key)
	{
		return SystemProps.getProperty(key);
	}

	public int getSystemInt(String key)
	{
		return toInt(getSystemValue(key));
	}

	public String getOutputString(String key)
	{
		return OutputProps.getProperty(key);
	}

	public int getOutputInt(String key)
	{
		return toInt(getOutputString(key));
	}

	public String getWindowValue(int win, String key)
	{
		Properties p = WindowProps.get(Integer.valueOf(win));
		return p == null ? null : p.getProperty(key);
	}

	public int getWindowInt(int win, String key)
	{
		return toInt(getWindowValue(win, key));
	}

	public String getInputValue(int input, String key)
	{
		Properties p = InputProps.get(Integer.valueOf(input));
		return p == null ? null : p.getProperty(key);
	}

	public int getInputInt(int input, String key)
	{
		return toInt(getInputValue(input, key));
	}

	public String getWindowMask()
	{
		return getSystemValue("SYSTEM_WINDOW_MASK");
	}

	/**
	 * The mask is hexadecimal, bit 0 for window 1. No mask means every window is present.
	 */
	public static boolean[] parseWindowMask(String mask, int count)
	{
		boolean[] present = new boolean[count];
		long bits = -1;
		if (mask != null) {
			try {
				bits = Long.parseLong(mask.trim(), 16);
			} catch (NumberFormatException e) {
				bits = -1;
			}
		}
		for (int i = 0; i < count; i++)
			present[i] = ((bits >> i) & 1) != 0;
		return present;
	}

	/**
	 * Preset n is named by WPNAME_n; an unnamed preset shows its number.
	 */
	public String[] getPresetNames(int count)
	{
		Properties p = parse(sendCommand(822, ""));
		String[] names = new String[count];
		for (int i = 0; i < count; i++)
			names[i] = p.getProperty("WPNAME_" + (i + 1), String.valueOf(i + 1));
		return names;
	}

	public void setOutputKeys(String[] keys)
	{
		OutputKeys = keys;
	}

	/**
	 * The timing list answers KIND=name lines; the names whose kind is one of the output keys.
	 */
	public String[] getOutputModes()
	{
		String reply = sendCommand(5, "");
		ArrayList<String> modes = new ArrayList<String>();
		if (reply != null) {
			for (String line : reply.split("\n")) {
				int eq = line.indexOf('=');
				if (eq > 0 && Arrays.asList(OutputKeys).contains(line.substring(0, eq).trim()))
					modes.add(line.substring(eq + 1).trim());
			}
		}
		return modes.toArray(new String[modes.size()]);
	}

	/**
	 * The 16 connectors of the video router: x the type (0 off, 1 composite, 2 S-Video, 3
	 * component), y the input number. SYSTEM_VIDEO_MAP_n names the group that starts at
	 * connector n, which spans as many connectors as its type number.
	 */
	public Point[] getVideoRouting()
	{
		Point[] map = new Point[16];
		for (int i = 0; i < map.length; i++)
			map[i] = new Point(0, 0);
		for (int i = 0; i < map.length; i++) {
			String group = getSystemValue("SYSTEM_VIDEO_MAP_" + (i + 1));
			if (group == null)
				continue;
			StringTokenizer st = new StringTokenizer(group, " ");
			int type = Arrays.asList(videoMapTypes).indexOf(st.nextToken().toUpperCase());
			int num = toInt(st.hasMoreTokens() ? st.nextToken() : "0");
			for (int c = i; type > 0 && c < i + type && c < map.length; c++)
				map[c].setLocation(type, num);
		}
		return map;
	}

	public String sendCommand(int command, String args)
	{
		return pCmdProc.execute(new int[] { command }, new String[] { args });
	}

	public String sendTargetedCommand(int command, int target, String args)
	{
		return sendCommand(command, (target + " " + args).trim());
	}

	public String sendCommands(int[] commands, String[] args)
	{
		return pCmdProc.execute(commands, args);
	}

	public String sendValues(int command, int[] values)
	{
		return sendCommand(command, toArgument(values));
	}

	public CommandChannel getConnection()
	{
		return pCmdProc;
	}

	public CommandInterface getCommandInterface()
	{
		return new CommandInterface(pCmdProc);
	}

	/**
	 * Boolean: ON or OFF; int[]: the values joined by spaces; null: empty.
	 */
	public static String toArgument(Object arg)
	{
		if (arg == null)
			return "";
		if (arg instanceof Boolean)
			return ((Boolean) arg).booleanValue() ? "ON" : "OFF";
		if (arg instanceof int[]) {
			String s = "";
			for (int v : (int[]) arg)
				s = s + " " + v;
			return s.trim();
		}
		return arg.toString();
	}

	/**
	 * The input number of a source: 100 numbers for each type in sourceTypes, so RGB 3 is 3 and
	 * DVI 2 is 102. An unknown type keeps the number.
	 */
	public static int sourceId(String type, int num)
	{
		int t = type == null ? -1 : Arrays.asList(sourceTypes).indexOf(type.trim().toUpperCase());
		return t < 0 ? num : t * 100 + num;
	}
}
