/*
 * Checks the virtual window panel: drawing from controller properties, dragging and resizing
 * windows, the preset buttons' save, rename and load menu, and the window and panel popup menus.
 * openShown opens a model, shows the window frame and records the scale from a 1280 by 1024 wall
 * to panel pixels. px and py turn wall coordinates into panel pixels, so mouse positions hold for
 * any panel size. Each test then compares the lines the controller received with the panel's own
 * state.
 */
package wallview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.Test;

import com.rgb.vscreen.ForteVirtualWindowPanel;

public class VirtualScreenTest extends AppletCase
{
	WallView		wv;
	ForteVirtualWindowPanel	panel;
	double			sx, sy;

	void openShown(String model) throws Exception
	{
		wv = open(model);
		panel = wv.VirtualPanel;
		edt(new Runnable() {
			public void run()
			{
				wv.handleAction("nf_win_btn", null);
			}
		});
		settle();
		// With a panel 640 pixels wide, sx is 0.5, so px(160) gives 80.
		sx = panel.getWidth() / 1280.0;
		sy = panel.getHeight() / 1024.0;
		received();
	}

	int px(double x)
	{
		return (int) Math.round(x * sx);
	}

	int py(double y)
	{
		return (int) Math.round(y * sy);
	}

	@Test
	public void windowsDrawnFromController() throws Exception
	{
		start("QuadView 2+2", 0, 80);
		String[][] w2 = { { "DESTINATION_X", "640" }, { "DESTINATION_Y", "512" }, { "BORDER_WIDTH", "3" },
				{ "BORDER_RED", "255" }, { "BORDER_BLUE", "0" }, { "LABEL_BG_RED", "0" }, { "LABEL_BG_BLUE", "0" },
				{ "PRIORITY", "1" } };
		for (String[] kv : w2)
			controller.windows[2].setProperty("WINPROP_" + kv[0], kv[1]);
		controller.windows[1].setProperty("WINPROP_PRIORITY", "2");
		controller.windows[3].setProperty("WINPROP_ENABLE", "OFF");
		// The properties were set before opening, so the panel is built from them when it loads.
		openShown("QuadView 2+2");
		assertEquals(new Point(640, 512), panel.getWindowPosition(2));
		assertEquals(256, panel.getWindowSize(2).height);
		assertEquals(1, panel.getWindowPriority(2));
		assertEquals(2, panel.getWindowPriority(1));
		assertFalse(panel.getWindowEnableState(3));
		assertTrue(panel.getWindowEnableState(4));

		final BufferedImage img = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		edt(new Runnable() {
			public void run()
			{
				panel.paint(img.getGraphics());
			}
		});
		// A point 300 units right of window 2's left edge on its top line must be red, the border
		// colour set above.
		assertEquals(Color.RED.getRGB(), img.getRGB(px(640 + 300), py(512)));
		// Just inside the 3 pixel border, the label background must be green.
		assertEquals(Color.GREEN.getRGB(), img.getRGB(px(640) + 3, py(512) + 4));
	}

	@Test
	public void movingWindows() throws Exception
	{
		openShown("QuadView 2+2");
		// Button 1 drags window 1 by 40 by 20 pixels; in wall units that is round(40/sx), so 80 at
		// sx 0.5, and the size stays 320 by 256.
		mouse(panel, 1, px(160), py(128), px(160) + 20, py(128) + 10, px(160) + 40, py(128) + 20);
		int x = (int) Math.round(40 / sx), y = (int) Math.round(20 / sy);
		assertEquals("windestrect 1 " + x + " " + y + " 320 256\n", commands());
		assertEquals(new Point(x, y), panel.getWindowPosition(1));
		assertEquals(String.valueOf(x), controller.windows[1].getProperty("WINPROP_DESTINATION_X"));

		// Grabbing window 2 near its bottom-right corner resizes it: the origin stays at 320,0 and
		// the size grows by round(30/sx) and round(30/sy).
		mouse(panel, 1, px(320 + 318), py(254), px(320 + 318) + 30, py(254) + 30);
		assertEquals("windestrect 2 320 0 " + (320 + Math.round(30 / sx)) + " " + (256 + Math.round(30 / sy)) + "\n", commands());

		controller.windows[3].setProperty("WINPROP_FREEZE", "ON");
		// A window frozen on the controller cannot be dragged and sends nothing.
		mouse(panel, 1, px(800), py(128), px(800) + 40, py(128) + 40);
		assertFalse(received().contains("windestrect"));

		// Window 4 reaches the right edge at 1280; dragging it 200 right sends nothing and leaves
		// it at 960,0.
		mouse(panel, 1, px(1100), py(128), px(1100) + 200, py(128));
		assertFalse(received().contains("windestrect"));
		assertEquals(new Point(960, 0), panel.getWindowPosition(4));
		assertEquals(controller.windows[2].getProperty("WINPROP_DESTINATION_WIDTH"), String.valueOf(panel.getWindowSize(2).width));
	}

	@Test
	public void presetsSaveRenameAndLoad() throws Exception
	{
		openShown("QuadView 2+2");
		// Button 3 on preset button "2" opens its menu.
		mouse(button(wv.vsc_frame, "2"), 3, 5, 5);
		click(shown("Save current layout"));
		assertEquals("CONFIRMWPS 2", commands().split("\n")[0]);
		mouse(button(wv.vsc_frame, "2"), 3, 5, 5);
		later(new Runnable() {
			public void run()
			{
				shown("Rename...").doClick();
			}
		});
		answer("Studio", "OK");
		settle();
		assertEquals("wpname 2 Studio", commands().split("\n")[0]);
		assertTrue(button(wv.vsc_frame, "Studio") != null);

		// Moving window 1 on the controller and draining the lines lets the load below show it
		// coming back to 0,0 on both sides.
		controller.execute("windestrect 1 500 500 100 100");
		received();
		click(button(wv.vsc_frame, "Studio"));
		assertEquals("wpload 2", commands().split("\n")[0]);
		assertEquals("0", controller.windows[1].getProperty("WINPROP_DESTINATION_X"));
		assertEquals(new Point(0, 0), panel.getWindowPosition(1));
	}

	@Test
	public void windowAndPanelMenus() throws Exception
	{
		openShown("QuadView 2+2");
		// At wall x 400 the click hits window 2 (320 to 640), at 700 window 3; y 700 lies below
		// all windows, so that click opens the panel's layout menu.
		mouse(panel, 3, px(400), py(100));
		click(shown("Enabled"));
		mouse(panel, 3, px(700), py(100));
		click(shown("Freeze"));
		mouse(panel, 3, px(600), py(700));
		click(shown("Quad View"));
		String sent = received();
		// The leading newline checks that "qv" starts its own line.
		assertTrue(sent, sent.contains("winen 2 OFF") && sent.contains("frz 3 ON") && sent.contains("\nqv"));
		assertEquals("OFF", controller.windows[2].getProperty("WINPROP_ENABLE"));
		controller.stop();
		controller = null;
		closeWindows();

		openShown("DualView 2");
		mouse(panel, 3, px(600), py(700));
		click(shown("Dual View"));
		assertTrue(commands().startsWith("dv"));
	}
}
