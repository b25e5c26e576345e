/*
 * Drives the desktop program object fmw against a controller for several models, covering
 * hand-over from the applet, the wall configuration and input timing tabs, alarms, window state
 * and priority, undo, the layout editor and the dual-wall file. Tests open frames by calling
 * handleAction with navigation command names, change controls on the event thread, and compare
 * what the controller received or now stores. Steps that raise modal dialogs are queued with later
 * and answered from the test thread. blockExit turns the exit after a restart into an Error.
 */
package wallview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JWindow;

import org.junit.Test;

public class ForteMediaWallTest extends ForteCase
{
	@Test
	public void appletHandsOverToThisProgram() throws Exception
	{
		// On this model the applet shows its own version label and opens the desktop program
		// inside a frame.
		start("MediaWall 2000", 0, 80);
		String shown = AppletStartTest.labels(open("MediaWall 2000"));
		assertTrue(shown, shown.contains("v.1.0 T4"));
		ForteMediaWall started = null;
		for (Window w : Window.getWindows())
			if (w instanceof javax.swing.JFrame && w.isShowing() && find(((javax.swing.JFrame) w).getContentPane(), ForteMediaWall.class) != null)
				started = find(((javax.swing.JFrame) w).getContentPane(), ForteMediaWall.class);
		assertNotNull(started);
		assertTrue(started.nav_frame.isShowing());
		assertEquals(12, started.ProdConfig.windowCount);
		assertEquals(new Point(320, 256), started.VirtualPanel.getWindowPosition(6));
	}

	@Test
	public void configurationTab() throws Exception
	{
		start("MediaWall 2000", 0).system.setProperty("WALL_HORIZ_DISPLAY", "2");
		openForte("MediaWall 2000");
		action("nf_setup_btn");
		// A horizontal display count of 2 is expected to give wall code 12 and the "1 x 2" entry.
		assertEquals(12, fmw.SetupFrame.pPosPanel.WallCode);
		assertEquals("1 x 2", fmw.SetupFrame.ConfigBox.getSelectedItem());
		edt(new Runnable() {
			public void run()
			{
				fmw.SetupFrame.MulWSpinner.setValue(Integer.valueOf(6));
			}
		});
		settle();
		assertTrue(commands().startsWith("wallmullions 6 0"));

		// The configuration change ends in a restart and an exit, so exit is blocked first; the
		// confirm and notice dialogs are modal, hence later and the two answers.
		blockExit();
		later(new Runnable() {
			public void run()
			{
				fmw.SetupFrame.ConfigBox.setSelectedItem("2 x 2");
			}
		});
		answer(null, "Yes");
		answer(null, "OK");
		settle();
		assertTrue(commands().startsWith("SETWALLCONFIG 2 2\nsysrst"));
	}

	@Test
	public void inputTimingTab() throws Exception
	{
		start("MediaWall 2000", 0).windows[3].setProperty("WINPROP_INPUT_TIMING", "1920x1080@60");
		openForte("MediaWall 2000");
		action("nf_setup_btn");
		// SelBtn opens the window selector popup, the only JWindow shown, and its button "3"
		// selects window 3.
		click(fmw.SetupFrame.SelBtn);
		AbstractButton three = null;
		for (Window w : Window.getWindows())
			if (w instanceof JWindow && w.isShowing())
				three = button(w, "3");
		click(three);
		assertEquals(3, fmw.SetupFrame.CurrentInput);
		assertEquals("1920x1080@60", find(fmw.SetupFrame.inpctr.getInputTimingPanel(), javax.swing.JList.class).getSelectedValue());
		received();
		edt(new Runnable() {
			public void run()
			{
				fmw.SetupFrame.IntrlModeBox.setSelectedItem("STATIC");
				// Both controls send commands for the current input, window 3.
				fmw.SetupFrame.FieldRvrChckBox.doClick();
			}
		});
		settle();
		String sent = commands();
		assertTrue(sent, sent.startsWith("ilmode 3 STATIC\nilfieldrev 3 ON"));
	}

	@Test
	public void sourceRelayOnModelTen() throws Exception
	{
		openForte("QuadView HD");
		action("nf_setup_btn");
		edt(new Runnable() {
			public void run()
			{
				fmw.SetupFrame.InputSrcBox.setSelectedItem("DVI 2");
				find(fmw.SetupFrame.inpctr.getInputTimingPanel(), javax.swing.JList.class).setSelectedIndex(2);
			}
		});
		Thread.sleep(1700);
		String sent = received() + "\n";
		// Window properties are re-read for window 1, not for 102, the source number that DVI 2
		// maps to.
		assertTrue(sent, sent.contains("intm DVI 2 1920x1080@60\n") && sent.contains("winprop 1\n") && !sent.contains("winprop 102"));

		edt(new Runnable() {
			public void run()
			{
				fmw.SetupFrame.InputSrcBox.setSelectedItem("RGB 1");
			}
		});
		java.util.List<javax.swing.JButton> arrows = all(find(fmw.SetupFrame.inpctr.getInputTimingPanel(), com.rgb.gmodules.InputControlFrame.AdjustPanel.class), javax.swing.JButton.class);
		// The first and eighth arrow buttons of the adjust panel nudge the upper-left corner by -1
		// horizontally and the lower-right corner by +1 vertically.
		click(arrows.get(0));
		click(arrows.get(7));
		sent = commands();
		assertTrue(sent, sent.contains("INTIMINGUL RGB 1 -1 0\n") && sent.contains("INTIMINGLR RGB 1 0 1"));
	}

	@Test
	public void alarmsOnModelEleven() throws Exception
	{
		start("MediaWall 4500", 0).system.setProperty("SYSTEM_TEMPERATURE_ALARM", "YES");
		controller.system.setProperty("SYSTEM_POWER_SENSE_A", "23");
		openForte("MediaWall 4500");
		Runnable refresh = new Runnable() {
			public void run()
			{
				fmw.pCmdManager.loadSystemProps();
				fmw.cfg_frame.refreshStatus();
			}
		};
		// The alarm dialogs are modal, so the refresh is queued; each dialog, temperature first
		// and then supply A, is answered from the test thread after its check box is ticked.
		later(refresh);
		for (String title : new String[] { " Temperature Alarm", " Power Supply A" }) {
			JDialog d = dialog();
			assertEquals(title, d.getTitle());
			click(find(d.getContentPane(), JCheckBox.class));
			click(button(d, "OK"));
		}
		// Supply A reads 23, which is expected to raise its alarm; supply B, which this test does
		// not set, stays normal.
		assertEquals(fmw.SetupFrame.alarmColor, fmw.SetupFrame.TempAlarmPanel.getBackground());
		assertEquals(fmw.SetupFrame.alarmColor, fmw.SetupFrame.AlarmPanelPSA.getBackground());
		assertEquals(fmw.SetupFrame.normalColor, fmw.SetupFrame.AlarmPanelPSB.getBackground());
		// edt would block on a modal dialog, so these refreshes, at YES and then NO, are expected
		// to show none; setting YES again brings the temperature dialog back.
		edt(refresh);
		controller.system.setProperty("SYSTEM_TEMPERATURE_ALARM", "NO");
		edt(refresh);
		assertEquals(fmw.SetupFrame.normalColor, fmw.SetupFrame.TempAlarmPanel.getBackground());
		controller.system.setProperty("SYSTEM_TEMPERATURE_ALARM", "YES");
		later(refresh);
		assertEquals(" Temperature Alarm", dialog().getTitle());
		click(button(dialog(), "OK"));
	}

	@Test
	public void windowStateAndPriority() throws Exception
	{
		// windows 5 and 6 are missing, so the fifth button is window 7
		openForte("MediaWall 1500");
		action("nf_wstate_btn");
		final WindowStateFrame sf = fmw.StateFrame;
		click(sf.WinEnableBtnList[4]);
		assertTrue(commands().startsWith("winen 7 OFF"));

		// dx is the distance from the first to the fifth priority button; dragging the first
		// button halfway and then onto the fifth is expected to give window 7 priority 1.
		int dx = sf.PrtButtons[4].getX() - sf.PrtButtons[0].getX();
		mouse(sf.PrtButtons[0], 1, 5, 5, dx / 2, 5, dx + 5, 5);
		assertTrue(commands().startsWith("pri 7 1"));
		assertEquals("1", controller.windows[7].getProperty("WINPROP_PRIORITY"));

		edt(new Runnable() {
			public void run()
			{
				// Entering the enable button shows the property popup with that window's position.
				sf.WinEnableBtnList[4].dispatchEvent(new MouseEvent(sf.WinEnableBtnList[4], MouseEvent.MOUSE_ENTERED, 0, 0, 2, 2, 0, false));
			}
		});
		assertTrue(sf.WinPropWindow.isVisible());
		assertEquals("X: 640 Y: 256", sf.LInfoPos.getText());

		// A priority of 13 on window 1 is expected to make the refresh send a full renumbering
		// that puts window 1 back at 1.
		controller.windows[1].setProperty("WINPROP_PRIORITY", "13");
		edt(new Runnable() {
			public void run()
			{
				fmw.pCmdManager.loadWindowProps(0);
				sf.refresh();
			}
		});
		assertTrue(received().contains("pri 1 2 3 4 5 6\n"));
		assertEquals("1", controller.windows[1].getProperty("WINPROP_PRIORITY"));
	}

	@Test
	public void undoRestoresMoveAndEnable() throws Exception
	{
		openForte("MediaWall 2000");
		action("nf_win_btn");
		// sx maps wall coordinates, 1280 wide, to panel pixels; on a 640-pixel panel sx is 0.5 and
		// the first drag ends at x 70.
		double sx = fmw.VirtualPanel.getWidth() / 1280.0;
		mouse(fmw.VirtualPanel, 1, 20, 20, 40, 20, (int) (20 + 100 * sx), 20);
		String movedX = controller.windows[1].getProperty("WINPROP_DESTINATION_X");
		assertFalse("0".equals(movedX));
		mouse(fmw.VirtualPanel, 1, (int) (500 * sx), 20, (int) (520 * sx), 20, (int) (600 * sx), 20);
		assertFalse("320".equals(controller.windows[2].getProperty("WINPROP_DESTINATION_X")));
		// Undo reverses the latest change first: window 2's move, which leaves window 1 moved. The
		// later undos reverse the disable and then window 1's move.
		action("nf_undo_btn");
		assertEquals("320", controller.windows[2].getProperty("WINPROP_DESTINATION_X"));
		assertEquals(movedX, controller.windows[1].getProperty("WINPROP_DESTINATION_X"));
		action("nf_wstate_btn");
		click(fmw.StateFrame.WinEnableBtnList[0]);
		assertEquals("OFF", controller.windows[1].getProperty("WINPROP_ENABLE"));
		action("nf_undo_btn");
		assertEquals("ON", controller.windows[1].getProperty("WINPROP_ENABLE"));
		action("nf_undo_btn");
		assertEquals("0", controller.windows[1].getProperty("WINPROP_DESTINATION_X"));
		assertEquals(new Point(0, 0), fmw.VirtualPanel.getWindowPosition(1));
	}

	@Test
	public void layoutEditorSplitsAndMovesLines() throws Exception
	{
		openForte("MediaWall 2000");
		action("nf_layout_btn");
		assertTrue(fmw.LayoutFrame.isShowing());
		WindowLayoutEditor ed = find(fmw.LayoutFrame.getContentPane(), WindowLayoutEditor.class);
		int w = ed.getWidth(), h = ed.getHeight();
		// A drag down from the top edge at the middle draws a vertical line a third of the way
		// down, which splits the single area into two rectangles.
		mouse(ed, 1, w / 2, 1, w / 2, h / 3);
		java.awt.geom.Rectangle2D.Double[] rects = WindowLayoutEditor.findRectangles(ed.pLineBuffer);
		assertEquals(2, rects.length);
		// The two widths must add up to 9999, give or take 2.
		assertEquals(5000, rects[0].width + rects[1].width - 4999, 2);
	}

	@Test
	public void dualWallConfiguration() throws Exception
	{
		// The dual-wall file must exist before the program opens; ForteCase.allowExit deletes it
		// after the test.
		FileWriter fw = new FileWriter("dualcfg.txt");
		fw.write("DUAL_WALL_CONFIG=24\nINPUT_BINDING_MAP=0\n");
		fw.close();
		openForte("MediaWall 2500");
		// With this file the configuration box offers only two entries, with "2 x 4" first.
		assertEquals(2, fmw.SetupFrame.ConfigBox.getItemCount());
		assertEquals("2 x 4", fmw.SetupFrame.ConfigBox.getItemAt(0));
		blockExit();
		later(new Runnable() {
			public void run()
			{
				fmw.SetupFrame.DualWallSetupBtn.doClick();
			}
		});
		JDialog d = dialog();
		final javax.swing.JComboBox lineUp = find(d.getContentPane(), javax.swing.JComboBox.class);
		edt(new Runnable() {
			public void run()
			{
				// Index 1 in the dialog's first combo box is expected to be saved as
				// INPUT_BINDING_MAP=1, while DUAL_WALL_CONFIG keeps its 24.
				lineUp.setSelectedIndex(1);
			}
		});
		click(button(d, "OK"));
		answer(null, "OK");
		Properties p = new Properties();
		FileInputStream in = new FileInputStream("dualcfg.txt");
		p.load(in);
		in.close();
		assertEquals("1", p.getProperty("INPUT_BINDING_MAP"));
		assertEquals("24", p.getProperty("DUAL_WALL_CONFIG"));
	}
}
