/*
 * Runs a browser applet that queries a video-wall controller on the applet's own host, works out
 * the model, and builds the matching set of control frames around a virtual window panel. init()
 * picks the model with detectModel and builds the frames, and start() loads the device state and
 * shows the summary panel. Frames and the panel send commands through the shared CmdDispatcher.
 * After each command it waits briefly, then re-reads the affected properties from the device and
 * redraws the panel with applyWindowProps. A one-minute timer reloads system properties and
 * refreshes the setup frame.
 */
package wallview;

import common.CommandManager;
import common.CommandSink;
import common.ProductConfig;
import com.rgb.cmdproc.CmdProcessor;
import com.rgb.cmdproc.ResourceLoader;
import com.rgb.cmdproc.SimTerminal;
import com.rgb.gmodules.InputControlFrame;
import com.rgb.gmodules.VScreenContainer;
import com.rgb.gmodules.WindowControlFrame;
import com.rgb.vscreen.ForteVirtualWindowPanel;
import com.rgb.vscreen.WindowPanelListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

public class WallView extends JApplet implements ActionListener
{
	/**
	 * Main window of Wall Control Panel
	 */
	static final long serialVersionUID = 0x1;

	/**
	 * Filled in by detectModel during init(). Every later step branches on its modelType, where 0
	 * means detection failed.
	 */
	ProductConfig			ProdConfig;
	
	/**
	 * Passed to the command manager only for the three models that use the compact input layout.
	 * The 4/4 branch never sets it.
	 */
	static final String[]	outputKeys		= { "OUTPUT_TIMING", "OUTPUT_CHANNEL", "CONFIG" };		
	/**
	 * Gates handleAction. Nothing in this class changes it, so every action is forwarded.
	 */
	private boolean			fIntEnabled		= true;
	private boolean			fForteWall;
	SimTerminal				CmdTerminal;
	CmdProcessor			TCmdProc;
	CommandManager				pCmdManager;
	JLabel					InfoLabel;
	/**
	 * Fires every 60000 ms (one minute) once start() starts it, which happens only on the
	 * non-Forte path. It reads pCmdManager and cfg_frame, so those must already exist.
	 */
	private Timer			SMTimer				= new Timer(60000, new RefreshTask());
	VScreenContainer		vsc_frame;
	SetupControlFrame		cfg_frame;
	ForteVirtualWindowPanel	VirtualPanel;
	NavigationFrame			nav_frame;
	MenuHandler				WinMenuHandler;
	WindowControlFrame		winctr_frame;
	InputControlFrame		inpctr_frame;
	/**
	 * A single dispatcher shared by every frame, the panel and the menu handler. It therefore owns
	 * the one pending command/arg pair that its repaint timer acts on.
	 */
	CmdDispatcher			RootCmdDispatcher	= new CmdDispatcher();
	
	/**
	 * Set from the applet's code base in init(), so every request goes to the server the applet
	 * was loaded from.
	 */
	public static String 	hostName = "";

	class RefreshTask implements ActionListener
	{
		/**
		 * Keeps the setup frame in step with device changes made elsewhere: it pulls fresh system
		 * properties and then redraws the status.
		 */
		public void actionPerformed(ActionEvent actionevent)
		{
			pCmdManager.loadSystemProps();
			cfg_frame.refreshStatus();
		}
	}

	@Override
	public void init()
	{
		try {
			fForteWall	= false;
			// The command processor is created first because detectModel needs it to probe the
			// device before any UI exists.
			TCmdProc	= new CmdProcessor(buildPropertyIds());
			
			WallView.hostName  	=	getCodeBase().getHost();

			ProdConfig	=	new ProductConfig();
			detectModel(TCmdProc, hostName, ProdConfig);

			// Model type 0 returns with nothing built. start() then sees the same 0 and shows the
			// failure label instead of touching the null frames.
			switch (ProdConfig.modelType) {
			case 0:
				return;
				
			case 3: 
			case 6: 
			case 7: 
			case 8: 
			case 9: 
			case 10: 
			case 11:
				// It's ForteWall.
				ForteMediaWall.main(new String[] {
						hostName,			
						"http://" + hostName + "/" + "wvres.jar"});
				// Marks that a separate entry point owns the UI. The loop below and most of
				// start() are then skipped.
				fForteWall = true;
				break; 
			default:
				new ResourceLoader("http://" + hostName + "/" + "wvres.jar");
				System.setProperty("swing.noxp", "true");
			}
			
			// Serves as a breakable block: it runs at most once and always ends in a break, so the
			// Forte case can leave early without building frames.
			while (ProdConfig.modelType != 0) {

				if (fForteWall)
					break;

				// The terminal must be attached to the processor before the command manager is
				// built on that same processor.
				CmdTerminal	= new SimTerminal("resources/images/", "", " Terminal", TCmdProc);
				TCmdProc.setTerminal(CmdTerminal);
				
				pCmdManager	=	new CommandManager(TCmdProc, ProdConfig);

				winctr_frame	= new WindowControlFrame(201, "resources/images/", pCmdManager, ProdConfig, RootCmdDispatcher);
				inpctr_frame	= new InputControlFrame(201, "resources/images/", ProdConfig, pCmdManager, RootCmdDispatcher, (ProdConfig.modelType == 2), null);

				VirtualPanel	= new ForteVirtualWindowPanel(ProdConfig.windowCount, null);
				VirtualPanel.setPanelListener(new VirtualPanelListener());
				vsc_frame	= new VScreenContainer("resources/images/", VirtualPanel, ProdConfig, 12, new DispatchLink(ProdConfig, RootCmdDispatcher, 202));
				WinMenuHandler	= new MenuHandler(VirtualPanel, RootCmdDispatcher, ProdConfig, null, 203, pCmdManager, null);

				// Each case picks the navigation image, the per-input kind array (one entry per
				// input, e.g. four for model 1) and the setup frame variant. Only model 2 switches
				// the panel to extended mode and skips the compact layout, the output keys and the
				// popup menu.
				switch (ProdConfig.modelType) {
				case 5:
					// It's DualView.

					nav_frame	=	new NavigationFrame("resources/images/", "control_screen_dv.gif", this);

					inpctr_frame.setInputKinds(new int[] { 0x0, 0x0 });
					inpctr_frame.useCompactLayout();

					cfg_frame	= new SetupControlFrame(202, "resources/images/", pCmdManager, RootCmdDispatcher, "1.58", 1, null);

					pCmdManager.setOutputKeys(outputKeys);
					VirtualPanel.setPanelMenu((new QuadViewMenu()).getPopupMenu());

					break;

				case 4:
					// It's 4View XL.

					nav_frame	=	new NavigationFrame("resources/images/", "control_screen_4v.gif", this);

					inpctr_frame.setInputKinds(new int[] { 0x1, 0x1, 0x1, 0x1 });
					inpctr_frame.useCompactLayout();

					cfg_frame	= new SetupControlFrame(202, "resources/images/", pCmdManager, RootCmdDispatcher, "1.58", 1, null);

					pCmdManager.setOutputKeys(outputKeys);
					VirtualPanel.setPanelMenu((new QuadViewMenu()).getPopupMenu());

					break;

				case 1:
					// It's QuadView 2P2.

					nav_frame	=	new NavigationFrame("resources/images/", "control_screen_qv2p2.gif", this);

					inpctr_frame.setInputKinds(new int[] { 0x0, 0x0, 0x1, 0x1 });
					inpctr_frame.useCompactLayout();

					cfg_frame	= new SetupControlFrame(202, "resources/images/", pCmdManager, RootCmdDispatcher, "1.58", 1, null);

					pCmdManager.setOutputKeys(outputKeys);
					VirtualPanel.setPanelMenu((new QuadViewMenu()).getPopupMenu());

					break;

				case 2:
					// It's SuperView 4000 4x4.

					nav_frame	=	new NavigationFrame("resources/images/", "control_screen_sv44.gif", this);
					VirtualPanel.setExtendedMode(true);

					inpctr_frame.setInputKinds(new int[] { 0x2, 0x2, 0x2, 0x2, 0x1, 0x1, 0x1, 0x1 });

					cfg_frame	= new SetupControlFrame(202, "resources/images/", pCmdManager, RootCmdDispatcher, "1.58", 2, null);

					break;
				}

				// Attached after the switch so that every model gets the same window menu,
				// whatever popup menu it set.
				VirtualPanel.setWindowMenu(WinMenuHandler.getMenu());

				nav_frame.setTitle(" Control Panel");
				cfg_frame.setTitle(" Setup");
				winctr_frame.setTitle(" Window Properties");
				inpctr_frame.setTitle(" Input Properties");

				VirtualPanel.setWindowColor(0, 5, new Color(240, 240, 240));

				// The look and feel is set after the frames exist. Each existing component tree
				// must then be restyled explicitly, or it keeps the old style.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				SwingUtilities.updateComponentTreeUI(this);
				SwingUtilities.updateComponentTreeUI(inpctr_frame);
				SwingUtilities.updateComponentTreeUI(winctr_frame);
				SwingUtilities.updateComponentTreeUI(cfg_frame);
				SwingUtilities.updateComponentTreeUI(nav_frame);
				SwingUtilities.updateComponentTreeUI(CmdTerminal);
				SwingUtilities.updateComponentTreeUI(WinMenuHandler.getMenu());
				
				break;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Probes up to three form-handler URLs in turn and keeps the first one that reports a system
	 * model name. A missing name after all three, a null address or an unknown name all leave
	 * modelType at 0. A matched name fixes the counts, window flags, display name and logo. Most
	 * models also read the config options, and some set a window mask. The processor is left
	 * pointing at whichever URL answered.
	 */
	public static void detectModel(CmdProcessor pcp, String addr, ProductConfig puc)
	{
		boolean	sv8818[]	= new boolean [] {	true,	true,	true,	true,	true,	true,	true,	true,
												false,	false,	false,	false,	false,	false,	false,	false };
		
		boolean	sv6612[]	= new boolean [] {	true, 	true, 	true, 	true, 	true, 	true,	false,	false,
												false,	false,	false,	false									};
		
		String	mn	=	null;
		
		if (addr == null) {
			puc.modelType	=	0;
			return;
		}
		
		// The trailing slash is added only if missing, so a host given with or without one gives
		// the same form path.
		String baseURL	=	"http://" + addr;
		if (!baseURL.endsWith("/"))
			baseURL	=	baseURL + "/";
		
		pcp.setServerUrl(baseURL + "goform/MiloGoForm/MiloGoForm");
		// A throwaway manager is used only to read system properties during detection. init()
		// builds the real one afterwards.
		CommandManager cmds	=	new CommandManager(pcp, puc);
		cmds.loadSystemProps();
		
		mn	=	cmds.getSystemValue("SYSTEM_MODEL_NAME");
		if (mn == null) {
			// No answer: try the other form handlers in turn
			pcp.setServerUrl(baseURL + "goform/GoForm/GoForm");
			cmds.loadSystemProps();
			
			mn	=	cmds.getSystemValue("SYSTEM_MODEL_NAME");
			
			if (mn == null) {
				pcp.setServerUrl(baseURL + "goform/MW2500GoForm/MW2500GoForm");
				cmds.loadSystemProps();
				
				mn	=	cmds.getSystemValue("SYSTEM_MODEL_NAME");
			}
			
			if (mn == null) {
				puc.modelType	=	0;
				return;
			}
		}
		
		// Layout is rows × 10 + columns. For example, 2 vertical and 3 horizontal displays give
		// 23. One model below overrides this with a fixed value.
		puc.wallLayout	=	cmds.getSystemInt("WALL_VERT_DISPLAY") * 10 + cmds.getSystemInt("WALL_HORIZ_DISPLAY");

		if (mn.equalsIgnoreCase("SuperView 4000 8/8")) {
			puc.modelType	=	8;

			puc.channelCount	=	16;
			puc.sourceCount		=	16;
			puc.windowCount	=	16;
			puc.presetCount		=	24;
			puc.windowFlags	=	sv8818;
			puc.modelName	=	"SuperView 4000 8/8";
			puc.logoName	=	"sv4000_88logo";
			puc.configOptions	=	cmds.getSystemInt("SYSTEM_CONFIG_OPTIONS");
		} else if (mn.equalsIgnoreCase("MediaWall 2500")) {
			puc.modelType	=	7;

			puc.channelCount	=	16;
			puc.sourceCount		=	16;
			puc.windowCount	=	16;
			puc.presetCount		=	24;
			puc.windowFlags 	= 	sv8818;
			puc.modelName	=	"MediaWall 2500";
			puc.logoName	=	"mw2500logo";
			puc.configOptions	=	cmds.getSystemInt("SYSTEM_CONFIG_OPTIONS");
		} else if (mn.equalsIgnoreCase("DualView 2")) {
			puc.modelType	=	5;

			puc.sourceCount	= 2;
			puc.windowCount	=	2;
			puc.presetCount		=	24;
			puc.windowFlags 	= 	new boolean[] {false, false};
			puc.modelName	=	"DualView 2";
		} else if (mn.equalsIgnoreCase("4View XL")) {
			puc.modelType	=	4;

			puc.sourceCount	= 4;
			puc.windowCount	=	4;
			puc.presetCount		=	24;
			puc.windowFlags 	= 	new boolean[] {false, false, false, false};
			puc.modelName	=	"4View XL";
		} else if (mn.equalsIgnoreCase("QuadView 2+2")) {
			puc.modelType	=	1;

			puc.sourceCount	= 4;
			puc.windowCount	=	4;
			puc.presetCount		=	24;
			puc.windowFlags 	= 	new boolean[] {true, true, false, false};
			puc.modelName	=	"QuadView 2+2";
		} else if (mn.equalsIgnoreCase("OctoView") || mn.equalsIgnoreCase("SuperView 4000 4/4")) {
			puc.modelType	=	2;

			puc.sourceCount	= 8;
			puc.windowCount	=	8;
			puc.presetCount		=	10;
			puc.windowFlags 	= 	new boolean[] {true, true, true, true, false, false, false, false};
			puc.modelName	=	"SuperView 4000 4/4";
		} else if (mn.equalsIgnoreCase("SuperView 4000 6/6")) {
			puc.modelType	=	3;

			puc.channelCount	=	12;
			puc.sourceCount		=	12;
			puc.windowCount	=	12;
			puc.presetCount		=	24;
			puc.windowFlags 	= 	sv6612;
			puc.modelName	=	"SuperView 4000 6/6";
			puc.logoName	=	"sv4000_66logo";
			puc.configOptions	=	cmds.getSystemInt("SYSTEM_CONFIG_OPTIONS");
		} else if (mn.equalsIgnoreCase("MediaWall 2000")) {
			puc.modelType	=	6;

			puc.channelCount	=	12;
			puc.sourceCount		=	12;
			puc.windowCount	=	12;
			puc.presetCount		=	24;
			puc.windowFlags 	= 	sv6612;
			puc.modelName	=	"MediaWall 2000";
			puc.logoName	=	"mw2000logo";
			puc.configOptions	=	cmds.getSystemInt("SYSTEM_CONFIG_OPTIONS");
		} else if (mn.equalsIgnoreCase("QuadView HD")) {
			puc.modelType	=	10;

			puc.channelCount	=	4;
			puc.windowCount	=	4;
			puc.sourceCount		=	41;
			puc.presetCount		=	50;
			puc.windowFlags 	= 	new boolean[] {true, true, true, true};
			puc.modelName	=	"QuadView HD";
			puc.logoName	=	"qvxls_logo";
			puc.configOptions	=	cmds.getSystemInt("SYSTEM_CONFIG_OPTIONS");
			puc.wallLayout	=	0xb;
		} else if (mn.equalsIgnoreCase("MediaWall 4500")) {
			puc.modelType	=	11;

			puc.channelCount	=	30;
			puc.windowCount	=	30;
			puc.sourceCount		=	180;
			puc.presetCount		=	50;
			puc.windowFlags 	= 	new boolean[30];
			puc.modelName	=	"MediaWall 4500";
			puc.logoName	=	"mw4500logo";
			puc.configOptions	=	cmds.getSystemInt("SYSTEM_CONFIG_OPTIONS");
			puc.setWindowMask(CommandManager.parseWindowMask(cmds.getWindowMask(), puc.windowCount));
		} else if (mn.equalsIgnoreCase("Super Wall")) {
			puc.modelType	=	11;
			
			puc.windowCount	=	cmds.getSystemInt("SYSTEM_WIN_COUNT");
			// Source count scales with the reported window count. For example, 10 windows give 60
			// sources.
			puc.sourceCount		=	puc.windowCount * 6;
			puc.presetCount		=	50;
			puc.windowFlags 	= 	new boolean[puc.windowCount];
			puc.logoName	=	"mw4500logo";
			puc.configOptions	=	cmds.getSystemInt("SYSTEM_CONFIG_OPTIONS");			
		} else if (mn.equalsIgnoreCase("MediaWall 1500")) {
			puc.modelType	=	9;

			puc.channelCount	=	8;
			puc.sourceCount		=	8;
			puc.windowCount	=	8;
			puc.presetCount		=	24;
			puc.windowFlags 	= 	new boolean[] {true, true, true, true, true, true, false, false};
			puc.modelName	=	"MediaWall 1500";
			puc.logoName	=	"mw1500logo";
			puc.configOptions	=	cmds.getSystemInt("SYSTEM_CONFIG_OPTIONS");
			puc.setWindowMask(new boolean[] {true, true, true, true, false, false, true, true});
		} else {
			puc.modelType	=	0;
			return;
		}
	}

	@Override
	public void start()
	{
		// The version shown is replaced on the Forte path, since that UI reports its own.
		String			WcpVersion	=	"1.58";
		JPanel			BgPanel		=	new JPanel(new BorderLayout());

		BgPanel.setBorder(BorderFactory.createCompoundBorder(
		        BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white, Color.white, new Color(103, 101, 98), new Color(148, 145, 140)),
		        BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		
		// Detection failed in init(), so only a message is shown and no frame fields are
		// dereferenced.
		if (ProdConfig.modelType == 0) {
			InfoLabel = new JLabel("Configuration failed.");
			BgPanel.add(InfoLabel);
			getContentPane().add(BgPanel, BorderLayout.CENTER);	
			return;
		}
		
		if (!fForteWall) {
			// Preset names are fetched for exactly presetCount entries, e.g. 24 for most models.
			vsc_frame.setPresetNames(pCmdManager.getPresetNames(ProdConfig.presetCount));
			
			// Window properties (index 0, as resetState also uses) must be loaded before
			// refreshWindows reads them through the command manager.
			pCmdManager.loadWindowProps(0);
			
			pCmdManager.loadOutputProps();
			pCmdManager.loadSystemProps();
			refreshWindows();
			VirtualPanel.updateView();

			// Output modes are read after output and system properties are reloaded, and the same
			// list is pushed to both the input and setup frames.
			String outMode[]			=	pCmdManager.getOutputModes();
			
			inpctr_frame.updateInputProps(outMode, 1);
			cfg_frame.onInputPropsChanged(outMode, 1);
			
			// The refresh timer is started only here, so its task never runs before the frames it
			// touches exist.
			SMTimer.start();
			nav_frame.setVisible(true);
		} else {
			WcpVersion	=	"1.0 T4";
		}
		
		InfoLabel	=	new JLabel("Control Panel started.");
		JPanel	panelInfo	=	new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 10));
		panelInfo.add(InfoLabel, null);
		BgPanel.add(panelInfo, BorderLayout.CENTER);
		
		Box hLogoBox = Box.createHorizontalBox();
		JLabel LogoLabel = new JLabel(ProdConfig.modelName);
		LogoLabel.setForeground(new Color(0x80, 0x80, 0x80));
		JLabel LogoVerLabel = new JLabel("v." + WcpVersion);
		LogoVerLabel.setForeground(LogoLabel.getForeground());
		hLogoBox.add(LogoLabel);		
		hLogoBox.add(Box.createHorizontalGlue());		
		hLogoBox.add(LogoVerLabel);
		BgPanel.add(hLogoBox, BorderLayout.NORTH);
		
		Box hVersionBox = Box.createHorizontalBox();
		JLabel VersionLabel = new JLabel("JVM v." + System.getProperty("java.version"));
		VersionLabel.setForeground(LogoLabel.getForeground());
		hVersionBox.add(Box.createHorizontalGlue());		
		hVersionBox.add(VersionLabel);
		hVersionBox.add(Box.createHorizontalGlue());		
		BgPanel.add(hVersionBox, BorderLayout.SOUTH);
		
		getContentPane().add(BgPanel, BorderLayout.CENTER);	

		System.out.println(ProdConfig.modelName + " WCP Vesrion: " + WcpVersion);
	}

	/**
	 * Stops the refresh timer when the page is left, so it no longer polls the device.
	 */
	@Override
	public void destroy()
	{
		SMTimer.stop();
	}

	/**
	 * Places the given property frame at (5, 50) and the virtual screen just to its right. For
	 * example, a frame 300 wide puts the screen at x = 5 + 300 + 3 = 308. A null frame puts it at
	 * x = 8. Sizing and wall layout happen only while the screen frame is still hidden, so a later
	 * call keeps any size the user chose.
	 */
	public void layoutFrames(JFrame jframe)
	{
		int		off_x		= 5;
		int		off_y		= 50;
		int		border_x	= 3;
		int		x			= 0;
		int		y			= 0;

		if (jframe != null) {
			jframe.setLocation(off_x, off_y);
			x = jframe.getSize().width;
		}
		x = off_x + x + border_x;
		y = off_y;
		vsc_frame.setLocation(x, y);

		if (!vsc_frame.isVisible()) {
			// Fills the rest of the screen width. For example, on a 1280-wide screen with x = 308,
			// the width is 1280 − 308 − 3 = 969.
			int gm_width	= ((int) Toolkit.getDefaultToolkit().getScreenSize().getWidth()) - (int) vsc_frame.getLocation().getX() - border_x;
			vsc_frame.setSize(gm_width, (int) vsc_frame.getSize().getHeight());
			
			// Layout code is rows * 10 + columns
			int layout	=	11;
			
			// Only model 6 builds its layout from the device's display grid. The others use 22 for
			// the container, and the panel keeps the default 11.
			if (ProdConfig.modelType == 6) {
				layout	=	pCmdManager.getSystemInt("WALL_VERT_DISPLAY") * 10 + pCmdManager.getSystemInt("WALL_HORIZ_DISPLAY");
				vsc_frame.applyWallLayout(layout, vsc_frame.getWidth());
			} else {
				vsc_frame.applyWallLayout(22, vsc_frame.getWidth());
			}
			vsc_frame.updateLayout();
			// The output size is set before the wall layout so that the panel scales window
			// rectangles to the full wall.
			VirtualPanel.setOutputSize(getOutputSize());
			VirtualPanel.setWallLayout(layout);
		}

		vsc_frame.setVisible(true);
		vsc_frame.setExtendedState(Frame.NORMAL);

		refreshWindows();		
	}

	/**
	 * For model 6 the output is the per-display active size times the display count on each axis.
	 * For example, 1920×1080 on a 3×2 wall gives 5760×2160. All other models report one display's
	 * active size.
	 */
	public Dimension getOutputSize()
	{
		
		if (ProdConfig.modelType == 6) {
			return new Dimension(
					pCmdManager.getOutputInt("OUTPROP_HORIZ_ACTIVE") * pCmdManager.getSystemInt("WALL_HORIZ_DISPLAY")
					,
					pCmdManager.getOutputInt("OUTPROP_VERT_ACTIVE") * pCmdManager.getSystemInt("WALL_VERT_DISPLAY"));
		}
		
		return new Dimension(
				pCmdManager.getOutputInt("OUTPROP_HORIZ_ACTIVE")
				,
				pCmdManager.getOutputInt("OUTPROP_VERT_ACTIVE"));
	}

	public void actionPerformed(ActionEvent actionevent)
	{
		String s = actionevent.getActionCommand();

		if (fIntEnabled)
			handleAction(s, actionevent.getSource());
	}

	/**
	 * Button commands from the navigation frame. Each property button shows its frame, reloads the
	 * device data it needs and hides the other two property frames. It then calls layoutFrames so
	 * the virtual screen sits beside the one frame left open. Unknown commands are ignored.
	 */
	public void handleAction(String s, Object obj)
	{
		if (s.equals("nav_closebtn")) {
			nav_frame.setVisible(false);
			return;
		}

		if (s.equals("nav_minbtn")) {
			nav_frame.setExtendedState(Frame.ICONIFIED);
			return;
		}

		if (s.equals("nf_termnl_btn")) {
			CmdTerminal.setVisible(true);
			CmdTerminal.setExtendedState(Frame.NORMAL);
			return;
		}

		if (s.equals("nf_setup_btn")) {
			cfg_frame.setVisible(true);
			cfg_frame.setExtendedState(Frame.NORMAL);
			
			pCmdManager.loadOutputProps();
			pCmdManager.loadSystemProps();
			cfg_frame.reloadSetup();
			
			winctr_frame.setVisible(false);
			inpctr_frame.setVisible(false);
			
			layoutFrames(cfg_frame);
			return;
		}
		
		if (s.equals("nf_input_btn")) {
			inpctr_frame.setVisible(true);
			inpctr_frame.setExtendedState(Frame.NORMAL);
			// The panel's selected window decides which window's properties are loaded and which
			// input the frame shows.
			int i = VirtualPanel.getSelectedWindow();
			pCmdManager.loadWindowProps(i);
			inpctr_frame.setActiveWindow(i);
			inpctr_frame.loadInputSettings();
			
			cfg_frame.setVisible(false);
			winctr_frame.setVisible(false);
			
			layoutFrames(inpctr_frame);
			return;
		}
		
		if (s.equals("nf_win_btn")) {
			winctr_frame.setVisible(true);
			winctr_frame.setExtendedState(Frame.NORMAL);
			int i = VirtualPanel.getSelectedWindow();
			pCmdManager.loadWindowProps(0);
			winctr_frame.showWindow(i);
			winctr_frame.bindCmdManager(pCmdManager);
			winctr_frame.reloadWindowProps();
			
			cfg_frame.setVisible(false);
			inpctr_frame.setVisible(false);
			
			layoutFrames(winctr_frame);
			return;
		}
	}

	public void refreshWindows()
	{
		applyWindowProps(ProdConfig, VirtualPanel, pCmdManager);
	}

	/**
	 * Copies every present window's geometry, enable flag, source text, border, label settings,
	 * colours and priority from the command manager into the panel. Windows are numbered from 1 to
	 * windowCount. Missing windows are skipped and keep priority 0 in the array passed at the end.
	 */
	public static void applyWindowProps(ProductConfig puc, ForteVirtualWindowPanel vscpanel, CommandManager cmdm)
	{
		int windowPos[] = new int[puc.windowCount];
		
		for (int i = 1; i <= puc.windowCount; i++) {
			if (puc.hasWindow(i)) {
				vscpanel.setWindowPosition(i, cmdm.getWindowInt(i, "WINPROP_DESTINATION_X"), cmdm
						.getWindowInt(i, "WINPROP_DESTINATION_Y"));
				vscpanel.setWindowSize(i, cmdm.getWindowInt(i, "WINPROP_DESTINATION_WIDTH"), cmdm
						.getWindowInt(i, "WINPROP_DESTINATION_HEIGHT"));
				vscpanel.setWindowEnabled(i, cmdm.getWindowValue(i, "WINPROP_ENABLE").equals("ON"));
				
				String label;
				String mode;
				// Models 10 and 11 describe a window by the input it shows. The others describe it
				// by window source plus a number.
				if (puc.modelType != 10 &&
					puc.modelType != 11) { 
					
					label = cmdm.getWindowValue(i, "WINPROP_LABEL");
					mode = cmdm.getWindowValue(i, "WINPROP_SIGNAL_SOURCE").toUpperCase() + "-";
					
					if (puc.useVideoMap) {
						int VideoMap[]	=	puc.getVideoMap(i);
				
						for (int j = 0; j < VideoMap.length; j++) {
							if (VideoMap[j] != 0) {
								mode	=	mode + String.valueOf(VideoMap[j]);
								break;
							}
						}
					} else {
						mode	=	mode + String.valueOf(i);
					}
					String format	=	cmdm.getWindowValue(i, "WINPROP_SIGNAL_FORMAT").toUpperCase();
					// Only these two formats are appended. Any other format leaves just source and
					// number.
					if (format.equals("PAL") || format.equals("NTSC")) 
							mode	=	mode + " " + format;
					
				} else {
					// Label and format come from the input shown in the window
					int input	=	CommandManager.sourceId(
							cmdm.getWindowValue(i, "WINPROP_SIGNAL_SOURCE_TYPE")
							, 
							cmdm.getWindowInt(i, "WINPROP_SIGNAL_SOURCE_NUM"));
					label	=	cmdm.getInputValue(input, "INPPROP_LABEL");
					String format	=	cmdm.getInputValue(input, "INPPROP_SIGNAL_FORMAT");
					// With no format for the input, the text falls back to the source type and the
					// window index, not the source number.
					if (format == null) {
						mode	=	
							cmdm.getWindowValue(i, "WINPROP_SIGNAL_SOURCE_TYPE").toUpperCase() + " " + i; 
					} else {
						mode	= 
							cmdm.getWindowValue(i, "WINPROP_SIGNAL_SOURCE_TYPE").toUpperCase() + "-"
								+ cmdm.getWindowValue(i, "WINPROP_SIGNAL_SOURCE_NUM") + " " + format;
					}
				}
				vscpanel.setWindowSource(i, mode.replaceFirst("COMPOSITE", "COMP"));
			
				int border_width = cmdm.getWindowInt(i, "WINPROP_BORDER_WIDTH");
				if (border_width > 0)
					vscpanel.setWindowBorder(i, true, border_width);
				else
					vscpanel.setWindowBorder(i, false, -1);
				
				// A system-wide label size, when the device reports one, overrides each window's
				// own setting.
				String label_size =	cmdm.getSystemValue("CONFIG_WINDOW_LABEL_SIZE");
				if (label_size == null) {
					
					label_size = cmdm.getWindowValue(i, "WINPROP_LABEL_SIZE");
				}
				vscpanel.setLargeLabel(i, !label_size.equalsIgnoreCase("NORMAL"));
				
				String label_show =	cmdm.getWindowValue(i, "WINPROP_LABEL_ENABLE");
				if (label_show != null)
					vscpanel.setLabelVisible(i, label_show.equals("ON"));
	
				if (label != null) {
					// This marker value means no label, so the panel gets an empty label instead
					// of the marker text.
					if (label.equals("_none_"))
						label = "";
					
					vscpanel.setWindowLabel(i, label);
				}
				vscpanel.setLabelPlacement(i,
						cmdm.getWindowValue(i, "WINPROP_LABEL_POSITION").toUpperCase(),
						cmdm.getWindowValue(i, "WINPROP_LABEL_JUSTIFY").toUpperCase());
		
				vscpanel.setWindowColor(i, 0, new Color(cmdm.getWindowInt(i, "WINPROP_BORDER_RED"),
						cmdm.getWindowInt(i, "WINPROP_BORDER_GREEN"), cmdm
						.getWindowInt(i, "WINPROP_BORDER_BLUE")));
				vscpanel
						.setWindowColor(i, 1, new Color(cmdm.getWindowInt(i, "WINPROP_LABEL_BG_RED"),
								cmdm.getWindowInt(i, "WINPROP_LABEL_BG_GREEN"), cmdm
								.getWindowInt(i, "WINPROP_LABEL_BG_BLUE")));
				vscpanel.setWindowColor(i, 2, new Color(cmdm.getWindowInt(i, "WINPROP_LABEL_RED"),
						cmdm.getWindowInt(i, "WINPROP_LABEL_GREEN"), cmdm
						.getWindowInt(i, "WINPROP_LABEL_BLUE")));
				
				// Priorities are stored at index i − 1 because windows are numbered from 1.
				windowPos[i - 1] = cmdm.getWindowInt(i, "WINPROP_PRIORITY");
			}
		}
		vscpanel.setWindowPriorities(windowPos);
	}

	public static void sleepMs(int ms)
	{
		try {
			Thread.sleep(ms);
		} catch (InterruptedException interruptedexception) {
			// Restores the interrupt flag so that callers can still see the interruption after the
			// sleep is cut short.
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * Builds the id-to-name table handed to the command processor. The same numbers are the
	 * command codes used elsewhere in this class, e.g. 801 ("windestrect") is sent with a window
	 * rectangle when a window is moved.
	 */
	public static Hashtable<Integer, String> buildPropertyIds()
	{
		HashTableWrapper fw		=	new HashTableWrapper();
		
		fw.add(800,	"winprop");
		fw.add(13,	"inprop");
		fw.add(400,	"opprop");
		fw.add(439,	"sysprop");
		fw.add(5,	"tmlist");
		fw.add(6,	"inload");
		fw.add(403,	"optmload");
		fw.add(600,	"CONFIRMINSAVE");
		fw.add(601,	"CONFIRMOPSAVE");
		fw.add(602,	"CONFIRMTMDEL");
		fw.add(7,	"inname");
		fw.add(404,	"optmname");
		fw.add(801,	"windestrect");
		fw.add(802,	"wsr");
		fw.add(818,	"unzoom");
		fw.add(803,	"winen");
		fw.add(804,	"pri");
		fw.add(11,	"insrc");
		fw.add(10,	"intm");
		fw.add(405,	"optm");
		fw.add(1,	"bri");
		fw.add(2,	"con");
		fw.add(3,	"sat");
		fw.add(4,	"hue");
		fw.add(424,	"underscan");
		fw.add(425,	"overscan");
		fw.add(426,	"ar");
		fw.add(445,	"var");
		fw.add(427,	"sharp");
		fw.add(805,	"wbwidth");
		fw.add(806,	"wbcolor");
		fw.add(807,	"wlbgcolor");
		fw.add(808,	"wlcolor");
		fw.add(809,	"wlen");
		fw.add(810,	"wlname");
		fw.add(814,	"wlsize");
		fw.add(811,	"wlpos");
		fw.add(812,	"wljust");
		fw.add(428,	"bgsrc");
		fw.add(429,	"bglist");
		fw.add(430,	"bgload");
		fw.add(817,	"wplist");
		fw.add(813,	"wpload");
		fw.add(815,	"CONFIRMWPS");
		fw.add(816,	"wpname");
		fw.add(822,	"wplistname");
		fw.add(440,	"SETWALLCONFIG");
		fw.add(435,	"fglist");
		fw.add(436,	"fgload");
		fw.add(438,	"fgpos");
		fw.add(437,	"fgen");
		fw.add(248,	"fs");
		fw.add(819,	"frz");	
		fw.add(820,	"winid");
		fw.add(412,	"baud");
		fw.add(413,	"echo");
		fw.add(408,	"hostname");
		fw.add(605,	"SETIPADDR");
		fw.add(606,	"SETIPSUBNET");
		fw.add(607,	"SETIPGW");
		fw.add(603,	"sysrst");
		fw.add(25,	"INTIMINGUL");
		fw.add(26,	"INTIMINGLR");
		fw.add(406,	"OUTTIMINGUL");
		fw.add(407,	"OUTTIMINGLR");
		fw.add(419,	"tp");
		fw.add(249,	"wallmullions");
		fw.add(251,	"walloverlap");
		fw.add(250,	"inphase");
		fw.add(252,	"windowlayout");
		fw.add(253,	"windowlayoutlist");
		fw.add(444,	"qv");
		fw.add(448,	"dv");
		fw.add(234,	"systime");
		fw.add(441,	"clockcolor");
		fw.add(443,	"clocksize");
		fw.add(442,	"clockformat");
		fw.add(27,	"INTMADJBORDER");
		fw.add(431,	"bgsave");
		fw.add(433,	"fgsave");
		fw.add(432,	"bgdel");
		fw.add(434,	"fgdel");
		fw.add(14,	"ilmode");
		fw.add(15,	"ilfieldrev");
		fw.add(446,	"wcpdata");
		fw.add(16,	"invmap");
		fw.add(17,	"invmapc");
		fw.add(821,	"winsrc");
		fw.add(257,	"ipupd");
		fw.add(401,	"optype");
		fw.add(402,	"opanalogfmt");
		fw.add(258,	"wcppwordprot");
		fw.add(32,	"rev");
		
		return fw;
	}

	/**
	 * Sends each command from the frames to the device, then schedules a refresh. Commands that
	 * need an immediate reload are handled at once. The others restart a 150 ms timer, so a burst
	 * of commands ends in a single reload 150 ms after the last one. The command and mode of the
	 * most recent dispatch are kept in command and arg for that delayed reload.
	 */
	class CmdDispatcher implements CommandSink, ActionListener
	{
		/**
		 * The last command dispatched, read by actionPerformed when the repaint timer fires.
		 */
		int								command;
		/**
		 * Holds the mode (target) of the last dispatch, not its argument value.
		 */
		int								arg;

		Timer							repaintTimer;
		Timer							countdownTimer;
		/**
		 * Remaining one-second re-reads of pendingWindow. It is 0 when no countdown is running,
		 * which also blocks a second countdown from starting.
		 */
		int								countdown;
		int								pendingWindow;

		CmdDispatcher()
		{
			repaintTimer = new Timer(150, this);
			countdownTimer = new Timer(1000, new CountdownTask());
			countdown = 0;
			pendingWindow = 0;
		}

		// Re-reads the pending window once a second while the countdown lasts
		private class CountdownTask implements ActionListener
		{
			public void actionPerformed(ActionEvent e)
			{
				// Runs five times after command 10, reloading the pending window and input frame
				// once a second, then stops its own timer.
				if (countdown > 0) {
					pCmdManager.loadWindowProps(pendingWindow);
					inpctr_frame.loadInputSettings();
					countdown--;
				} else {
					countdownTimer.stop();
				}
			}
		}

		/**
		 * Reloads output, system and window properties, then refreshes every frame and the panel.
		 * The panel redraw comes last so that it reads the freshly loaded data.
		 */
		protected void resetState()
		{
			pCmdManager.loadOutputProps();
			pCmdManager.loadSystemProps();
			pCmdManager.loadWindowProps(0);
			cfg_frame.reloadSetup();
			winctr_frame.reloadWindowProps();
			winctr_frame.bindCmdManager(pCmdManager);
			inpctr_frame.loadInputSettings();
			refreshWindows();
		}

		protected void refreshWindow(int win)
		{
			pCmdManager.loadWindowProps(win);
			winctr_frame.reloadWindowProps();
			inpctr_frame.loadInputSettings();
			refreshWindows();
		}

		/**
		 * Called by the repaint timer. The first switch picks the reload size for the last
		 * command. The second updates the dependent views: the output size and rescale for
		 * 403/405, which then fall through to refresh the output-mode lists, and preset names for
		 * 815/816. Stopping the timer at the end makes each scheduled refresh fire only once.
		 */
		public void actionPerformed(ActionEvent e)
		{
			switch (command) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 802:
				refreshWindow(arg);
				break;

			case 10:
				// Starts a five-second watch on window arg unless one is already running. A repeat
				// of this command during the countdown reloads nothing.
				if (countdown == 0) {
					resetState();
					countdown = 5;
					pendingWindow = arg;
					countdownTimer.start();
				}
				break;

			case 438:
				pCmdManager.loadOutputProps();
				pCmdManager.loadSystemProps();
				cfg_frame.reloadSetup();
				break;

			default:
				resetState();
				break;
			}
			switch (command) {
			case 403:
			case 405:
				VirtualPanel.setOutputSize(getOutputSize());
				VirtualPanel.rescale();
				refreshWindows();
				// fall through

			case 600:
			case 601:
			case 602:
				String outMode[] = pCmdManager.getOutputModes();
				inpctr_frame.updateInputProps(outMode, 1);
				cfg_frame.onInputPropsChanged(outMode, 1);
				break;

			case 815:
			case 816:
				vsc_frame.setPresetNames(pCmdManager.getPresetNames(ProdConfig.presetCount));
				break;
			}

			repaintTimer.stop();
		}

		/**
		 * Routes by sub-module. For 203, a mode of 0 or less sends untargeted and otherwise
		 * targets that mode. For 201, some commands are renumbered and some take the current input
		 * as target. All other sub-modules send untargeted except 406, 407 and 601, which are
		 * targeted at 1. Always returns null.
		 */
		public String paramChanged(int subModule, int mode, int command, Object arg)
		{
			boolean win_mode = false;

			switch (subModule) {
			case 203:
				if (mode <= 0)
					pCmdManager.sendCommand(command, CommandManager.toArgument(arg));
				else
					pCmdManager.sendTargetedCommand(command, mode, CommandManager.toArgument(arg));
				break;

			case 201:
				// For these four models, commands 814 and 806 are also sent untargeted, on top of
				// 804 and 602 for every model.
				switch (ProdConfig.modelType) {
				case 1:
				case 2:
				case 4:
				case 5:
					win_mode = command == 814
							|| command == 806;
					break;
				}
				if (!win_mode)
					win_mode = command == 804 || command == 602;
					
				// On model 2, command 426 is sent as 445 instead.
				if (command == 426 &&
						(ProdConfig.modelType == 2)) { 
					command = 445;
				}
				// Commands 23 and 24 become 25 and 26, targeted at the input currently shown in
				// the input frame, whatever mode the caller passed.
				if (command == 23) {
					command	=	25;
					mode	= inpctr_frame.getCurrentInput();
				}
				if (command == 24) {
					command	=	26;
					mode	= inpctr_frame.getCurrentInput();
				}
				if (command == 27) {
					mode	= inpctr_frame.getCurrentInput();
				}
				// These commands are sent without a target
				if (win_mode)
					pCmdManager.sendCommand(command, CommandManager.toArgument(arg));
				else
					pCmdManager.sendTargetedCommand(command, mode, CommandManager.toArgument(arg));
				break;

			default:
				if (command == 23) {
					command	=	406;
				}
				// Command 24 becomes 407 and its int array argument is negated in place. For
				// example, {3, -2} becomes {-3, 2}, and the caller's array is changed too.
				if (command == 24) {
					command	=	407;
					int ar[] = (int[]) arg;
					for (int i = 0; i < ar.length; i++)
						ar[i] = -ar[i];
				}

				switch (command) {
				case 406:
				case 407:
				case 601:
					pCmdManager.sendTargetedCommand(command, 1, CommandManager.toArgument(arg));
					break;

				default:
					pCmdManager.sendCommand(command, CommandManager.toArgument(arg));
				}

				break;
			}

			// Saved for the delayed refresh in actionPerformed, after any renumbering above, so
			// the refresh keys off the command actually sent.
			this.command = command;
			this.arg = mode;
			
			switch (command) {
			// These commands reload immediately instead of waiting for the repaint timer.
			case 804:
				resetState();
				break;
			case 801:
			case 805:
				refreshWindow(mode);
				break;
			// Hides every frame and leaves only the summary label. No timer is restarted for this
			// command.
			case 603:
				winctr_frame.setVisible(false);
				inpctr_frame.setVisible(false);
				cfg_frame.setVisible(false);
				CmdTerminal.setVisible(false);
				nav_frame.setVisible(false);
				vsc_frame.setVisible(false);				
				InfoLabel.setText("Control Panel exited");
				break;

			default:
				// Restarting pushes the pending refresh back another 150 ms, which merges rapid
				// commands into one reload.
				if (repaintTimer.isRunning())
					repaintTimer.restart();
				else
					repaintTimer.start();
			}

			return null;
		}

		public void selectWindow(int win)
		{
			pCmdManager.loadWindowProps(win);
			inpctr_frame.setActiveWindow(win);
			VirtualPanel.highlightWindow(win);
			winctr_frame.reloadWindowProps();
			inpctr_frame.loadInputSettings();
		}
	}

	class VirtualPanelListener implements WindowPanelListener
	{
		int		frozenX, frozenY;
		boolean	pendingFreeze	= false;

		/**
		 * A double click anywhere on the panel opens the window menu.
		 */
		public void onMouse(ForteVirtualWindowPanel cpanel, int arg, MouseEvent mevent)
		{
			int id = mevent.getID();

			if (id == MouseEvent.MOUSE_CLICKED) {
				if (mevent.getClickCount() >= 2) {
					WinMenuHandler.showWindowMenu(0, "");
				}
			}
			pendingFreeze = false;
		}

		/**
		 * Loads only the selected window's properties before the frames reload, so they show that
		 * window.
		 */
		public void onWindowSelected(ForteVirtualWindowPanel cpanel, int arg)
		{
			pCmdManager.loadWindowProps(arg);
			inpctr_frame.setActiveWindow(arg);
			winctr_frame.showWindow(arg);
			winctr_frame.reloadWindowProps();
			inpctr_frame.loadInputSettings();
		}

		public void onWindowMoved(ForteVirtualWindowPanel cpanel, int arg, int x,
				int y, int w, int h, boolean bad_win_pos)
		{
			// Moves are acted on only while the window's freeze property is "OFF". Otherwise the
			// drag changes nothing on the device.
			String freeze =	pCmdManager.getWindowValue(arg, "WINPROP_FREEZE");

			if (freeze.equals("OFF")) {
				if (pendingFreeze) {
					pCmdManager.sendCommands(new int[] { 801,
							438 }, new String[] {
							String.valueOf(arg) + " " + String.valueOf(x) + " "
									+ String.valueOf(y) + " "
									+ String.valueOf(w) + " "
									+ String.valueOf(h),
							String.valueOf(frozenX) + " "
									+ String.valueOf(frozenY) });
					pendingFreeze = false;
				} else {
					// A position the panel flags as bad is not sent. Instead the window is
					// reloaded from the device and redrawn, which puts it back where it was.
					if (bad_win_pos) {
						pCmdManager.loadWindowProps(arg);
						winctr_frame.reloadWindowProps();
						refreshWindows();
					} else {
						// Sends command 801 with values in the order window, x, y, width, height.
						pCmdManager.sendValues(801, new int[] {
								arg, x, y, w, h });
						RootCmdDispatcher.refreshWindow(arg);
					}
				}
			}
		}
	}

	/**
	 * Builds the one-item popup menu for models 1, 4 and 5. The item's label and the command it
	 * sends depend on whether the model is type 5.
	 */
	class QuadViewMenu implements ActionListener
	{
		private JPopupMenu	popupMenu	= new JPopupMenu();
		private JMenuItem	quadViewItem;

		public QuadViewMenu()
		{
			if (ProdConfig.modelType == 5) {
				quadViewItem = new JMenuItem("Dual View");
			} else {
				quadViewItem = new JMenuItem("Quad View");
			}
			popupMenu.add(quadViewItem);
			quadViewItem.setActionCommand("qv_mni");
			quadViewItem.addActionListener(this);
		}

		public JPopupMenu getPopupMenu()
		{
			return popupMenu;
		}

		public void actionPerformed(ActionEvent e)
		{
			if (e.getActionCommand().equals(quadViewItem.getActionCommand())) {
				int command = 444;

				if (ProdConfig.modelType == 5) {
					/* it is DualView */
					command = 448;
				}
				// Sub-module 202 falls into the dispatcher's default branch, so 444 or 448 is sent
				// untargeted, and mode −1 is stored as the refresh argument.
				RootCmdDispatcher.paramChanged(202, -1, command, null);
			}
		}
	}
}
