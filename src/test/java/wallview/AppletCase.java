package wallview;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;

import standin.AppletHost;

/**
 * Runs the applet through the stand-in browser host on a stand-in controller on port 80, and
 * works its windows as a user would.
 */
public abstract class AppletCase extends StandInCase
{
	WallView open(String model) throws Exception
	{
		if (controller == null)
			start(model, 0, 80);
		WallView wv = AppletHost.open("127.0.0.1");
		settle();
		received();
		return wv;
	}

	static void edt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Lets the dispatcher's refresh timer fire and the event queue drain.
	 */
	static void settle() throws Exception
	{
		Thread.sleep(400);
		edt(new Runnable() {
			public void run()
			{
			}
		});
	}

	/**
	 * The first button or menu item with that text under root.
	 */
	static AbstractButton button(Component root, String text)
	{
		if (root instanceof AbstractButton && text.equals(((AbstractButton) root).getText()))
			return (AbstractButton) root;
		Component[] children = root instanceof javax.swing.JMenu ? ((javax.swing.JMenu) root).getMenuComponents()
				: root instanceof Container ? ((Container) root).getComponents() : new Component[0];
		for (Component c : children) {
			AbstractButton b = button(c, text);
			if (b != null)
				return b;
		}
		return null;
	}

	/**
	 * The first button or menu item with that text in any window shown.
	 */
	static AbstractButton shown(String text)
	{
		for (Window w : Window.getWindows()) {
			AbstractButton b = w.isShowing() ? button(w, text) : null;
			if (b != null && b.isShowing())
				return b;
		}
		throw new AssertionError(text + " is not shown");
	}

	static void click(final AbstractButton b) throws Exception
	{
		edt(new Runnable() {
			public void run()
			{
				b.doClick();
			}
		});
		settle();
	}

	/**
	 * Presses (and releases) the mouse on c, or drags it from one point to another.
	 */
	static void mouse(final Component c, final int button, final int... xy) throws Exception
	{
		edt(new Runnable() {
			public void run()
			{
				int mask = button == 3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
				long t = System.currentTimeMillis();
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, mask, xy[0], xy[1], 1, button == 3, button));
				for (int i = 2; i < xy.length; i += 2)
					c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, t, mask, xy[i], xy[i + 1], 0, false, button));
				int n = xy.length - 2;
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, xy[n], xy[n + 1], 1, false, button));
			}
		});
		settle();
	}

	/**
	 * Waits for a dialog, types text into its field (unless null) and presses the button.
	 */
	static void answer(String text, String buttonText) throws Exception
	{
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					if (text != null)
						find((Container) w, JTextField.class).setText(text);
					click(button(w, buttonText));
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	static <T> T find(Container root, Class<T> type)
	{
		java.util.List<T> found = all(root, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Every component of that type under root, in the order they were added.
	 */
	static <T> java.util.List<T> all(Container root, Class<T> type)
	{
		java.util.List<T> found = new java.util.ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	static void later(Runnable r)
	{
		SwingUtilities.invokeLater(r);
	}

	@After
	public void closeWindows() throws Exception
	{
		edt(new Runnable() {
			public void run()
			{
				for (Window w : Window.getWindows())
					w.dispose();
			}
		});
	}
}
