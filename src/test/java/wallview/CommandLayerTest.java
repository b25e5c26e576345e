/*
 * Checks the command layer without the GUI: model detection into a ProductConfig, commands sent
 * through a CommandManager and read back from the controller, and the static helpers that format
 * arguments, map source names and parse window masks.
 */
package wallview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.rgb.cmdproc.CmdProcessor;
import com.rgb.cmdproc.CommandInterface;

import common.CommandManager;
import common.ProductConfig;

public class CommandLayerTest extends StandInCase
{
	/**
	 * Each call uses a fresh processor and configuration, so no detection state carries over
	 * between calls.
	 */
	ProductConfig detect(String host)
	{
		ProductConfig pc = new ProductConfig();
		WallView.detectModel(new CmdProcessor(WallView.buildPropertyIds()), host, pc);
		return pc;
	}

	@Test
	public void detectsKnownModels() throws Exception
	{
		start("MediaWall 2000", 0).system.setProperty("SYSTEM_CONFIG_OPTIONS", "2");
		controller.system.setProperty("WALL_HORIZ_DISPLAY", "3");
		// Besides the model type, detection picks up the window count, the config options and a
		// wall layout that follows from the horizontal display count of 3.
		ProductConfig pc = detect("127.0.0.1:" + port);
		assertEquals(6, pc.modelType);
		assertEquals(12, pc.windowCount);
		assertEquals(2, pc.configOptions);
		assertEquals(13, pc.wallLayout);
		assertTrue(pc.hasLinuxRda() && !pc.hasWindowsRda());
		controller.stop();

		// Mask 5 is binary 101, so only windows 1 and 3 are present; window 31 lies outside the
		// mask.
		start("MediaWall 4500", 0).system.setProperty("SYSTEM_WINDOW_MASK", "5");
		pc = detect("127.0.0.1:" + port);
		assertEquals(11, pc.modelType);
		assertTrue(pc.hasWindow(1) && pc.hasWindow(3));
		assertFalse(pc.hasWindow(2) || pc.hasWindow(4) || pc.hasWindow(31));
	}

	@Test
	public void unknownOrSilentControllerLeavesModelZero() throws Exception
	{
		start("Some Other Box", 0);
		assertEquals(0, detect("127.0.0.1:" + port).modelType);
		controller.stop();
		controller = null;
		// A free port means nothing answers, and a null host gives no address; both, like an
		// unknown model name, leave modelType at 0.
		assertEquals(0, detect("127.0.0.1:" + freePort()).modelType);
		assertEquals(0, detect(null).modelType);
	}

	@Test
	public void findsControllerOnLaterFormPaths() throws Exception
	{
		for (int form = 1; form <= 2; form++) {
			start("QuadView 2+2", form);
			// The trailing slash in the host must not stop detection on either alternate form.
			ProductConfig pc = detect("127.0.0.1:" + port + "/");
			assertEquals(1, pc.modelType);
			assertEquals("QuadView 2+2", pc.modelName);
			controller.stop();
		}
		controller = null;
	}

	@Test
	public void commandsReachControllerAndReadBack() throws Exception
	{
		start("QuadView 2+2", 0);
		ProductConfig pc = detect("127.0.0.1:" + port);
		CmdProcessor proc = new CmdProcessor(WallView.buildPropertyIds());
		proc.setServerUrl("http://127.0.0.1:" + port + "/goform/MiloGoForm/MiloGoForm");
		CommandManager cm = new CommandManager(proc, pc);
		received();

		cm.sendTargetedCommand(810, 2, "Camera one");
		cm.sendCommand(412, "9600");
		cm.sendValues(801, new int[] { 3, 10, 20, 300, 200 });
		CommandInterface batch = cm.getCommandInterface();
		// The two batched commands reach the controller only at commit, after the single commands.
		batch.addCommand(1, 803, "4 OFF");
		batch.addCommand(1, 804, "4 1");
		batch.commit();
		// Command number 9999 adds nothing to the expected text, so an unknown number sends no
		// line.
		cm.sendCommand(9999, "nothing");
		assertEquals("wlname 2 Camera one\nbaud 9600\nwindestrect 3 10 20 300 200\nwinen 4 OFF\npri 4 1", received());

		cm.loadWindowProps(0);
		cm.loadSystemProps();
		assertEquals("Camera one", cm.getWindowValue(2, "WINPROP_LABEL"));
		assertEquals(300, cm.getWindowInt(3, "WINPROP_DESTINATION_WIDTH"));
		assertEquals("OFF", cm.getWindowValue(4, "WINPROP_ENABLE"));
		assertEquals(1, cm.getWindowInt(4, "WINPROP_PRIORITY"));
		// Window 1's priority reads back as 4 after window 4 was set to priority 1.
		assertEquals(4, cm.getWindowInt(1, "WINPROP_PRIORITY"));
		assertEquals(9600, cm.getSystemInt("SYSTEM_BAUD_RATE"));
		// Unknown keys read as null for strings and 0 for ints.
		assertNull(cm.getWindowValue(2, "NO_SUCH_KEY"));
		assertEquals(0, cm.getSystemInt("NO_SUCH_KEY"));
	}

	@Test
	public void argumentsAndSourceNumbers()
	{
		assertEquals("ON", CommandManager.toArgument(Boolean.TRUE));
		assertEquals("OFF", CommandManager.toArgument(Boolean.FALSE));
		assertEquals("1 -2 3", CommandManager.toArgument(new int[] { 1, -2, 3 }));
		assertEquals("", CommandManager.toArgument(null));
		assertEquals("7", CommandManager.toArgument(Integer.valueOf(7)));
		assertEquals(3, CommandManager.sourceId("RGB", 3));
		// Source names match in any letter case, so "dvi" 2 gives 102, while an unknown name keeps
		// the plain number.
		assertEquals(102, CommandManager.sourceId("dvi", 2));
		assertEquals(5, CommandManager.sourceId("UNKNOWN", 5));
		assertArrayEquals(new boolean[] { true, false, true, false }, CommandManager.parseWindowMask("5", 4));
		// A null mask counts every window as present.
		assertArrayEquals(new boolean[] { true, true }, CommandManager.parseWindowMask(null, 2));
	}
}
