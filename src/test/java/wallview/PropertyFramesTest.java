/*
 * Drives the window and input property frames against a controller and checks both the command
 * lines it receives and the properties it then holds. openFrame opens a model, highlights one
 * window and fires a toolbar action to open the matching frame. It then drains the received lines,
 * so each test sees only what its own edits send. Widgets are picked by type and position in each
 * frame's content pane, so the tests depend on that component order. Edits run on the event thread
 * through edt, with settle before reading.
 */
package wallview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.Test;

public class PropertyFramesTest extends AppletCase
{
	WallView	wv;

	void openFrame(String model, final String button, int window) throws Exception
	{
		wv = open(model);
		final int win = window;
		edt(new Runnable() {
			public void run()
			{
				// The action is given no window number, so highlighting first is what points the
				// frame at window win; the tests then expect commands naming that window.
				wv.VirtualPanel.highlightWindow(win);
				wv.handleAction(button, null);
			}
		});
		settle();
		// Discards the lines sent while the frame opened, so later reads hold only the test's own
		// edits.
		received();
	}

	@Test
	public void windowPropertiesReachControllerAndPanel() throws Exception
	{
		openFrame("QuadView 2+2", "nf_win_btn", 2);
		// The border width spinner is the sixth spinner in the pane; reordering the layout breaks
		// this index.
		final JSpinner border = all(wv.winctr_frame.getContentPane(), JSpinner.class).get(5);
		final JTextField label = textField(wv.winctr_frame, 0);
		final java.util.List<JComboBox> boxes = all(wv.winctr_frame.getContentPane(), JComboBox.class);
		edt(new Runnable() {
			public void run()
			{
				border.setValue(Integer.valueOf(5));
				label.setText("Lobby");
				// setText alone fires no action; posting the action event stands in for Enter,
				// which is what sends "wlname 2 Lobby".
				label.postActionEvent();
				boxes.get(1).setSelectedItem("BOTTOM");
				boxes.get(0).setSelectedItem("LARGE");
			}
		});
		settle();
		// Commands arrive in edit order; "wlsize" names no window, and its value is checked on
		// window 4 rather than 2.
		assertEquals(Arrays.asList("wbwidth 2 5", "wlname 2 Lobby", "wlpos 2 BOTTOM", "wlsize LARGE"),
				Arrays.asList(commands().split("\n")));
		assertEquals("5", controller.windows[2].getProperty("WINPROP_BORDER_WIDTH"));
		assertEquals("Lobby", controller.windows[2].getProperty("WINPROP_LABEL"));
		assertEquals("LARGE", controller.windows[4].getProperty("WINPROP_LABEL_SIZE"));
		assertEquals("Lobby", wv.pCmdManager.getWindowValue(2, "WINPROP_LABEL"));
		assertEquals(Integer.valueOf(5), border.getValue());
	}

	@Test
	public void inputPropertiesAndTimings() throws Exception
	{
		openFrame("QuadView 2+2", "nf_input_btn", 3);
		final JSlider brightness = find(wv.inpctr_frame.getContentPane(), JSlider.class);
		edt(new Runnable() {
			public void run()
			{
				brightness.setValue(70);
			}
		});
		// Each arrow click nudges a timing corner by one: the right arrow sends "INTIMINGUL 3 1
		// 0", each down arrow a 0 1 step for its corner.
		click(button(wv.inpctr_frame, "\u2192"));
		for (javax.swing.JButton b : all(wv.inpctr_frame.getContentPane(), javax.swing.JButton.class))
			if (b.getText().equals("\u2193"))
				click(b);
		String sent = commands();
		assertTrue(sent, sent.startsWith("bri 3 70") && sent.contains("INTIMINGUL 3 1 0") && sent.contains("INTIMINGUL 3 0 1")
				&& sent.contains("INTIMINGLR 3 0 1"));

		final JList timings = find(wv.inpctr_frame.getContentPane(), JList.class);
		edt(new Runnable() {
			public void run()
			{
				timings.setSelectedIndex(2);
			}
		});
		// The timing change is followed by refresh queries; the check below expects an optional
		// "sysprop", then "intm 3 1920x1080@60", then five "winprop 3" queries.
		Thread.sleep(6500);
		sent = received();
		assertTrue(sent, sent.matches("(?s)(sysprop\n)?intm 3 1920x1080@60\n.*"));
		assertEquals(5, sent.split("winprop 3").length - 1);

		final JTextField name = textField(wv.inpctr_frame, 0);
		name.setText("Custom");
		click(button(wv.inpctr_frame, "Save"));
		// Saving adds the name to the timing list but leaves the selection on the timing chosen
		// before.
		assertTrue(commands().startsWith("CONFIRMINSAVE 3 Custom"));
		assertTrue(contains(timings.getModel(), "Custom"));
		assertEquals("1920x1080@60", timings.getSelectedValue());
		name.setText("Custom");
		click(button(wv.inpctr_frame, "Delete"));
		assertTrue(commands().startsWith("CONFIRMTMDEL Custom"));
		assertFalse(contains(timings.getModel(), "Custom"));
	}

	/**
	 * The plain text field at index, counting no spinner's.
	 */
	static JTextField textField(javax.swing.JFrame f, int index)
	{
		java.util.List<JTextField> plain = new java.util.ArrayList<JTextField>();
		// Comparing the exact class skips subclasses such as the JFormattedTextField in a
		// spinner's editor, so index 0 is the first plain field; too few fields throws
		// IndexOutOfBoundsException.
		for (JTextField t : all(f.getContentPane(), JTextField.class))
			if (t.getClass() == JTextField.class)
				plain.add(t);
		return plain.get(index);
	}

	static boolean contains(ListModel m, String s)
	{
		// Calling equals on s lets null elements pass; an empty model answers false.
		for (int i = 0; i < m.getSize(); i++)
			if (s.equals(m.getElementAt(i)))
				return true;
		return false;
	}

	@Test
	public void aspectRatioOnModelTwo() throws Exception
	{
		openFrame("SuperView 4000 4/4", "nf_input_btn", 1);
		final JComboBox aspect = all(wv.inpctr_frame.getContentPane(), JComboBox.class).get(1);
		edt(new Runnable() {
			public void run()
			{
				aspect.setSelectedItem("16:9");
			}
		});
		settle();
		// On this model the aspect box is the second combo box, and its choice goes out as "var"
		// with the input number.
		assertTrue(commands().startsWith("var 1 16:9"));
	}
}
