package wallview;

import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;

import org.junit.After;

/**
 * Runs the desktop program on a stand-in controller, and lets a test go up to System.exit.
 */
public abstract class ForteCase extends AppletCase
{
	ForteMediaWall	fmw;

	ForteMediaWall openForte(String model) throws Exception
	{
		if (controller == null)
			start(model, 0);
		fmw = new ForteMediaWall("127.0.0.1:" + port, "");
		edt(new Runnable() {
			public void run()
			{
				fmw.init();
				fmw.start();
			}
		});
		settle();
		received();
		return fmw;
	}

	void action(final String command) throws Exception
	{
		edt(new Runnable() {
			public void run()
			{
				fmw.handleAction(command, null);
			}
		});
		settle();
	}

	/**
	 * System.exit throws an Error instead, which no catch of the program takes, so the test sees
	 * what comes before it.
	 */
	static void blockExit()
	{
		System.setSecurityManager(new SecurityManager() {
			public void checkExit(int status)
			{
				throw new Error("exit " + status);
			}

			public void checkPermission(java.security.Permission p)
			{
			}
		});
	}

	@After
	public void allowExit()
	{
		System.setSecurityManager(null);
		new File("dualcfg.txt").delete();
	}

	static JDialog dialog() throws Exception
	{
		for (int i = 0; i < 60; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					return (JDialog) w;
			Thread.sleep(50);
		}
		return null;
	}
}
