/*
 * Opens the applet against a controller for several models and checks its startup messages, image
 * loading, navigation between frames and the commands the setup frame sends. Each test goes
 * through open, which starts a controller only when none is running. Controls are then driven on
 * the event thread, and the command text the controller received is compared with the expected
 * strings.
 */
package wallview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class AppletStartTest extends AppletCase
{
	/**
	 * Joins each label's text with a trailing "|" in the order the labels were added, so a
	 * contains check on "a|b|" proves two adjacent labels; a null text appears as "null|".
	 */
	static String labels(WallView wv)
	{
		String s = "";
		for (JLabel l : all(wv.getContentPane(), JLabel.class))
			s += l.getText() + "|";
		return s;
	}

	@Test
	public void startsEachOwnModel() throws Exception
	{
		String[] models = { "QuadView 2+2", "SuperView 4000 4/4", "4View XL", "DualView 2" };
		for (String m : models) {
			WallView wv = open(m);
			String shown = labels(wv);
			assertTrue(shown, shown.contains("Control Panel started.|" + m + "|v.1.58|"));
			assertTrue(wv.nav_frame.isShowing());
			assertEquals(new Point(320, 0), wv.VirtualPanel.getWindowPosition(2));
			// Clearing controller makes the next open start one for the next model, and
			// closeWindows disposes this round's windows first.
			controller.stop();
			controller = null;
			closeWindows();
		}
	}

	@Test
	public void failsWithoutKnownController() throws Exception
	{
		start("Unknown Box", 0, 80);
		assertTrue(labels(open("Unknown Box")).contains("Configuration failed."));
		controller.stop();
		controller = null;
		// With no controller listening, the host reports the same failure.
		assertTrue(labels(standin.AppletHost.open("127.0.0.1")).contains("Configuration failed."));
	}

	@Test
	public void imagesFromTheControllersResourceJar() throws Exception
	{
		String name = "resources/images/control_screen_qv2p2.gif";
		// Builds a one-entry jar in memory from the local image resource and serves it at
		// /wvres.jar; the icon's description then shows that the image was loaded through that jar
		// URL.
		final ByteArrayOutputStream jar = new ByteArrayOutputStream();
		JarOutputStream out = new JarOutputStream(jar);
		out.putNextEntry(new JarEntry(name));
		out.write(com.rgb.cmdproc.ResourceLoader.load("", name));
		out.close();
		start("QuadView 2+2", 0, 80).server.createContext("/wvres.jar", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException
			{
				ex.sendResponseHeaders(200, jar.size());
				ex.getResponseBody().write(jar.toByteArray());
				ex.close();
			}
		});
		WallView wv = open("QuadView 2+2");
		ImageIcon shown = (ImageIcon) find(wv.nav_frame.getContentPane(), JLabel.class).getIcon();
		assertEquals("jar:http://127.0.0.1/wvres.jar!/" + name, shown.getDescription());
	}

	@Test
	public void navigationOpensOneFrameBesideTheScreen() throws Exception
	{
		WallView wv = open("QuadView 2+2");
		Object[][] steps = { { "Setup", wv.cfg_frame }, { "Input", wv.inpctr_frame }, { "Window", wv.winctr_frame } };
		for (Object[] step : steps) {
			click(button(wv.nav_frame, (String) step[0]));
			// After each click exactly one of the three frames is visible, the one paired with the
			// clicked button.
			for (Object[] other : steps)
				assertEquals(step[0].toString(), other == step, ((Frame) other[1]).isVisible());
			// The opened frame starts at x 5, and the screen frame sits 3 pixels to its right; a
			// frame 440 wide puts it at 448.
			assertEquals(5 + ((Frame) step[1]).getWidth() + 3, wv.vsc_frame.getX());
			assertTrue(wv.vsc_frame.isVisible());
		}
		click(button(wv.nav_frame, "Terminal"));
		assertTrue(wv.CmdTerminal.isVisible());
		// Minimize is checked only where the platform supports the iconified state.
		if (Toolkit.getDefaultToolkit().isFrameStateSupported(Frame.ICONIFIED)) {
			click(button(wv.nav_frame, "Minimize"));
			assertEquals(Frame.ICONIFIED, wv.nav_frame.getExtendedState());
		}
		click(button(wv.nav_frame, "Close"));
		assertFalse(wv.nav_frame.isVisible());
	}

	@Test
	public void outputTimingCommands() throws Exception
	{
		WallView wv = open("QuadView 2+2");
		click(button(wv.nav_frame, "Setup"));
		received();
		final JComboBox timing = find(wv.cfg_frame.getContentPane(), JComboBox.class);
		edt(new Runnable() {
			public void run()
			{
				// Setting the selection in code fires the combo's action, just as a user choice
				// would.
				timing.setSelectedItem("1920x1080@60");
			}
		});
		settle();
		assertTrue(commands().startsWith("optm 1920x1080@60"));
		assertEquals(new Dimension(1920, 1080), wv.getOutputSize());
		assertEquals("1920x1080@60", timing.getSelectedItem());

		JTextField name = PropertyFramesTest.textField(wv.cfg_frame, 0);
		name.setText("1024x768@60");
		click(button(wv.cfg_frame, "Load"));
		name.setText("Mine");
		click(button(wv.cfg_frame, "Save"));
		name.setText("Mine");
		click(button(wv.cfg_frame, "Delete"));
		click(button(wv.cfg_frame, "\u2192"));
		// Clicks every down-arrow button, which the expected text shows to be two: one nudges the
		// upper-left corner and one the lower-right.
		for (javax.swing.JButton b : all(wv.cfg_frame.getContentPane(), javax.swing.JButton.class))
			if (b.getText().equals("\u2193"))
				click(b);
		String sent = commands();
		assertEquals("optmload 1024x768@60\nCONFIRMOPSAVE 1 Mine\nCONFIRMTMDEL Mine\nOUTTIMINGUL 1 1 0\nOUTTIMINGUL 1 0 1\nOUTTIMINGLR 1 0 -1\n", sent);
		assertEquals(new Dimension(1024, 768), wv.getOutputSize());
	}

	@Test
	public void systemTabAndRefresh() throws Exception
	{
		final WallView wv = open("QuadView 2+2");
		click(button(wv.nav_frame, "Setup"));
		received();
		final JTextField host = PropertyFramesTest.textField(wv.cfg_frame, 1);
		// The baud box is taken as the second combo box in add order, after the timing box.
		final JComboBox baud = all(wv.cfg_frame.getContentPane(), JComboBox.class).get(1);
		edt(new Runnable() {
			public void run()
			{
				host.setText("lobbywall");
				// postActionEvent fires the field's action as Enter would, which sends its value.
				host.postActionEvent();
				baud.setSelectedItem("9600");
			}
		});
		settle();
		String sent = commands();
		assertTrue(sent, sent.matches("(?s)hostname lobbywall\n.*baud 9600.*"));
		assertEquals("9600", controller.system.getProperty("SYSTEM_BAUD_RATE"));

		controller.system.setProperty("SYSTEM_BOARD_TEMPERATURE", "55");
		edt(new Runnable() {
			public void run()
			{
				// Runs one refresh tick directly instead of waiting for the timer.
				wv.new RefreshTask().actionPerformed(null);
			}
		});
		assertTrue(received().startsWith("sysprop"));
		// updateSystemMonitor appends the unit to the controller's 55.
		assertEquals("55 C", wv.cfg_frame.BoardTempLabel.getText());

		// The confirm dialog is modal, so the click is queued with invokeLater and answer presses
		// Yes from the test thread; invokeAndWait here would block until the dialog closed.
		later(new Runnable() {
			public void run()
			{
				button(wv.cfg_frame, "Restart unit").doClick();
			}
		});
		answer(null, "Yes");
		settle();
		assertEquals("sysrst", commands());
		assertFalse(wv.cfg_frame.isVisible() || wv.nav_frame.isVisible() || wv.vsc_frame.isVisible());
		assertTrue(labels(wv), labels(wv).contains("Control Panel exited"));
	}
}
