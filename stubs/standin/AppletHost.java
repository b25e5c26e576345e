/*
 * Stand-in for the web browser that hosts the applet: gives WallView a code base on the
 * controller's host, runs init() and start() and shows it in a window. Start: AppletHost HOST
 */
package standin;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import wallview.WallView;

public class AppletHost implements AppletStub
{
	URL	CodeBase;

	public AppletHost(String host) throws java.net.MalformedURLException
	{
		CodeBase = new URL("http://" + host + "/");
	}

	public boolean isActive()
	{
		return true;
	}

	public URL getDocumentBase()
	{
		return CodeBase;
	}

	public URL getCodeBase()
	{
		return CodeBase;
	}

	public String getParameter(String name)
	{
		return null;
	}

	public AppletContext getAppletContext()
	{
		return null;
	}

	public void appletResize(int width, int height)
	{
	}

	/**
	 * Starts the applet in a window on the EDT and answers it.
	 */
	public static WallView open(String host) throws Exception
	{
		final WallView applet = new WallView();
		applet.setStub(new AppletHost(host));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				JFrame f = new JFrame(" Wall Control Panel");
				f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				f.getContentPane().add(applet);
				applet.init();
				applet.start();
				f.setSize(320, 140);
				f.setLocationRelativeTo(null);
				f.setVisible(true);
			}
		});
		return applet;
	}

	public static void main(String[] args) throws Exception
	{
		open(args.length > 0 ? args[0] : "127.0.0.1");
	}
}
