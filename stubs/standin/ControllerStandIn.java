/*
 * Stand-in for the video-wall controller, which runs elsewhere: a small HTTP server answering
 * the command lines the control panel posts. Start: ControllerStandIn PORT "MODEL NAME" [FORM]
 * where FORM 0, 1 or 2 picks the form path it answers (MiloGoForm, GoForm, MW2500GoForm).
 */
package standin;

import common.CommandManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Keeps the system, output, window, input, timing-list, preset and stored-settings properties
 * in memory, answers the queries and applies each set command to the properties it answers.
 */
public class ControllerStandIn implements HttpHandler
{
	public static final String[]	formPaths	= { "/goform/MiloGoForm/MiloGoForm", "/goform/GoForm/GoForm", "/goform/MW2500GoForm/MW2500GoForm" };
	static final int				WINDOWS		= 30;

	/**
	 * Window commands: the window property each argument fills, after the window number. An
	 * untargeted one (one argument fewer) sets every window.
	 */
	static final String[][]			windowSets	= {
			{ "windestrect", "DESTINATION_X", "DESTINATION_Y", "DESTINATION_WIDTH", "DESTINATION_HEIGHT" },
			{ "winen", "ENABLE" }, { "frz", "FREEZE" }, { "wbwidth", "BORDER_WIDTH" },
			{ "wbcolor", "BORDER_RED", "BORDER_GREEN", "BORDER_BLUE" },
			{ "wlbgcolor", "LABEL_BG_RED", "LABEL_BG_GREEN", "LABEL_BG_BLUE" },
			{ "wlcolor", "LABEL_RED", "LABEL_GREEN", "LABEL_BLUE" }, { "wlen", "LABEL_ENABLE" },
			{ "wlname", "LABEL" }, { "wlsize", "LABEL_SIZE" }, { "wlpos", "LABEL_POSITION" },
			{ "wljust", "LABEL_JUSTIFY" }, { "bri", "BRIGHTNESS" }, { "con", "CONTRAST" },
			{ "sat", "SATURATION" }, { "hue", "HUE" }, { "ar", "ASPECT_RATIO" }, { "var", "ASPECT_RATIO" },
			{ "insrc", "SIGNAL_SOURCE" }, { "intm", "INPUT_TIMING" }, { "inload", "INPUT_TIMING" },
			{ "ilmode", "DEINTERLACE_TYPE" }, { "ilfieldrev", "FIELD_REVERSAL" },
			{ "INTIMINGUL", "TIMING_UL_X", "TIMING_UL_Y" }, { "INTIMINGLR", "TIMING_LR_X", "TIMING_LR_Y" },
			{ "INTMADJBORDER", "BORDER_ADJUST" } };

	/**
	 * System and output commands: the property each argument fills.
	 */
	static final String[][]			otherSets	= {
			{ "hostname", "SYSTEM_HOST_NAME" }, { "SETIPADDR", "SYSTEM_IP_ADDRESS" },
			{ "SETIPSUBNET", "SYSTEM_SUBNET_MASK" }, { "SETIPGW", "SYSTEM_GATEWAY" },
			{ "baud", "SYSTEM_BAUD_RATE" }, { "echo", "SYSTEM_ECHO" },
			{ "wallmullions", "WALL_MULLION_WIDTH", "WALL_MULLION_HEIGHT" },
			{ "SETWALLCONFIG", "WALL_VERT_DISPLAY", "WALL_HORIZ_DISPLAY" },
			{ "qv", "SYSTEM_QUAD_VIEW" }, { "dv", "SYSTEM_DUAL_VIEW" },
			{ "optype", "OUTPROP_TYPE" }, { "opanalogfmt", "OUTPROP_ANALOG_FORMAT" },
			{ "OUTTIMINGUL", "OUTPROP_UL_X", "OUTPROP_UL_Y" }, { "OUTTIMINGLR", "OUTPROP_LR_X", "OUTPROP_LR_Y" } };

	public Properties						system		= new Properties();
	public Properties						output		= new Properties();
	public Properties[]						windows		= new Properties[WINDOWS + 1];
	public TreeMap<Integer, Properties>		inputs		= new TreeMap<Integer, Properties>();
	/**
	 * The timing list: each entry { kind, name }.
	 */
	public ArrayList<String[]>				timings		= new ArrayList<String[]>();
	public Properties						presetNames	= new Properties();
	Hashtable<String, Properties[]>			presets		= new Hashtable<String, Properties[]>();
	public Properties						storage		= new Properties();
	/**
	 * Every command line received, in order.
	 */
	public ArrayList<String>				received	= new ArrayList<String>();
	public HttpServer						server;

	public ControllerStandIn(int port, String modelName, int form) throws java.io.IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(formPaths[form], this);
		String[][] sys = { { "SYSTEM_MODEL_NAME", modelName }, { "SYSTEM_FIRMWARE_REVISION", "2.04" },
				{ "WALL_VERT_DISPLAY", "1" }, { "WALL_HORIZ_DISPLAY", "1" }, { "SYSTEM_CONFIG_OPTIONS", "3" },
				{ "SYSTEM_WIN_COUNT", "16" }, { "SYSTEM_BOARD_TEMPERATURE", "41.5" },
				{ "SYSTEM_TEMPERATURE_ALARM", "NO" }, { "SYSTEM_POWER_SENSE_A", "31" }, { "SYSTEM_POWER_SENSE_B", "31" },
				{ "WALL_MULLION_WIDTH", "0" }, { "WALL_MULLION_HEIGHT", "0" }, { "SYSTEM_HOST_NAME", "wall" },
				{ "SYSTEM_IP_ADDRESS", "127.0.0.1" }, { "SYSTEM_SUBNET_MASK", "255.0.0.0" },
				{ "SYSTEM_GATEWAY", "127.0.0.1" }, { "SYSTEM_BAUD_RATE", "115200" }, { "SYSTEM_ECHO", "ON" } };
		for (String[] kv : sys)
			system.setProperty(kv[0], kv[1]);
		String[][] out = { { "OUTPROP_NUMBER", "1" }, { "OUTPROP_TIMING", "1280x1024@60" },
				{ "OUTPROP_HORIZ_ACTIVE", "1280" }, { "OUTPROP_VERT_ACTIVE", "1024" },
				{ "OUTPROP_TYPE", "DVI" }, { "OUTPROP_ANALOG_FORMAT", "RGB" } };
		for (String[] kv : out)
			output.setProperty(kv[0], kv[1]);
		for (String t : new String[] { "1024x768@60", "1280x1024@60", "1920x1080@60" })
			timings.add(new String[] { "OUTPUT_TIMING", t });
		timings.add(new String[] { "CONFIG", "User 1" });
		for (int w = 1; w <= WINDOWS; w++) {
			Properties p = windows[w] = new Properties();
			String[][] win = { { "DESTINATION_X", "" + (w - 1) % 4 * 320 },
					{ "DESTINATION_Y", "" + (w - 1) / 4 % 4 * 256 }, { "DESTINATION_WIDTH", "320" },
					{ "DESTINATION_HEIGHT", "256" }, { "ENABLE", "ON" }, { "FREEZE", "OFF" }, { "PRIORITY", "" + w },
					{ "LABEL", "Window " + w }, { "LABEL_ENABLE", "ON" }, { "LABEL_SIZE", "NORMAL" },
					{ "LABEL_POSITION", "TOP" }, { "LABEL_JUSTIFY", "LEFT" }, { "BORDER_WIDTH", "2" },
					{ "BORDER_RED", "0" }, { "BORDER_GREEN", "0" }, { "BORDER_BLUE", "255" },
					{ "LABEL_BG_RED", "255" }, { "LABEL_BG_GREEN", "255" }, { "LABEL_BG_BLUE", "255" },
					{ "LABEL_RED", "0" }, { "LABEL_GREEN", "0" }, { "LABEL_BLUE", "0" },
					{ "SIGNAL_SOURCE", "RGB" }, { "SIGNAL_SOURCE_TYPE", "RGB" }, { "SIGNAL_SOURCE_NUM", "" + w },
					{ "SIGNAL_FORMAT", "1024x768" }, { "INPUT_TIMING", "1024x768@60" }, { "BRIGHTNESS", "50" },
					{ "CONTRAST", "50" }, { "SATURATION", "50" }, { "HUE", "0" }, { "ASPECT_RATIO", "FILL" },
					{ "DEINTERLACE_TYPE", "MOTION" }, { "FIELD_REVERSAL", "OFF" } };
			for (String[] kv : win)
				p.setProperty("WINPROP_" + kv[0], kv[1]);
			Properties in = new Properties();
			in.setProperty("INPPROP_LABEL", "Input " + w);
			in.setProperty("INPPROP_SIGNAL_FORMAT", "1024x768");
			inputs.put(Integer.valueOf(CommandManager.sourceId("RGB", w)), in);
		}
		// windows 1-4, 7 and 8, as the control panel knows this model, ranked 1 to 6
		if (modelName.equalsIgnoreCase("MediaWall 1500")) {
			system.setProperty("SYSTEM_WINDOW_MASK", "CF");
			setPriorities("pri 1 2 3 4 5 6".split(" "));
		}
	}

	public void start()
	{
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	public void handle(HttpExchange ex) throws java.io.IOException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			body.write(buf, 0, n);
		String reply = "";
		for (String line : new String(body.toByteArray(), "UTF-8").split("\n")) {
			if (line.trim().length() == 0)
				continue;
			System.out.println("command: " + line.trim());
			reply += execute(line.trim());
		}
		byte[] r = reply.getBytes("UTF-8");
		ex.sendResponseHeaders(200, r.length);
		OutputStream os = ex.getResponseBody();
		os.write(r);
		os.close();
	}

	static String lines(Properties p)
	{
		String s = "";
		for (String k : new TreeMap<Object, Object>(p).keySet().toArray(new String[0]))
			s += k + "=" + p.getProperty(k) + "\n";
		return s;
	}

	/**
	 * Answers a query, or applies a set command and answers OK.
	 */
	public synchronized String execute(String line)
	{
		received.add(line);
		String[] a = line.split(" +");
		String cmd = a[0];
		String rest = line.substring(cmd.length()).trim();
		int n = a.length > 1 ? toInt(a[1]) : 0;
		if (cmd.equals("sysprop"))
			return lines(system);
		if (cmd.equals("opprop"))
			return lines(output);
		if (cmd.equals("winprop")) {
			String s = "";
			for (int w = 1; w <= WINDOWS; w++)
				if (n == 0 || n == w)
					s += "WINPROP_NUMBER=" + w + "\n" + lines(windows[w]);
			return s;
		}
		if (cmd.equals("inprop")) {
			String s = "";
			for (Integer i : inputs.keySet())
				if (n == 0 || n == i.intValue())
					s += "INPPROP_NUMBER=" + i + "\n" + lines(inputs.get(i));
			return s;
		}
		if (cmd.equals("tmlist")) {
			String s = "";
			for (String[] t : timings)
				s += t[0] + "=" + t[1] + "\n";
			return s;
		}
		if (cmd.equals("wplistname"))
			return lines(presetNames);
		if (cmd.equals("wcpdata")) {
			if (a.length <= 2)
				return storage.getProperty(a[1], "") + "\n";
			storage.setProperty(a[1], a[2]);
			return "OK\n";
		}
		applySet(cmd, a, rest);
		return "OK\n";
	}

	void applySet(String cmd, String[] a, String rest)
	{
		for (String[] set : windowSets) {
			if (!set[0].equals(cmd))
				continue;
			// one argument more than the properties names the window; the last property takes
			// the rest of the line, so a label keeps its spaces
			boolean targeted = a.length > set.length;
			String[] args = (targeted ? rest.substring(a[1].length()).trim() : rest).split(" +", set.length - 1);
			for (int w = 1; w <= WINDOWS; w++)
				if (!targeted || w == toInt(a[1]))
					for (int k = 1; k < set.length && k <= args.length; k++)
						windows[w].setProperty("WINPROP_" + set[k], args[k - 1]);
			return;
		}
		for (String[] set : otherSets) {
			if (set[0].equals(cmd)) {
				String[] args = rest.split(" +", set.length - 1);
				for (int k = 1; k < set.length && k <= args.length; k++)
					(set[k].startsWith("OUTPROP") ? output : system).setProperty(set[k], args[k - 1]);
				return;
			}
		}
		if (cmd.equals("pri"))
			setPriorities(a);
		else if (cmd.equals("optm") || cmd.equals("optmload"))
			setOutputTiming(rest);
		else if (cmd.equals("CONFIRMOPSAVE") || cmd.equals("CONFIRMINSAVE"))
			timings.add(new String[] { "OUTPUT_TIMING", rest.substring(a[1].length()).trim() });
		else if (cmd.equals("CONFIRMTMDEL")) {
			for (int i = timings.size() - 1; i >= 0; i--)
				if (timings.get(i)[1].equals(rest))
					timings.remove(i);
		} else if (cmd.equals("wpname"))
			presetNames.setProperty("WPNAME_" + a[1], rest.substring(a[1].length()).trim());
		else if (cmd.equals("CONFIRMWPS")) {
			Properties[] saved = new Properties[WINDOWS + 1];
			for (int w = 1; w <= WINDOWS; w++)
				saved[w] = (Properties) windows[w].clone();
			presets.put(a[1], saved);
		} else if (cmd.equals("wpload") && presets.get(a[1]) != null) {
			for (int w = 1; w <= WINDOWS; w++)
				windows[w] = (Properties) presets.get(a[1])[w].clone();
		} else if (cmd.equals("invmapc")) {
			for (int c = 1; c <= 16; c++)
				if (system.getProperty("SYSTEM_VIDEO_MAP_" + c, "").startsWith(a[1] + " "))
					system.remove("SYSTEM_VIDEO_MAP_" + c);
		} else if (cmd.equals("invmap"))
			system.setProperty("SYSTEM_VIDEO_MAP_" + a[3], a[1] + " " + a[2]);
	}

	/**
	 * "pri W P" gives window W priority P and the window that had P the old priority of W;
	 * "pri P1 P2 ..." sets the priority of each window in turn. Only the windows that
	 * SYSTEM_WINDOW_MASK leaves present take part.
	 */
	void setPriorities(String[] a)
	{
		boolean[] present = CommandManager.parseWindowMask(system.getProperty("SYSTEM_WINDOW_MASK"), WINDOWS);
		if (a.length == 3) {
			int w = toInt(a[1]);
			String old = windows[w].getProperty("WINPROP_PRIORITY");
			for (int o = 1; o <= WINDOWS; o++)
				if (present[o - 1] && windows[o].getProperty("WINPROP_PRIORITY").equals(a[2]))
					windows[o].setProperty("WINPROP_PRIORITY", old);
			windows[w].setProperty("WINPROP_PRIORITY", a[2]);
		} else {
			for (int w = 1, k = 1; k < a.length && w <= WINDOWS; w++)
				if (present[w - 1])
					windows[w].setProperty("WINPROP_PRIORITY", a[k++]);
		}
	}

	/**
	 * A timing named WIDTHxHEIGHT@RATE sets the output's active size.
	 */
	void setOutputTiming(String name)
	{
		output.setProperty("OUTPROP_TIMING", name);
		StringTokenizer st = new StringTokenizer(name, "x@ ");
		if (st.countTokens() >= 2 && name.matches("[0-9]+x[0-9]+.*")) {
			output.setProperty("OUTPROP_HORIZ_ACTIVE", st.nextToken());
			output.setProperty("OUTPROP_VERT_ACTIVE", st.nextToken());
		}
	}

	static int toInt(String s)
	{
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static void main(String[] args) throws Exception
	{
		ControllerStandIn c = new ControllerStandIn(Integer.parseInt(args[0]), args[1], args.length > 2 ? Integer.parseInt(args[2]) : 0);
		c.start();
		System.out.println("Controller stand-in for " + args[1] + " on port " + args[0]);
	}
}
