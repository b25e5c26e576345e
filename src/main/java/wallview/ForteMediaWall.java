/*
 * Runs the desktop control panel. main puts the object in a frame and calls init and then start.
 * init detects the model, stops early when detection gives modelType 0, reads an optional
 * dualcfg.txt, then builds the manager, the root dispatcher, the frames and the panel listener
 * that all share it. Three extra buttons on the navigation frame open the state frame and the
 * layout editor, and undo from the history. ForteDispatcher and ForteListener save the windows to
 * that history before changes, and a successful restore resets the dispatcher, which also
 * refreshes the state frame.
 */
package wallview;

import common.CommandManager;
import common.ProductConfig;

import com.rgb.cmdproc.CmdProcessor;
import com.rgb.cmdproc.RdaHandler;
import com.rgb.cmdproc.ResourceLoader;
import com.rgb.cmdproc.SimTerminal;
import com.rgb.gmodules.AccessManager;
import com.rgb.gmodules.InputControlFrame;
import com.rgb.gmodules.VScreenContainer;
import com.rgb.gmodules.WindowControlFrame;
import com.rgb.vscreen.ForteVirtualWindowPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The desktop program for the larger models. It reuses the applet's dispatcher, panel listener,
 * refresh and layout code, with a SystemSetupFrame as the setup frame, a window state frame, an
 * undo history of the windows and a window layout editor.
 */
public class ForteMediaWall extends WallView
{
	static final long		serialVersionUID	= 1L;
	static final String		IMAGES				= "resources/images/";
	static final String[][]	navButtons			= { { "Window State", "nf_wstate_btn" }, { "Layout Editor", "nf_layout_btn" },
			{ "Undo", "nf_undo_btn" } };

	String					Host, JarUrl;
	SystemSetupFrame		SetupFrame;
	WindowStateFrame		StateFrame;
	WindowStateHistory		History;
	JFrame					LayoutFrame;

	ForteMediaWall(String host, String jarUrl)
	{
		Host = host;
		JarUrl = jarUrl;
	}

	/**
	 * Arguments: the controller's host (host or host:port) and the resource jar's URL.
	 */
	public static void main(String[] args)
	{
		// The second argument is optional; without it the jar URL is empty.
		ForteMediaWall fmw = new ForteMediaWall(args[0], args.length > 1 ? args[1] : "");
		JFrame main = new JFrame(" Wall Control Panel");
		main.getContentPane().add(fmw, BorderLayout.CENTER);
		main.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// init builds everything the frame shows, so it runs before the frame is sized and made
		// visible.
		fmw.init();
		fmw.start();
		main.setSize(320, 140);
		main.setLocationRelativeTo(null);
		main.setVisible(true);
	}

	public static void centerWindow(Window w, Component parent)
	{
		w.setLocationRelativeTo(parent);
	}

	@Override
	public void init()
	{
		WallView.hostName = Host;
		TCmdProc = new CmdProcessor(buildPropertyIds());
		ProdConfig = new ProductConfig();
		// detectModel fills ProdConfig; when it reports 0, the rest of init is skipped and no
		// frames are built.
		detectModel(TCmdProc, Host, ProdConfig);
		if (ProdConfig.modelType == 0)
			return;
		// The loader is made before any frame below loads its images.
		new ResourceLoader(JarUrl);
		// Read after detection, so a DUAL_WALL_CONFIG entry overrides the detected wallLayout, and
		// a missing entry keeps it.
		readDualWallConfig(ProdConfig);

		CmdTerminal = new SimTerminal(IMAGES, "", " Terminal", TCmdProc);
		TCmdProc.setTerminal(CmdTerminal);
		// The manager and the root dispatcher come before the frames, which take them in their
		// constructors.
		pCmdManager = new CommandManager(TCmdProc, ProdConfig);
		RootCmdDispatcher = new ForteDispatcher();

		winctr_frame = new WindowControlFrame(201, IMAGES, pCmdManager, ProdConfig, RootCmdDispatcher);
		inpctr_frame = new InputControlFrame(201, IMAGES, ProdConfig, pCmdManager, RootCmdDispatcher, false, null);
		VirtualPanel = new ForteVirtualWindowPanel(ProdConfig.windowCount, null);
		VirtualPanel.setPanelListener(new ForteListener());
		// The container reports through a DispatchLink, so its changes arrive as sub-module 202
		// whatever id it passes itself.
		vsc_frame = new VScreenContainer(IMAGES, VirtualPanel, ProdConfig, 12, new DispatchLink(ProdConfig, RootCmdDispatcher, 202));
		WinMenuHandler = new MenuHandler(VirtualPanel, RootCmdDispatcher, ProdConfig, null, 203, pCmdManager, null);
		// The panel uses the handler's popup as its window menu, so both refer to the same menu
		// object.
		VirtualPanel.setWindowMenu(WinMenuHandler.getMenu());
		nav_frame = new NavigationFrame(IMAGES, "control_screen_sv44.gif", this);

		AccessManager access = new AccessManager();
		// Settings slot 1. The setup frame and the desktop manager get this same store object.
		SettingsStore store = new SettingsStore(pCmdManager, 1);
		SetupFrame = new SystemSetupFrame(202, 201, IMAGES, pCmdManager, RootCmdDispatcher, "1.0 T4", ProdConfig, access,
				new USMAgent(access), vsc_frame, store);
		SetupFrame.attachRemoteDesktop(new RdaHandler(), new KvMVirtualDesktopManager(store, ProdConfig));
		cfg_frame = SetupFrame;
		StateFrame = new WindowStateFrame(203, IMAGES, pCmdManager, ProdConfig, RootCmdDispatcher);
		History = new WindowStateHistory(VirtualPanel, pCmdManager);
		LayoutFrame = new JFrame(" Window Layout Editor");
		LayoutFrame.getContentPane().add(new WindowLayoutEditor());
		LayoutFrame.setSize(500, 400);

		JPanel bar = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 2));
		// Each button's action command is matched in handleAction. This object listens to these
		// buttons as well as to the navigation frame's own buttons.
		for (String[] b : navButtons) {
			JButton btn = new JButton(b[0]);
			btn.setActionCommand(b[1]);
			btn.addActionListener(this);
			bar.add(btn);
		}
		nav_frame.getContentPane().add(bar, BorderLayout.NORTH);
		// Packed again after the bar is added. NavigationFrame.pack also moves the frame to the
		// lower left of the screen.
		nav_frame.pack();
		nav_frame.setTitle(" Control Panel");
		winctr_frame.setTitle(" Window Properties");
		inpctr_frame.setTitle(" Input Properties");
		VirtualPanel.setWindowColor(0, 5, new Color(240, 240, 240));
		// The setup frame starts on input 1.
		SetupFrame.selectInput(1);
	}

	/**
	 * A dualcfg.txt in the working folder makes this a dual wall.
	 */
	static void readDualWallConfig(ProductConfig config)
	{
		// A relative path, resolved against the working folder.
		File f = new File("dualcfg.txt");
		if (!f.exists())
			return;
		try {
			Properties p = new Properties();
			FileInputStream in = new FileInputStream(f);
			p.load(in);
			in.close();
			// These fields are set before the numbers are parsed. If INPUT_BINDING_MAP is not a
			// number, dualWall and wallLayout are already changed but inputBinding keeps its old
			// value.
			config.dualWall = true;
			config.dualWallSettings = p;
			// The current layout is the default. For example, a detected 23 (2 rows, 3 columns)
			// stays 23 when the key is absent.
			config.wallLayout = Integer.parseInt(p.getProperty("DUAL_WALL_CONFIG", String.valueOf(config.wallLayout)).trim());
			config.inputBinding = Integer.parseInt(p.getProperty("INPUT_BINDING_MAP", "0").trim());
		} catch (Exception e) {
			// Any failure, such as a non-numeric entry, is only printed, and startup goes on.
			System.out.println("dualcfg.txt cannot be read: " + e.getMessage());
		}
	}

	@Override
	public void handleAction(String s, Object obj)
	{
		if (s.equals("nf_wstate_btn")) {
			// Refreshed before it is shown, so it opens with current values.
			StateFrame.refresh();
			StateFrame.setVisible(true);
		} else if (s.equals("nf_layout_btn")) {
			LayoutFrame.setVisible(true);
		} else if (s.equals("nf_undo_btn")) {
			// resetState runs only when restore reports success.
			if (History.restore())
				RootCmdDispatcher.resetState();
		} else {
			// Every other action command, including those from the navigation frame, goes to
			// WallView.
			super.handleAction(s, obj);
		}
	}

	/**
	 * The setup frame shows the selected window's input and its timing.
	 */
	void selectInput(int win)
	{
		// The selection comes first; the source is then applied for the newly selected input.
		SetupFrame.selectInput(win);
		SetupFrame.applyInputSource();
	}

	class ForteDispatcher extends CmdDispatcher
	{
		/**
		 * The windows are saved to the history before a move, enable or priority change.
		 */
		@Override
		public String paramChanged(int subModule, int mode, int command, Object arg)
		{
			// The snapshot is taken before super sends the command, so it holds the windows as
			// they were before the change.
			if (command == 801 || command == 803 || command == 804)
				History.save();
			// The setup frame's relay names the source in its argument: its corners are the
			// input's, and the reload after it is of the selected window.
			if (subModule == 101) {
				// The caller's mode is replaced by the active input. Commands 23 and 24 become 25
				// and 26; any other command keeps its number.
				mode = SetupFrame.getActiveInput();
				if (command == 23 || command == 24)
					command += 2;
			}
			return super.paramChanged(subModule, mode, command, arg);
		}

		@Override
		public void selectWindow(int win)
		{
			super.selectWindow(win);
			// The base selection runs first, then the setup frame follows the new window.
			selectInput(win);
		}

		@Override
		protected void resetState()
		{
			super.resetState();
			// Runs after the base reset, so the frame shows the state left by that reset.
			StateFrame.refresh();
		}
	}

	class ForteListener extends VirtualPanelListener
	{
		@Override
		public void onWindowSelected(ForteVirtualWindowPanel cpanel, int arg)
		{
			super.onWindowSelected(cpanel, arg);
			// A click on the panel takes the same path as selectWindow: the base handling, then
			// the setup frame.
			selectInput(arg);
		}

		/**
		 * The history gets the windows as they were before the drag.
		 */
		@Override
		public void onWindowMoved(ForteVirtualWindowPanel cpanel, int arg, int x, int y, int w, int h, boolean bad_win_pos)
		{
			// With a bad position, neither the history nor the panel geometry changes, but the
			// base handler still gets the event.
			if (!bad_win_pos) {
				refreshWindows();
				// The snapshot is taken before the panel is set to the dropped position and size.
				History.save();
				cpanel.setWindowPosition(arg, x, y);
				cpanel.setWindowSize(arg, w, h);
			}
			super.onWindowMoved(cpanel, arg, x, y, w, h, bad_win_pos);
		}
	}
}
