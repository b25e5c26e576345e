/*
 * Builds and runs a setup window with tabs for wall layout and alignment, input timing, output
 * timing, system status, remote desktop agents and administration. Which controls and tabs appear
 * depends on the product's model type and dual-wall flag. The constructor registers this frame as
 * listener on most controls, and onCommand dispatches on each control's action command string, so
 * controls that share a string share a handler. refreshFromConfig reloads control values from a
 * CommandManager with fIntEnabled cleared, so the loaded values are not sent back as edits. Remote
 * desktop agent entries live in a SettingsStore and reach an RdaHandler that is attached later
 * through attachRemoteDesktop.
 */
package wallview;

import com.rgb.cmdproc.CommandChannel;
import com.rgb.cmdproc.RdaHandler;
import com.rgb.cmdproc.ResourceLoader;
import com.rgb.gmodules.AccessManager;
import com.rgb.gmodules.CursorPointerButton;
import com.rgb.gmodules.InputControlFrame;
import com.rgb.gmodules.VScreenContainer;

import common.CommandManager;
import common.CommandSink;
import common.ProductConfig;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JWindow;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Setup frame with wall configuration, input timing, output timing,
 * system, remote desktop and administrator tabs
 */
public class SystemSetupFrame extends SetupControlFrame implements ChangeListener {
	
	static final long serialVersionUID = 1L;

	/**
	 * Set while the input video router dialog is open, so refreshFromConfig leaves the mapping
	 * panel alone. It is cleared once the dialog returns and the apply thread has been started,
	 * not when that thread finishes.
	 */
	private boolean fVideoMapShown;
	

	/**
	 * Supplies the Input Timing tab's panels. For model types 10 and 11 the constructor replaces
	 * it with a controller that reports through ParamChangeRelay.
	 */
	InputTimingController inpctr;
	/**
	 * Listener passed to the constructor. ParamChangeRelay and applyVideoMap send through it
	 * directly, always with record id 101.
	 */
	private CommandSink PrmCngListener;
	/**
	 * Null until attachRemoteDesktop runs. updateRdaControls and the Extended Desktop handler use
	 * it without a null check, so they depend on that call having happened.
	 */
	private KvMVirtualDesktopManager pVDManager;
	/**
	 * Holds one icon per window, at index i-1 for window i. styleSelectButton reads entry 0, so
	 * the product must report at least one window.
	 */
	ImageIcon[] SelBtnImages;
	/**
	 * Selected-window indicator on the Input Timing tab; selectInput swaps its icons to match the
	 * current window.
	 */
	CursorPointerButton SelBtn;
	
	/**
	 * The deinterlace controls send their action events to inpctr, whose onControlEvent sends
	 * codes 14 and 15 for CurrentInput.
	 */
	JCheckBox FieldRvrChckBox;
	JComboBox IntrlModeBox;
	
	/**
	 * Grid holding the network, system info, serial port and monitor panels. It becomes a tab only
	 * when the product is not a dual wall.
	 */
	JPanel SystemContainer;
	
	JCheckBox RDAEnableChckBox;
	/**
	 * Agent address for the current input and agent type. Pressing Enter and losing focus both run
	 * the enable-checkbox handler, which validates and stores the address.
	 */
	JTextField RDAIPField;
	JButton RDAConTestBtn;
	JButton DualWallSetupBtn;
	/**
	 * Shows the current window's icon on the Remote Desktop tab; toggling it shows or hides the
	 * window selection panel.
	 */
	JToggleButton RDASelBtn;
	JTextArea RDAStatusArea;
	/**
	 * Agent type of the current input. DVI maps to type 1 and RGB to type 0 in stored entries and
	 * in RdaHandler calls.
	 */
	JRadioButton RDADVIRbtn, RDARGBRbtn;
	JButton VDManagerButton;
	ButtonGroup RdaInpSelBGroup = new ButtonGroup();
	/**
	 * Encryption password. Enter and focus loss both apply it; an empty field clears the handler's
	 * password and turns encryption off.
	 */
	JPasswordField RDAPswField;
	JCheckBox RDAPBEEnableChckBox;
	JButton GetWindowsRDABtn, GetLinuxRDABtn;
	
	/**
	 * Virtual screen aspect ratio; the choice is stored under the VSAR key as "43" or "169".
	 */
	JRadioButton AR43RBtn, AR169RBtn;
	
	/**
	 * Output signal type, placed only on model type 10. All three buttons share one action
	 * command.
	 */
	JRadioButton OutpfDVIRBtn, OutpfRGBRBtn, OutpfComponentRBtn;

	/**
	 * Dual wall setup dialog
	 */
	DualWallConfigDialog pDualWallConfig;
	
	/**
	 * Power supply failure suppress messages array
	 */
	private boolean[] SuppresPSFMessage = {false, false};

	/**
	 * Input source selection combo box
	 */
	JComboBox InputSrcBox;
	
	/**
	 * Configuration combo box
	 */
	JComboBox ConfigBox;
	
	/**
	 * Video mapping button
	 */
	JButton VideoMapBtn;
	/**
	 * Created only for model type 10, as are VideoMapBtn and InputSrcBox. Every handler that
	 * touches them is guarded by a model type 10 check.
	 */
	InputMappingPanel pVideoMapper;
	
	/**
	 * Last selected index of configuration box
	 */
	int CfgBoxLastSelection;
	
	boolean fActionsAllowed;
	
	/**
	 * Total inputs
	 */
	protected int TotalInputs;
	
	/**
	 * Active input
	 */
	protected int CurrentInput;
	
	/**
	 * Layouts for product type 6
	 */
	static final String[] layoutsType6 =	 {"1 x 1", "1 x 2", "1 x 3", "1 x 4", "2 x 2"} ;
	
	/**
	 * Layouts for product type 7
	 */
	static final String[] layoutsType7 = {"1 x 1", "1 x 2", "1 x 3", "1 x 4",
										   "1 x 5", "1 x 6", "2 x 2", "2 x 3"};
	
	/**
	 * Layouts for product type 11
	 */
	static final String[] layoutsType11 =  {"1 x 1", "1 x 2", "1 x 3", "1 x 4",
										   "2 x 2", "2 x 3", "2 x 4", "3 x 3", "3 x 4"};
	
	/**
	 * Layouts for dual wall product type 6
	 */
	static final String[] layoutsDualType6 =  {"2 x 4"};
	/**
	 * Layouts for dual wall product type 7
	 */
	static final String[] layoutsDualType7 =  {"2 x 4", "2 x 6"};
	
	/**
	 * Product config
	 */
	ProductConfig ProdConfig;
	
	/**
	 * Mullion pane logical sub components
	 */
	JPanel MlnPanel,ConfigTabContainer,ConfigPanel;
	/**
	 * The labels read "Mullion" for zero or positive spinner values and "Overlap" for negative
	 * ones, as set in refreshFromConfig.
	 */
	JLabel MLWLabel,MLHLabel;
	/**
	 * Both spinners range from -512 to 512 in steps of 1. They carry the same component name,
	 * which is how stateChanged and onMullionChanged recognise them.
	 */
	JSpinner MulHSpinner, MulWSpinner;
	
	/**
	 * Product's position dialog panel
	 */
	PositionPanel pPosPanel;
	
	/**
	 * May be null; the constructor then skips all access registrations.
	 * InputTimingController.onSignalTypeChanged calls it without a check.
	 */
	AccessManager pAccessManager = null;
	
	/**
	 * Window selection panel. It is hidden whenever this frame is hidden, and its selection
	 * follows selectInput.
	 */
	private SelectedWindowPanel pSelWinPanel = null;
	
	/**
	 * Null until attachRemoteDesktop; every remote desktop handler checks it before use.
	 */
	RdaHandler pRDAHandler = null;
	
	/**
	 * Persistent key/value store holding the VSAR aspect key, the VD1, VD2, ... desktop records
	 * and the per-input agent entries.
	 */
	SettingsStore pWCPStorage = null;

	/**
	 * Builds every tab's controls, then places them according to ProdConfig.modelType and
	 * dualWall. The order of steps matters: SelBtnImages must be filled before styleSelectButton
	 * runs, and the final inpctr must exist before its panels are fetched and the deinterlace
	 * listeners are attached. The containers inherited from the base class must also exist before
	 * they are resized and refilled here.
	 */
	public SystemSetupFrame(int Id, int InpId, String path, CommandManager prmapi,
			CommandSink PrmCngListener, String ProdName, ProductConfig ProdConfig,
			AccessManager pAccessManager, USMAgent pSystemUserManager,
			VScreenContainer VScrMgr, SettingsStore pWCPStorage) {
		
		super(Id, path, prmapi, PrmCngListener, ProdName, ProdConfig.modelType, pAccessManager);
		
		fVideoMapShown = false;
		
		this.pWCPStorage = pWCPStorage;
		
		this.PrmCngListener = PrmCngListener;
		
		this.ProdConfig = ProdConfig;
		
		setSize(500,450);
		
		// This five-entry list stays in place unless a branch below replaces it. Only dual-wall
		// types 6 and 7 and single-wall types 6, 7 and 11 get their own lists.
		ConfigBox = new JComboBox(new String[] {"2 x 2","1 x 1","1 x 2","1 x 3","1 x 4"});
		if(ProdConfig.dualWall)
		{
			if(ProdConfig.modelType == 7) 
				ConfigBox.setModel(new DefaultComboBoxModel(layoutsDualType7));
			if(ProdConfig.modelType == 6) 
				ConfigBox.setModel(new DefaultComboBoxModel(layoutsDualType6));
		}
		else
		{
			if(ProdConfig.modelType == 11) ConfigBox.setModel(new DefaultComboBoxModel(layoutsType11));
			if(ProdConfig.modelType == 7) ConfigBox.setModel(new DefaultComboBoxModel(layoutsType7));
			if(ProdConfig.modelType == 6) ConfigBox.setModel(new DefaultComboBoxModel(layoutsType6));
		}
		
		// The window count sizes the icon array, bounds selectInput and limits the agent loop.
		TotalInputs = ProdConfig.windowCount;
		
		this.pAccessManager = pAccessManager;
		
		//Create Selected window button panel
		pSelWinPanel = new SelectedWindowPanel(path,ProdConfig,PrmCngListener);
		
		CurrentInput = 1;
		
		setTitle(" Setup");
		
		//create selected window button images list
        SelBtnImages = new ImageIcon[TotalInputs];
        
    	// Window n uses the image "wsel_n_prs.gif" from the resource path; window 3, for example,
    	// loads wsel_3_prs.gif.
    	for(int i=0;i<SelBtnImages.length;i++)
    		SelBtnImages[i] = new ImageIcon(ResourceLoader.load(path,"wsel_" + String.valueOf(i+1) + "_prs.gif"));
    	
    	// Default controller, reporting straight to the given listener. Types 10 and 11 replace it
    	// below before any panel is taken from it.
    	inpctr = new InputTimingController(InpId,path,prmapi,PrmCngListener,false);
 
        //create system setup panels container
        SystemContainer = new JPanel();
        SystemContainer.setLayout(new GridBagLayout());
        
        //additional config panels
        //aspect ratio buttons
        AR43RBtn = new JRadioButton("4:3",true);
        AR169RBtn = new JRadioButton("16:9",false);
        
        DualWallSetupBtn = new JButton("Media Wall Duo Setup");
        DualWallSetupBtn.addActionListener(this);
        // onCommand matches this string to open the dual-wall dialog. The button is added to the
        // layout only for dual-wall products.
        DualWallSetupBtn.setActionCommand("_dwstpbtnactstr_");
        
        //output format buttons
        OutpfDVIRBtn = new JRadioButton("DVI",true);
        OutpfRGBRBtn = new JRadioButton("Analog RGB",false);
        OutpfComponentRBtn = new JRadioButton("Analog YPbPr",false);
        
        OutpfDVIRBtn.addActionListener(this);
        OutpfRGBRBtn.addActionListener(this);
        OutpfComponentRBtn.addActionListener(this);
        
        OutpfDVIRBtn.setActionCommand("_outpfbtnactstr_");
        // RGB and YPbPr reuse the DVI button's command, so one branch in onCommand reads all three
        // buttons' states and sends the output type.
        OutpfRGBRBtn.setActionCommand(OutpfDVIRBtn.getActionCommand());
        OutpfComponentRBtn.setActionCommand(OutpfDVIRBtn.getActionCommand());
        
        OutpfDVIRBtn.setFocusable(false);
        OutpfRGBRBtn.setFocusable(false);
        OutpfComponentRBtn.setFocusable(false);
        
        ButtonGroup op_bg = new ButtonGroup();
        op_bg.add(OutpfDVIRBtn);
        op_bg.add(OutpfRGBRBtn);
        op_bg.add(OutpfComponentRBtn);
        
        AR43RBtn.setActionCommand("_asr43mi_");
        AR169RBtn.setActionCommand("_asr169mi_");
        
        // The aspect buttons notify the virtual screen container as well as this frame. This frame
        // only stores the choice in pWCPStorage.
        AR43RBtn.addActionListener(VScrMgr);
        AR169RBtn.addActionListener(VScrMgr);
        
        AR43RBtn.addActionListener(this);
        AR169RBtn.addActionListener(this);
        
        AR43RBtn.setFocusable(false);
        AR169RBtn.setFocusable(false);
        
        Box OpCfgBox = Box.createHorizontalBox();
        
        
        // Dual-wall products get the setup button and its dialog in place of the type-specific
        // controls.
        if(ProdConfig.dualWall)
        {
        	OpCfgBox.add(DualWallSetupBtn);
        	OpCfgBox.add(Box.createHorizontalGlue());
        	
        	pDualWallConfig = new DualWallConfigDialog(ProdConfig.dualWallSettings,path);
        }
        else
        {
    		if(ProdConfig.modelType == 11)
    		{
    			// Type 11 rebuilds the timing controller so that its parameter changes pass
    			// through ParamChangeRelay. That relay rewrites them against the active window's
    			// signal source.
    			inpctr = new InputTimingController(InpId,path,prmapi,new ParamChangeRelay(),false);
    		}
    		
    		if(ProdConfig.modelType == 10)
    		{
    			// Type 10 also routes timing changes through ParamChangeRelay, and it adds the
    			// input video router dialog and button.
    			inpctr = new InputTimingController(InpId,path,prmapi,new ParamChangeRelay(),false);
    			pVideoMapper = new InputMappingPanel(path);
    			VideoMapBtn = new JButton("Input Video Router");
    			VideoMapBtn.addActionListener(this);
    			VideoMapBtn.setActionCommand("_vdmapactlstr_");
    			
    			OpCfgBox.add(Box.createHorizontalStrut(5));
    			OpCfgBox.add(VideoMapBtn);
    		}
        	
        	OpCfgBox.add(Box.createHorizontalGlue());
        }
        
        OpCfgBox.add(new JLabel("Virtual screen aspect ratio:"));
        OpCfgBox.add(Box.createHorizontalStrut(5));
        OpCfgBox.add(AR43RBtn);
        OpCfgBox.add(Box.createHorizontalStrut(5));
        OpCfgBox.add(AR169RBtn);
        
        ButtonGroup opcfg_bg = new ButtonGroup();
        opcfg_bg.add(AR43RBtn);
        opcfg_bg.add(AR169RBtn);
        
        //configuration box
        ConfigBox.setMinimumSize(new Dimension(47,21));
        // The combo is held to a fixed 47x21 size.
        ConfigBox.setPreferredSize(new Dimension(47,21));
        
        ConfigBox.addActionListener(this);
        ConfigBox.setActionCommand("_cnfgbx_");
        
        
        //mullion spinners
        MLWLabel = new JLabel();
        MLHLabel = new JLabel();
        
        MulHSpinner = new JSpinner(new SpinnerNumberModel(0,-512,512,1));
        MulWSpinner = new JSpinner(new SpinnerNumberModel(0,-512,512,1));
        
        // The height spinner copies the width spinner's name. onMullionChanged therefore cannot
        // tell them apart and always sends both values.
        MulWSpinner.setName("_mullspnr_");
        MulHSpinner.setName(MulWSpinner.getName());
        
        MLWLabel.setText("  Mullion X:");
        MLHLabel.setText("  Mullion Y:");
        
        // Spinner changes reach stateChanged, which forwards them only while fIntEnabled is set.
        MulWSpinner.addChangeListener(this);
        MulHSpinner.addChangeListener(this);
        
        //mullion panel
        MlnPanel = new JPanel(new GridBagLayout());
        MlnPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
					   			   new Color(148, 145, 140)),
					   			   " Alignment "));
        
        MlnPanel.add(MLWLabel,
        	new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            	,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 15,0), 0, 0));
        
        MlnPanel.add(MulWSpinner,
        	new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            	,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 3, 15, 2), 0, 0));
        
        MlnPanel.add(MLHLabel,
        	new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            	,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 5, 0), 0, 0));
        
        MlnPanel.add(MulHSpinner,
        	new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            	,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(15, 3, 5, 2), 0, 0));      

        //configuration page
        ConfigTabContainer = new JPanel(new GridBagLayout());
        
        ConfigPanel = new JPanel(new GridBagLayout());
        
        pPosPanel = new PositionPanel(3);
              
        // Types 8 and 3 show only the aspect-ratio row. Type 10 shows the output type panel above
        // that row. All other types show position, layout, alignment and the row.
        if(ProdConfig.modelType !=	   8 &&
           ProdConfig.modelType !=	   3)
        {
        	if(ProdConfig.modelType == 10)
        	{
            	// The aspect-ratio row sits in grid row 1 beneath the output type panel in row 0.
            	ConfigTabContainer.add(OpCfgBox,
                        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                        	,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(15,5,5,5), 0, 0));
            	
            	JPanel OpT = new JPanel(new FlowLayout(FlowLayout.CENTER,15,5));
            	OpT.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
      			   			   new Color(148, 145, 140)),
      			   			   " Output Type "));
            	OpT.add(OutpfDVIRBtn);
            	OpT.add(OutpfRGBRBtn);
            	OpT.add(OutpfComponentRBtn);
            	
            	ConfigTabContainer.add(OpT,
	                    new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
	                    	,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5),0,0));
        	}
           	else
           	{
           		
               	//location panel
               	ConfigPanel.add(pPosPanel,
                        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                        	,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 5, 0),196,114));
                
               	//config combo box
               	ConfigPanel.add(ConfigBox,
               			new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
               					,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(6, 8, 90, 0),33,0));   
               	
               	//mullion panel
               	ConfigPanel.add(MlnPanel,
                        new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
                        	,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 11, 5, 7),0,0));
            	
               	// Groups position, layout combo and alignment under one titled border. The access
               	// manager registers this panel as WALL_CONFIG.
               	ConfigPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
					   		new Color(148, 145, 140)),
					   		" Wall Configuration "));
               	
               	ConfigTabContainer.add(ConfigPanel,
                       new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                       	,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 5),0,0));
               	
               	// The large vertical weight makes this row take the spare height, keeping the
               	// configuration panel pinned to the top.
               	ConfigTabContainer.add(OpCfgBox,
                       new GridBagConstraints(0, 1, 1, 1, 1.0, 100.0
                       	,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5),0,0));
            }
        }

        else
        {
        	// Types 8 and 3 never add the position panel, layout combo or alignment panel to the
        	// window.
        	ConfigTabContainer.add(OpCfgBox,
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                    	,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        }
        
        // Type 9 locks the layout choice and the vertical mullion; the horizontal mullion spinner
        // stays editable.
        if(ProdConfig.modelType == 9)
        {
            ConfigBox.setEnabled(false);
            MulHSpinner.setEnabled(false);
        }
        
        /*create remote desktop settings panel*/
        RDAPswField = new JPasswordField();
        // The password field is pinned to 140x21 as minimum, preferred and maximum size, so the
        // box layout cannot stretch it.
        Dimension minPswDim = new Dimension(140,21);
        RDAPswField.setMinimumSize(minPswDim);
        RDAPswField.setPreferredSize(minPswDim);
        RDAPswField.setMaximumSize(minPswDim);
        
        RDAPswField.setHorizontalAlignment(JTextField.RIGHT);
    	RDAPswField.addActionListener(this);
    	RDAPswField.setActionCommand("_rdapassboxedit_");
    	// A focus-loss handler applies the password even when the user leaves the field without
    	// pressing Enter.
    	RDAPswField.addFocusListener(new PasswordFocusHandler());
    	
    	RDAPBEEnableChckBox = new JCheckBox("Enable encryption");
    	RDAPBEEnableChckBox.addActionListener(this);
    	// Handled in onCommand: encryption can only be switched on after RdaHandler reports a
    	// password.
    	RDAPBEEnableChckBox.setActionCommand("_rdapbechkbx_");
    	
        RDAEnableChckBox = new JCheckBox("Enable remote desktop");
        RDAEnableChckBox.addActionListener(this);
        RDAEnableChckBox.setActionCommand("_rdaenblchkbx_");
        
        RDADVIRbtn = new JRadioButton("DVI",false);
        RDARGBRbtn = new JRadioButton("RGB",true);
        VDManagerButton = new JButton("Extended Desktop");

        RdaInpSelBGroup.add(RDADVIRbtn);
        RdaInpSelBGroup.add(RDARGBRbtn);
        
        RDADVIRbtn.addActionListener(this);
        RDARGBRbtn.addActionListener(this);
        VDManagerButton.addActionListener(this);
        
        RDADVIRbtn.setActionCommand("_rdaimptyprdbtn_");
        // Both type buttons share one command, which only calls updateRdaControls to reload the
        // entry for the newly chosen type.
        RDARGBRbtn.setActionCommand(RDADVIRbtn.getActionCommand());
        VDManagerButton.setActionCommand("_vdmngrbtn_");
        
        RDAIPField = new JTextField();
        RDAIPField.addActionListener(this);
        // The IP field reuses the enable checkbox's command, so pressing Enter in it runs the same
        // validation and storage.
        RDAIPField.setActionCommand(RDAEnableChckBox.getActionCommand());
        RDAIPField.addFocusListener(new IpFocusHandler());
        
        GetWindowsRDABtn = new JButton("RDA for Windows");
        GetWindowsRDABtn.addActionListener(this);
        GetWindowsRDABtn.setActionCommand("_rdsgetwinrdabtn_");
        
        GetLinuxRDABtn = new JButton("RDA for Linux");
        GetLinuxRDABtn.addActionListener(this);
        GetLinuxRDABtn.setActionCommand("_rdsgetlnxrdabtn_");
        
        
        RDAConTestBtn = new JButton("Validate Connection");
        RDAConTestBtn.addActionListener(this);
        RDAConTestBtn.setActionCommand("_cnctstbtn_");
        
        RDASelBtn = new JToggleButton();
        // The handler for "_wextselbtn_" casts its source to JToggleButton, which this toggle
        // satisfies.
        styleSelectButton(RDASelBtn);
        
        RDAStatusArea = new JTextArea();
        // The status area matches the content pane's background and is read-only and word-wrapped,
        // so it reads like a multi-line label.
        RDAStatusArea.setBackground(getContentPane().getBackground());
        RDAStatusArea.setEditable(false);
        RDAStatusArea.setLineWrap(true);
        RDAStatusArea.setWrapStyleWord(true);
        RDAStatusArea.setForeground(new Color(0,0,164));
        RDAStatusArea.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        
        RDAIPField.setPreferredSize(new Dimension(120,21));
        RDAIPField.setMinimumSize(RDAIPField.getPreferredSize());
        RDAIPField.setMaximumSize(RDAIPField.getPreferredSize());
        RDAIPField.setHorizontalAlignment(JTextField.RIGHT);
    	
    	RDAConTestBtn.setMargin(new Insets(2,5,2,5));
    	
        //build remote desktop panel
        Box ConRDABox = Box.createHorizontalBox();
        ConRDABox.add(new JLabel("Selected Window: "));
        ConRDABox.add(RDASelBtn);
        ConRDABox.add(RDARGBRbtn);
        ConRDABox.add(RDADVIRbtn);
        ConRDABox.add(Box.createHorizontalGlue());
        ConRDABox.add(new JLabel("IP address: "));
        ConRDABox.add(RDAIPField);
        
        JPanel RDAPainel = new JPanel(new GridBagLayout());
        RDAPainel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
					   				   new Color(148, 145, 140)),
					   				   " Remote desktop computer "));
        Box e_Box = Box.createHorizontalBox();
        e_Box.add(RDAEnableChckBox);
        e_Box.add(Box.createHorizontalGlue());
        
        RDAPainel.add(ConRDABox,
            	new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
            			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5),0,0));
        RDAPainel.add(e_Box,
            	new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
            			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5),0,0));
        
        // The scroll pane gets 50 pixels of internal height padding so several status lines fit
        // without scrolling.
        RDAPainel.add(new JScrollPane(RDAStatusArea,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),
            	new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0
            			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5),0,50));
        RDAPainel.add(RDAConTestBtn,
                new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                	,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        RDAPainel.add(VDManagerButton,
                new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
                	,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        
        JPanel RDAEncryptPanel = new JPanel(new GridBagLayout());
        RDAEncryptPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
		   				   new Color(148, 145, 140)),
		   				   " Password based encryption "));
        
        JLabel passwordInfo = new JLabel("The same password must be used on all remote desktop computers");
        Color spcolor = new Color(128,128,128);
        passwordInfo.setForeground(spcolor);
        
        RDAEncryptPanel.add(RDAPBEEnableChckBox,
        	new GridBagConstraints(0,0, 1, 1, 0.0, 0.0
        				,GridBagConstraints.CENTER,GridBagConstraints.BOTH, new Insets(5, 5,5, 5), 0, 0));
        RDAEncryptPanel.add(new JPanel(),
        	new GridBagConstraints(1,0, 1, 1, 1.0, 0.0
        				,GridBagConstraints.CENTER,GridBagConstraints.BOTH, new Insets(5, 5,5, 5), 0, 0));
        RDAEncryptPanel.add(new JLabel("Enter password:"),
        	new GridBagConstraints(2,0, 1, 1, 0.0, 0.0
        				,GridBagConstraints.CENTER,GridBagConstraints.BOTH, new Insets(5, 5,5, 2), 0, 0));
        RDAEncryptPanel.add(RDAPswField,
        	new GridBagConstraints(3,0, 1, 1, 0.0, 0.0
        				,GridBagConstraints.CENTER,GridBagConstraints.BOTH, new Insets(5, 2,5, 5), 0, 0));
        RDAEncryptPanel.add(passwordInfo,
        	new GridBagConstraints(0,1, 4, 1, 1.0, 0.0
        				,GridBagConstraints.CENTER,GridBagConstraints.BOTH, new Insets(2, 5,5, 5), 0, 0));
        
        JPanel RDAGetPanel = new JPanel(new GridBagLayout());
        RDAGetPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140))
        		,							   " Download Remote Desktop Agent "));
        
        JLabel downloadInfo = new JLabel("To obtain a copy of the Remote Desktop Agent for your operating system ");
        JLabel downloadInfo2 = new JLabel("press the corresponding button below to save it to a desired location");
        downloadInfo.setForeground(spcolor);
        downloadInfo2.setForeground(spcolor);
        
        RDAGetPanel.add(downloadInfo,
            	new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3,5, 0, 5),0,0));
        RDAGetPanel.add(downloadInfo2,
            	new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5),0,0));
        JPanel downloadButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,10,5));
        // Each download button appears only when the product has that agent. The whole tab is
        // added only when at least one exists and the product is not a dual wall.
        if(ProdConfig.hasWindowsRda())	downloadButtonPanel.add(GetWindowsRDABtn);
        if(ProdConfig.hasLinuxRda())	downloadButtonPanel.add(GetLinuxRDABtn);
        
        RDAGetPanel.add(downloadButtonPanel,
            	new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
            			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5,5,0),0,0));
        
        JPanel RDATabContainer = new JPanel(new GridBagLayout());
        
        RDATabContainer.add(RDAPainel,
            	new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 4, 0, 4),0,0));
        RDATabContainer.add(RDAEncryptPanel,
            	new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 4, 4, 4),0,0));
        RDATabContainer.add(RDAGetPanel,
            	new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
            			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 4, 4, 4),0,0));
        // The filler panel takes all spare height so the three panels stay at the top.
        RDATabContainer.add(new JPanel(),
            	new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
            			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),0,0));
        
        
        
        /*interlacing panel elements*/
        SelBtn = new CursorPointerButton(Cursor.HAND_CURSOR);
        
        FieldRvrChckBox = new JCheckBox("Field reverse");
    	IntrlModeBox = new JComboBox(new String[] {"MOTION","STATIC"});
    	
    	FieldRvrChckBox.setActionCommand("_fldrvrschbx_");
    	IntrlModeBox.setActionCommand("_intrlmdbx_");

    	// These controls send their events to inpctr rather than this frame. They also carry
    	// action commands that onControlEvent compares against.
    	FieldRvrChckBox.addActionListener(inpctr);
    	IntrlModeBox.addActionListener(inpctr);
    	
        //input tab panels
        JPanel InputTab = new JPanel(new GridBagLayout());
        // The panels are taken from the final controller, after any type 10 or 11 replacement.
        JPanel timingpanel = inpctr.getInputTimingPanel();
        JPanel listpanel = inpctr.getInputListPanel();
        //fix minimal size for Input Timing panel
        timingpanel.setPreferredSize(new Dimension(450,230));
        timingpanel.setMinimumSize(timingpanel.getPreferredSize());
        
        Box DeintrlBox = Box.createHorizontalBox();
        DeintrlBox.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
				   new Color(148, 145, 140)),
				   " Deinterlace Control "));
        
        //interlacing controls box
        DeintrlBox.add(Box.createHorizontalStrut(3));
    	DeintrlBox.add(FieldRvrChckBox);
    	DeintrlBox.add(Box.createHorizontalGlue());
                
        JPanel DeintMode = new JPanel(new FlowLayout(FlowLayout.RIGHT,3,0));
        DeintMode.add(new JLabel("Mode:"),null);
        DeintMode.add(IntrlModeBox,null);
        
        DeintrlBox.add(DeintMode);
    	
        //input selection button
        styleSelectButton(SelBtn);
        
        //window timing pane
        Box BtBox = Box.createHorizontalBox();
        
        // Type 10 selects the input by signal source, not by window, so it shows a source combo
        // instead of the window icon.
        if(ProdConfig.modelType == 10)
        {
            String[] InputName = new String[12];
            
            final String[] Connectors = { "RGB", "DVI", "YPBPR"} ;
            int inp = 0;
            
            // This fills twelve names in connector order. For example, connector index 1 and co=2
            // gives inp=5 and the name "DVI 2"; the last entry is "YPBPR 4".
            for(int i=0;i<Connectors.length;i++)
                for(int co=1;co<=4;co++,inp++)
                    InputName[inp] = Connectors[i] + " " + co;
            
            // Each item is "TYPE NUMBER". The source handler, applyInputSource and
            // ParamChangeRelay split it on the space.
            InputSrcBox = new JComboBox(InputName);
            //fixed box size
            InputSrcBox.setPreferredSize(new Dimension(125,21));
            InputSrcBox.setMinimumSize(InputSrcBox.getPreferredSize());
            InputSrcBox.setMaximumSize(InputSrcBox.getPreferredSize());
            InputSrcBox.setFont(InputSrcBox.getFont().deriveFont(Font.BOLD));
            
            InputSrcBox.addActionListener(this);
            InputSrcBox.setActionCommand("_inpsrcboxactstr_");
        	
        	BtBox.add(Box.createHorizontalGlue());
        	BtBox.add(new JLabel("Select input: "));
        	BtBox.add(InputSrcBox);
        	BtBox.add(Box.createHorizontalStrut(4));

        	InputTab.add(timingpanel,
              	new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
              		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 4, 0, 4),
              		0,0));
              InputTab.add(listpanel,
              	new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
              		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 4, 0, 4),
              		0,0));
        	
        	InputTab.add(BtBox,
        		new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                      	,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 4, 3, 4), 0, 0));
        }
        else
        {
        	// Type 11 omits the deinterlace controls from the row.
        	if(ProdConfig.modelType != 11)
        		BtBox.add(DeintrlBox);
        	BtBox.add(Box.createHorizontalGlue());
        	BtBox.add(new JLabel("Selected Window: "));
        	BtBox.add(SelBtn);
            
            InputTab.add(timingpanel,
                	new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 4, 0, 4),
                		0,0));
            InputTab.add(listpanel,
            	new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 4, 0, 4),
            		0,0));
        	
        	InputTab.add(BtBox,
            	new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
       			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 4, 0, 4), 0, 0));
        }
        
        
        // The filler in row 3 absorbs leftover height below whichever rows the branch above
        // placed.
        InputTab.add(new JPanel(),
               	new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
               		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
               		440,10));
        
        //add panels to tab panel
        SettingsTabPane.removeAll();
        
        // The tab pane was emptied just above, so only the tabs added here remain. Configuration,
        // Input Timing and Output Timing appear for every product.
        SettingsTabPane.addTab("Configuration",ConfigTabContainer);
        SettingsTabPane.addTab("Input Timing",InputTab);
        SettingsTabPane.addTab("Output Timing",OutputContainer);

        // Dual-wall products show no System, Remote Desktop or Administrator tab.
        if(!ProdConfig.dualWall) {
        	SettingsTabPane.addTab("System", SystemContainer);
        }
        
        if((ProdConfig.hasWindowsRda() || ProdConfig.hasLinuxRda()) && !ProdConfig.dualWall)	SettingsTabPane.addTab("Remote Desktop",RDATabContainer);
        
        if(!ProdConfig.dualWall) SettingsTabPane.addTab("Administrator",pSystemUserManager);

        //settings pane size
        SettingsTabPane.setMinimumSize(new Dimension(460,400));
        // The tab pane's preferred and maximum sizes equal its 460x400 minimum, so it cannot be
        // resized.
        SettingsTabPane.setPreferredSize(this.SettingsTabPane.getMinimumSize());
        SettingsTabPane.setMaximumSize(this.SettingsTabPane.getMinimumSize());
        
        // The content pane is revalidated after the tabs are swapped.
        this.getContentPane().validate();
        
        //system panels sizes
        NetSetContainer.setMinimumSize(new Dimension(170,210));
        NetSetContainer.setPreferredSize(new Dimension(170,210));
        
        SysInfoContainer.setMinimumSize(new Dimension(170,180));
        SysInfoContainer.setPreferredSize(new Dimension(170,180));
        
        SysMonContainer.setMinimumSize(new Dimension(140,210));
        SysMonContainer.setPreferredSize(new Dimension(140,210));
        
        SerPortContainer.setMinimumSize(new Dimension(140,180));
        SerPortContainer.setPreferredSize(new Dimension(140,180));
          
        
        // The monitor panel is emptied and refilled because its contents differ between type 10
        // and the other types.
        SysMonContainer.removeAll();
        
        if(ProdConfig.modelType == 10)
        {
        	// Type 10 shows the board temperature and a single alarm panel. The other types show a
        	// title label and the AlarmContainer spanning both columns.
        	SysMonContainer.add(BoardTempLabel,
        	new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
        			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 15, 0, 5), 0, 0));
        	SysMonContainer.add(new JLabel("Board Temperature:"),
        	new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 0, 0, 0), 0, 0));
        	SysMonContainer.add(new JLabel("Temperature Alarm:"),
        	new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(25, 0, 0, 0), 0, 0));
        	SysMonContainer.add(TempAlarmPanel,
        	new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
        			,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(25, 15, 0, 5), 0, 0));
        }
        else
        {
        	SysMonContainer.add(BoardTempLabel,
        			new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
        					,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(11, 10, 0, 15), 26, 0));
        	SysMonContainer.add(BoardTempTitleLabel,
        			new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        					,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(11, 15, 0, 0), 0, 0));
        	SysMonContainer.add(AlarmContainer,
        			new GridBagConstraints(0,1, 2, 1, 1.0, 1.0
        					,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(8, 5, 6, 4), 0, 0));
            
        }
        
        // The system grid has network and monitor in row 0 and system info and serial port in row
        // 1.
        SystemContainer.add(NetSetContainer,
			new GridBagConstraints(0, 0, 1, 1, 100.0, 0.0
            			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        SystemContainer.add(SysInfoContainer,
			new GridBagConstraints(0, 1, 1, 1, 100.0, 100.0
            			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        SystemContainer.add(SerPortContainer,
			new GridBagConstraints(1, 1, 1, 1, 100.0, 100.0
            			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        
        
        SystemContainer.add(SysMonContainer,
			new GridBagConstraints(1, 0, 1, 1, 100.0, 0.0
            			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));      
        
        // Each registered panel is put under the access manager's control by key. With a null
        // manager, none of these panels are registered.
        if(pAccessManager != null)
        {
            pAccessManager.register(AccessManager.WALL_CONFIG, ConfigPanel);
            
            //settings->input->setup
            pAccessManager.register(AccessManager.INPUT_TIMING, timingpanel);
            pAccessManager.register(AccessManager.INPUT_TIMING_LIST, listpanel);

            //settings->output->setup
            pAccessManager.register(AccessManager.OUTPUT_TIMING, OutputTimingMainPanel);
            pAccessManager.register(AccessManager.OUTPUT_SYNC, OutputTimingSyncPanel);
            pAccessManager.register(AccessManager.OUTPUT_TIMING_LIST, OutputTListPanel);
            pAccessManager.register(AccessManager.INTERLACE_ADJUST, IntrAdjPanel) ;
            
            //network settings
            pAccessManager.register(AccessManager.NETWORK_SETTINGS,NetSetContainer);
            
            //serial port
            pAccessManager.register(AccessManager.SERIAL_PORT,SerPortContainer);
            
            //deinterlace controls
            pAccessManager.register(AccessManager.DEINTERLACE,DeintrlBox);
        }
	}
	
	/**
	 * Reacts only to spinners, and only while fIntEnabled is set. Because of this, the setValue
	 * calls in refreshFromConfig are not sent back to the unit.
	 */
	@Override
    public void stateChanged(ChangeEvent e) {
		
		if(e.getSource() instanceof JSpinner) {
			String cn;
			cn = ((JSpinner)e.getSource()).getName();
			if(fIntEnabled) {
				
				onMullionChanged(e, cn);
				
			}
		}
	}
	
	/**
	 * Sends parameter 249 with both current spinner values whenever either spinner changes. For
	 * example, X=4 and Y=-2 send {4, -2}, because the two spinners share the name being compared.
	 */
	public void onMullionChanged(ChangeEvent e, String cn) {
        if(cn.equals(MulWSpinner.getName()))
        {
			pParamChangeListener.paramChanged(CompID, -1, 249
					, new int[]{OperationControlFrame.getSpinnerValue(MulWSpinner)
					, OperationControlFrame.getSpinnerValue(MulHSpinner)});
		}
	}
	
	/**
	 * Hides the window selection panel whenever the frame is hidden, so the panel does not outlive
	 * its owner on screen.
	 */
	@Override
	public void setVisible(boolean bln){
		
		if(!bln) {
			if(pSelWinPanel != null) {
				pSelWinPanel.hidePanel();	
			}
		}
		
		super.setVisible(bln);
	}
	
	/**
	 * Shows a modal warning with a "do not show again" box and returns whether the box was ticked.
	 * Callers store that result as their suppress flag.
	 */
	public boolean showSuppressibleWarning(String t, String m)
    {
		JPanel container = new JPanel(new BorderLayout());
		
		JCheckBox chb = new JCheckBox("Do not show this message again");
		container.add(new JLabel(m),BorderLayout.CENTER);
		container.add(chb,BorderLayout.SOUTH);
		
    	JOptionPane.showMessageDialog(this,container,t,JOptionPane.WARNING_MESSAGE);
    	
    	return chb.isSelected();
    }

	/**
	 * For type 11, reads the board temperature, the temperature alarm and the power-sense words
	 * for supplies A and B, and colours the matching panels. Warnings are shown unless suppressed.
	 * All other types defer to the base class monitor.
	 */
	public void refreshSystemStatus()
    {
		if(ProdConfig.modelType == 11)
		{
			String s = pCmdManager.getSystemValue("SYSTEM_BOARD_TEMPERATURE");
			String m;
			int i;
		
			// Cuts the reading at its first '.', so "45.7" is shown as "45 C". A dot in position 0
			// is left in place.
			if((i = s.indexOf('.')) > 0 )
				s = s.substring(0,i);
		
			BoardTempLabel.setText(s + " C");
			s = pCmdManager.getSystemValue("SYSTEM_TEMPERATURE_ALARM").toUpperCase();
		
		
			// The warning is shown only while unsuppressed. The flag resets as soon as the alarm
			// clears, so a later alarm warns again.
			if(s.equals("YES")) {
				TempAlarmPanel.setBackground(alarmColor);
				m = "Warning! Maximum temperature exceeded";
			
				if(!fSupressTempWarn)
					fSupressTempWarn = showSuppressibleWarning(" Temperature Alarm", m);
			}
			else {
				TempAlarmPanel.setBackground(normalColor);
				fSupressTempWarn = false;
			}
		
			// Index 0 is supply A and index 1 is supply B. The arrays of panels, titles and
			// suppress flags use the same indexes.
			int[] ps_a = {pCmdManager.getSystemInt("SYSTEM_POWER_SENSE_A")
					,pCmdManager.getSystemInt("SYSTEM_POWER_SENSE_B")};
		
			JPanel[] pan = {AlarmPanelPSA, AlarmPanelPSB};
			String[] t = {" Power Supply A"," Power Supply B"};
		
			/*
			* power supply status decoded as follows:
			* AC line monitoring 	: bit 3
			* +3V3					: bit 0
			* +12V					: bit 1
			* Temperature			: bit 2
			* Fan					: bit 4
			* Overvoltage	Protect	: bit 5
			* Undervoltage	Protect	: bit 6
			* Overcurrent	Protect	: bit 7
			* bits 0-4: 1 == no error; bits 5-7: 1 == protection engaged
			* 255 == status unknown
			*/
				
			for(int ps_i = 0;ps_i < ps_a.length; ps_i++) {
				// A value of 255 means unknown: the panel turns grey and suppression resets.
				if(ps_a[ps_i] == 255)
		       	{
					pan[ps_i].setBackground(Color.GRAY);
					SuppresPSFMessage[ps_i] = false;
		       	}
				else if(ps_a[ps_i] == 31) {
					pan[ps_i].setBackground(normalColor);
					SuppresPSFMessage[ps_i] = false;
				}
				else{
					pan[ps_i].setBackground(alarmColor);
					m = "<html>";
						
					// Each failing bit adds one line to the message. For example, 23 (0x17) has
					// bit 3 clear and bits 5-7 clear, so only the line-voltage line is shown.
					if((ps_a[ps_i] & 8) == 0)		m += "Power supply line voltage is past the trip limit<br>";
					if((ps_a[ps_i] & 1) == 0)		m += "+3V3 Output voltage is out of regulation<br>";
					if((ps_a[ps_i] & 2) == 0)		m += "+12V Output voltage is out of regulation<br>";
					if((ps_a[ps_i] & 4) == 0)		m += "Power supply temperature is past the trip limit<br>";
					if((ps_a[ps_i] & 0x10) == 0 )	m += "Abnormalities in the power supply's fan have been detected<br>";
					if((ps_a[ps_i] & 0x20) != 0)	m += "Over voltage protection has been engaged<br>";
					if((ps_a[ps_i] & 0x40) != 0)	m += "Under voltage protection has been engaged<br>";
					if((ps_a[ps_i] & 0x80) != 0)	m += "Over current protection has been engaged<br>";
						
					m += "</html>";
						
					// Once the user ticks suppress for a supply, repeated alarms stay silent until
					// that supply reads 31 or 255 again.
					if(!SuppresPSFMessage[ps_i])
						SuppresPSFMessage[ps_i] = showSuppressibleWarning(t[ps_i],m);
		        }
			}
		}
		else {
			updateSystemMonitor();
		}
    }
	
	/**
	 * Gives a window-select button the first window's icon for every state, removes its border and
	 * fill, and sizes it to the icon plus 3 pixels of width. Only JButton or JToggleButton
	 * instances get this frame as listener; all share "_wextselbtn_".
	 */
	private void styleSelectButton(AbstractButton btn) {
		
		if(btn instanceof JButton) 	btn.addActionListener(this);
		
		if(btn instanceof JToggleButton) 	btn.addActionListener(this);
		
		btn.setActionCommand("_wextselbtn_");
		
		btn.setMargin(new Insets(0,0,0,0));
		btn.setFocusable(false);	
		btn.setContentAreaFilled(false);
		
		btn.setIcon(SelBtnImages[0]);
		
		btn.setPressedIcon(SelBtnImages[0]);
		btn.setSelectedIcon(SelBtnImages[0]);
		btn.setBorderPainted(false);
		
		btn.setPreferredSize(new Dimension(SelBtnImages[0].getIconWidth()+3,SelBtnImages[0].getIconHeight()));
		btn.setMinimumSize(btn.getPreferredSize());
	}
	
	/**
	 * Stores the remote desktop collaborators, then pushes every enabled stored agent entry into
	 * the handler.
	 */
	public void attachRemoteDesktop(RdaHandler pRDAHandler, KvMVirtualDesktopManager pVDManager) {
		
		this.pVDManager = pVDManager;
		this.pRDAHandler = pRDAHandler;
		
		loadRdaSettings();
	}
	
	/**
	 * Replaces the VD1, VD2, ... records with one record per desktop. Deletion walks upward from
	 * VD1 until get returns an empty string, so it relies on get returning "" for missing keys.
	 * The record format is "name_enabled_channels*10+mode_" followed by one token per table row.
	 */
	private void saveVirtualDesktops(VideoSettings[] vdlist) {
		
		//Delete obsolete virtual desktop records
		for(int n = 1;pWCPStorage.get("VD" + n).length() != 0; ++n) {
			pWCPStorage.remove("VD" + n);
		}
		
		//Save new virtual desktop descriptions
		for(int vd = 0; vd < vdlist.length; ++vd) {
			String desc;
		
			// For example, a desktop named "A", enabled, with 2 channels and mode 1 starts its
			// record as "A_1_21_".
			desc = vdlist[vd].name + "_";
		
			if(vdlist[vd].enabled)	desc += "1_";
			else					desc += "0_";
		
			desc += (vdlist[vd].channels * 10 + vdlist[vd].mode) + "_";
		
			for(int i = 0; i < vdlist[vd].table.length; ++i) {
				// Each row becomes row[1]*10+row[2], then D when row[5] is 1 or R otherwise, then
				// row[0] and "_". The row {3,1,2,-,-,1} gives "12D3_".
				desc += (vdlist[vd].table[i][1] * 10 + vdlist[vd].table[i][2]);
			
				if(vdlist[vd].table[i][5] == 1)	desc += "D";
				else							desc += "R";
			
				desc += (vdlist[vd].table[i][0] + "_");
			}
		
			// Records are numbered from 1, in the same order as the desktop list.
			pWCPStorage.put("VD" + (vd + 1), desc);
		}
		
	}
	
	/**
	 * Pushes stored agents into the handler for every input 1..TotalInputs and both types, 0 for
	 * RGB and 1 for DVI. Only entries of the form "state_address" with state other than "0" and an
	 * address that resolves are applied; the rest are skipped.
	 */
	private void loadRdaSettings() {
		if(pWCPStorage != null) {
			//apply remote desktop agent configuration
			for(int i = 0; i <= 1; ++i)
			{
				for(int ii = 1; ii <= TotalInputs; ++ii)
				{
					String rdainit;
				
					if((rdainit = pWCPStorage.getRdaEntry(ii,i)) != null) {
						StringTokenizer st = new StringTokenizer(rdainit,"_");
						
						// Entries without exactly two '_' tokens are ignored.
						if(st.countTokens() == 2) {
							if(!st.nextToken().equals("0")) //rdastate
							{	
								String dip = CommandChannel.resolveAddress(st.nextToken());
								
								if(dip != null) {
									// Without an attached handler, resolved entries have nowhere
									// to go and are dropped.
									if(pRDAHandler != null)	pRDAHandler.setAgent(ii,i,dip);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Routes one action command after the base class has handled it. The branch order matters
	 * where model-type checks come first, because InputSrcBox and VideoMapBtn exist only for type
	 * 10.
	 */
	@Override
	public void onCommand(String actionCommand, Object sourceObject) {
		
		super.onCommand(actionCommand, sourceObject);
    	
        if(actionCommand.equals(ConfigBox.getActionCommand())) {
            
        	String wcs;
           	StringTokenizer st;
           	int vertdisp,horzdisp,wdisp_code;
        	// A repeated selection, or the revert below firing another event, has an index equal
        	// to CfgBoxLastSelection and does nothing.
        	if(ConfigBox.getSelectedIndex() != CfgBoxLastSelection) {
                wcs = (String)ConfigBox.getSelectedItem();
                
                // Splitting on both 'x' and space turns "2 x 3" into "2" and "3". Entries that do
                // not give exactly two tokens are ignored.
                st = new StringTokenizer(wcs,"x ");
                if(st.countTokens() == 2)
                {
                	vertdisp = Integer.parseInt(st.nextToken());
                	horzdisp = Integer.parseInt(st.nextToken());
               		wdisp_code = vertdisp * 10 + horzdisp;
               		
               		if(JOptionPane.showConfirmDialog(this,"Are you sure you want to change the wall configuration?"
                            ," Wall Configuration",JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
               		{
                		// Parameter 440 carries {vertical, horizontal}; "1 x 4" sends {1, 4}.
                		pParamChangeListener.paramChanged(CompID, -1, 440,new int[] {vertdisp,horzdisp});
                		
                		// Dual walls also record the layout code in dualcfg.txt, read from and
                		// written back to the working directory. Any failure there exits with
                		// status 1 before the restart prompt.
                		if(ProdConfig.dualWall)
                		{
                			try
                			{
                				Properties dwsetup = new Properties();
                				
                				FileInputStream fis = new FileInputStream("dualcfg.txt");
                				dwsetup.load(fis);
                				fis.close();
    	            			dwsetup.setProperty("DUAL_WALL_CONFIG",String.valueOf(wdisp_code));
    	            			 
    	            			FileOutputStream fos = new FileOutputStream("dualcfg.txt");
                				
    	            			dwsetup.store(fos, "Dual wall settings");
                				fos.close();
                			}
                			catch(Exception e)
                			{
                				JOptionPane.showMessageDialog(this,
                						"Error occured when trying to update the config file, reason: "
                						+ e.getMessage() + "\n" +
                						"Control panel will exit",
                						"Dual Wall Setup",JOptionPane.INFORMATION_MESSAGE);
                				System.exit(1);
                			}
                		}
                		
                		// The restart prompt reboots the unit and exits, so no code after a
                		// confirmed change runs.
                		confirmRestart(this);	
                	}
                	else
                	{
                		// On decline, the combo returns to the last layout loaded from the unit.
                		ConfigBox.setSelectedIndex(CfgBoxLastSelection);
                		
                		if(ProdConfig.dualWall)	wdisp_code = ProdConfig.wallLayout;
                		else
                		{
                			vertdisp  = pCmdManager.getSystemInt("WALL_VERT_DISPLAY");
                    		horzdisp = pCmdManager.getSystemInt("WALL_HORIZ_DISPLAY");
                   		
                    		wdisp_code = vertdisp * 10 + horzdisp;
                		}                		
                		
                	}
                }
            }        	
        }
        else if(actionCommand.equals(VDManagerButton.getActionCommand())) {
    		// Shows the manager, then copies each desktop row's input and type into the agent
    		// store. It then rewrites the VD records and reloads the agents and the controls for
    		// the current input.
    		pVDManager.showManager(this);
    		
    		VideoSettings[] vdl = pVDManager.getDesktops();
    		
    		for(int vd = 0; vd < vdl.length; ++vd) {
    			for(int v = 0; v < vdl[vd].table.length; ++v) {
    				// Row element 0 is the input and element 5 the type, 0 or 1. Each desktop's
    				// name is written in the address slot, together with the desktop's enabled
    				// flag.
    				pWCPStorage.putRdaEntry(vdl[vd].table[v][0],
    						vdl[vd].table[v][5],vdl[vd].name,
    						vdl[vd].enabled);
    					
    			}
    		}
    		
    		saveVirtualDesktops(vdl);
    		
    		loadRdaSettings();
    		updateRdaControls();
    	}
        else if(ProdConfig.modelType == 10 &&
                actionCommand.equals(OutpfDVIRBtn.getActionCommand()))
        {
        	String ot;
        	
        	// DVI sends only parameter 401. Analog sends 401 "ANALOG" followed by 402 with "RGB"
        	// or "YPBPR".
        	if(OutpfDVIRBtn.isSelected())
        	{
        		ot = "DVI";
        		pParamChangeListener.paramChanged(CompID, -1, 401,ot);
        	}
        	else
        	{
        		String af1;
        		ot = "ANALOG";
        		pParamChangeListener.paramChanged(CompID, -1, 401,ot);
        		
        		if(OutpfRGBRBtn.isSelected())
        			af1 = "RGB";
        		else
        			af1 = "YPBPR";
        		
        		pParamChangeListener.paramChanged(CompID, -1, 402, af1);
        	}
        }
        else if(ProdConfig.modelType == 10 &&
                actionCommand.equals(InputSrcBox.getActionCommand()))
        {
        	String vidsrc = (String)InputSrcBox.getSelectedItem();
            boolean fCompMode = false;
       	
            // "DVI 2" splits into type "DVI" and number 2, which CommandManager.sourceId turns
            // into one source id.
            StringTokenizer vstok = new StringTokenizer(vidsrc," ");
            String SrcType = vstok.nextToken();
            int SrcNum = Integer.parseInt(vstok.nextToken());
            int ci = CommandManager.sourceId(SrcType,SrcNum);
            
            // Adjustment is enabled only when some window currently shows the chosen source. The
            // scan stops at the first match.
            for(int ip = 1; ip <= ProdConfig.windowCount; ip++) {
            	if(ci == CommandManager.sourceId(pCmdManager.getWindowValue(ip,"WINPROP_SIGNAL_SOURCE_TYPE"),
            						   	   pCmdManager.getWindowInt(ip,"WINPROP_SIGNAL_SOURCE_NUM"))
            	)
            	{
            		fCompMode = true;
            		break;
            	}
            }
            
            inpctr.applyAdjustmentEnabled(fCompMode);
            
            // The controller then loads the timing for that source, whether or not any window uses
            // it.
            inpctr.setSource(SrcType,SrcNum);

        }
        else if(ProdConfig.modelType == 10 &&
        		 actionCommand.equals(VideoMapBtn.getActionCommand()))
        {
        	
        	// The flag stops refreshFromConfig from overwriting the mapping while the dialog is
        	// open.
        	fVideoMapShown = true;
        	Point[] VideoMap = pVideoMapper.showDialog(this, true);
        	
        	// A null result means the dialog was dismissed, and nothing is sent.
        	if(VideoMap != null)
        	{
        		JWindow WaitMsg = new JWindow(this);
        		Box B = Box.createHorizontalBox();
        		
        		B.add(Box.createHorizontalGlue());
        		B.add(new JLabel("Please wait while changes are applied..."));
        		B.add(Box.createHorizontalGlue());
        		B.setBorder(new CompoundBorder(new EmptyBorder(5, 5, 5, 5)
        								,BorderFactory.createEtchedBorder(Color.WHITE, new Color(142, 142, 142))
        				));
        		
        		WaitMsg.getContentPane().add(B,BorderLayout.CENTER);
        		WaitMsg.setSize(320, 90);
        		ForteMediaWall.centerWindow(WaitMsg,this);
        		WaitMsg.setVisible(true);
        		
        		// The constructor starts a thread that applies the map and then disposes the wait
        		// window, so this handler returns at once.
        		new VideoMapRunner(VideoMap, WaitMsg);
        	}
        	fVideoMapShown = false;
        }
        else if(actionCommand.equals(DualWallSetupBtn.getActionCommand())) {
        	
        	int IBC;
        	
        	// The dialog is seeded with the current binding, and the value read back right away is
        	// the baseline for detecting a change.
        	pDualWallConfig.setInputBinding(ProdConfig.inputBinding);
        	IBC = pDualWallConfig.getInputBinding();
        	
       		// Only a return value of 0 with a changed binding rewrites INPUT_BINDING_MAP in
       		// dualcfg.txt. The process exits with 0 on success and 1 on failure.
       		if(pDualWallConfig.showDialog() == 0) {
       				
        			int new_ibc =  pDualWallConfig.getInputBinding();
        	
        			if(new_ibc != IBC) {
        				try {
        					Properties dwsetup = new Properties();
        		
        					FileInputStream fis = new FileInputStream("dualcfg.txt");
        					dwsetup.load(fis);
        					fis.close();
        					dwsetup.setProperty("INPUT_BINDING_MAP",String.valueOf(new_ibc));
        		 
        					FileOutputStream fos = new FileOutputStream("dualcfg.txt");
        		
        					dwsetup.store(fos, "Dual wall settings");
        					fos.close();
        		
        					JOptionPane.showMessageDialog(this,
        							"The Media Wall Duo window line-up has been changed, control panel must be restarted.\n" +
        							" Press \"OK\" to close control panel",
        							"Media Wall Duo",JOptionPane.INFORMATION_MESSAGE);
        					
        					System.exit(0);
        				}
        				catch(Exception e) {
        					JOptionPane.showMessageDialog(this,
        							"Error occured when trying to update the config file, reason: "
        							+ e.getMessage() + "\n" +
        							"Control panel will exit",
        							"Dual Wall Setup",JOptionPane.INFORMATION_MESSAGE);
        					System.exit(1);
        				}
        			}
        	}
        }
        else if(actionCommand.equals(AR43RBtn.getActionCommand()) ||
        		actionCommand.equals(AR169RBtn.getActionCommand())
        			) {
        	
        		// Stores "169" when 16:9 is selected and "43" otherwise. Without a store, nothing
        		// is saved.
        		if(pWCPStorage != null) {
        			String is = "43";
        			
        			if(AR169RBtn.isSelected()) {
        				is = "169";
        			}
        			
        			pWCPStorage.put("VSAR", is);
        		}
        	
        }
        else if(actionCommand.equals("_wextselbtn_"))	{
			
        	// The toggle's selected state decides whether the selection panel is shown or hidden.
        	JToggleButton sbtn = (JToggleButton)sourceObject;
        	
        	if(pSelWinPanel != null) {
        		
				if(!sbtn.isSelected())	pSelWinPanel.hidePanel();
				else					pSelWinPanel.showPanel(this);
				
			}
        }
        else if(actionCommand.equals(GetLinuxRDABtn.getActionCommand())){
        	
        	try {
            	JFileChooser fc = new JFileChooser();
            	
            	fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            	fc.setDialogTitle(" Select folder to save files to");

            	// Only an approved directory choice writes anything. Cancelling leaves no file and
            	// shows no message.
            	if(fc.showDialog(this,"Select") == JFileChooser.APPROVE_OPTION) {
            		
            		String spath = fc.getSelectedFile().getPath();
            		
                	File f = new File(spath +
                					  File.separator + "rgb.tgz");
                	
                	// rgb.tgz is copied from the bundled resources into the chosen folder,
                	// replacing a file of the same name. The stream is closed even if the write
                	// fails.
                	FileOutputStream fos = new FileOutputStream(f);
                	try {
                		fos.write(ResourceLoader.load("resources/utilities/", f.getName()));
                		fos.flush();
                	} finally {
                		fos.close();
                	}
                	
            		JOptionPane.showMessageDialog(this,"The following file has been saved to "
            			+ spath + "\n" + f.getName(),"Get Remote Desktop Agent",JOptionPane.INFORMATION_MESSAGE);
            	}
        	}
        	catch(Exception e) {
        		
        		JOptionPane.showMessageDialog(this,"An error has occurred while trying to save the files.\n"
        				+ e.getMessage()
        				,"Get Remote Desktop Agent",JOptionPane.WARNING_MESSAGE);
        	}
        }
        else if(actionCommand.equals(GetWindowsRDABtn.getActionCommand())){
        	try {
            	JFileChooser fc = new JFileChooser();
            	
            	fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            	fc.setDialogTitle(" Select folder to save files to");

            	if(fc.showDialog(this,"Select") == JFileChooser.APPROVE_OPTION) {
            		
            		String spath = fc.getSelectedFile().getPath();
            		
                	File f = new File(spath +
                					  File.separator + "rda.exe");
                	
                	// rda.exe and rdacfg.txt are written in turn. If the first write fails, the
                	// second is skipped and the error dialog reports the exception message.
                	FileOutputStream fos = new FileOutputStream(f);
                	try {
                		fos.write(ResourceLoader.load("resources/utilities/", f.getName()));
                		fos.flush();
                	} finally {
                		fos.close();
                	}
                	
                	f = new File(spath +
    					  		 File.separator + "rdacfg.txt");
                	
                	fos = new FileOutputStream(f);
                	try {
                		fos.write(ResourceLoader.load("resources/utilities/", f.getName()));
                		fos.flush();
                	} finally {
                		fos.close();
                	}
                	
            		JOptionPane.showMessageDialog(this, 
            									"The following files have been saved to " + spath + "\n"
            									+ new File(spath +
      					  		 File.separator + "rda.exe").getName() + "\n"
      					  		 + new File(spath +
					  		 File.separator + "rdacfg.txt").getName(),
            									"Get Remote Desktop Agent",
            									JOptionPane.INFORMATION_MESSAGE
            		);
            	}
        	}
        	catch(Exception e) {
        		
        		JOptionPane.showMessageDialog(this,
        				"An error has occurred while trying to save the files.\n"
        				+ e.getMessage()
        				,"Get Remote Desktop Agent",JOptionPane.WARNING_MESSAGE);
        	}
        }
        else if(actionCommand.equals("_rdapassboxedit_")) {
        	
        	char[] pass = RDAPswField.getPassword();
        	
        	// An empty password clears the handler's password and turns encryption off in both the
        	// checkbox and the handler.
        	if(pass.length == 0) {
        		
        		if(pRDAHandler != null) {
        			pRDAHandler.clearPassword();
        			RDAPBEEnableChckBox.setSelected(false);
        			pRDAHandler.setEncryption(false);
        		}
        	}
        	else {
        		
        		if(pRDAHandler != null) {
        			pRDAHandler.setPassword(pass);
        			
        			// If the handler still reports no password after setPassword, the encryption
        			// box is unticked.
        			if(!pRDAHandler.hasPassword()) {
        				RDAPBEEnableChckBox.setSelected(false);
        			}
        		}
        	}
        }
        else if(actionCommand.equals(RDAPBEEnableChckBox.getActionCommand())) {
        	
        	if(pRDAHandler != null) {
        		// Encryption can only be ticked once a password is set; otherwise the tick is
        		// undone with a warning.
        		if(RDAPBEEnableChckBox.isSelected()) {
        			//if encryption password is not set, notify user
        			if(!pRDAHandler.hasPassword()) {
        				RDAPBEEnableChckBox.setSelected(false);
        				JOptionPane.showMessageDialog(this,"Password is not set. Enter the password first"
        						,"Encryption",JOptionPane.WARNING_MESSAGE);
        			}
        			else {
        				pRDAHandler.setEncryption(true);
        			}
        		}
        		else {
        			pRDAHandler.setEncryption(false);
        		}
        	}
        }
        else if(actionCommand.equals(RDADVIRbtn.getActionCommand())) {
        	updateRdaControls();
        }
        else if(actionCommand.equals(RDAEnableChckBox.getActionCommand())) {
        		            
        	if(pRDAHandler != null) {
        		String ip = RDAIPField.getText();
        		
        		// A non-empty address must resolve; otherwise the box is unticked and the handler
        		// returns before anything is stored. An empty address unticks the box but is still
        		// stored and sent below.
        		if(!ip.equals("")) {
		            if(CommandChannel.resolveAddress(ip) == null) {
		            	JOptionPane.showMessageDialog(this,"The IP address does not seem to be valid"
		            			," Invalid IP address",JOptionPane.WARNING_MESSAGE);
		                RDAEnableChckBox.setSelected(false);
		                return;
		            }
        		}
        		else {
        			RDAEnableChckBox.setSelected(false);
        			RDAStatusArea.setText(null);
        		}
        		
        			
				int type = 0;
        			
				// The agent type follows the radio buttons: DVI is 1, RGB is 0.
				if(RDADVIRbtn.isSelected())	type = 1;
				
				pRDAHandler.setAgent(CurrentInput,type,ip);
        			
				// The entry is stored with the checkbox state. An unticked box then removes the
				// agent from the handler after it was set.
				if(pWCPStorage != null)
					pWCPStorage.putRdaEntry(CurrentInput,type,ip,RDAEnableChckBox.isSelected());
				
        			if(!RDAEnableChckBox.isSelected())
        				pRDAHandler.removeAgent(CurrentInput,type);
        			
        			RDAConTestBtn.requestFocus();
        		
        		}
        }
        else if(actionCommand.equals(RDAConTestBtn.getActionCommand())) {
			
        	if(pRDAHandler != null)
			{
								
				String ip = RDAIPField.getText();
            	RDAStatusArea.setText(null);
            	
            	// The address is checked before any network query is made.
            	if(CommandChannel.resolveAddress(ip) == null)
            	{
            		JOptionPane.showMessageDialog(this,"The IP address does not seem to be valid"," Invalid IP address",JOptionPane.WARNING_MESSAGE);
            	}
            	else
            	{
            		// The wait cursor is reset after the try block. Any exception inside,
            		// including a missing RDA_CONNECTION_ACCEPTED or RDA_PBE property, ends with
            		// "Connection failed." in the status area.
            		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            		
            		try {
            			
            			Properties rip = pRDAHandler.queryAgent(ip);
            			
            			//show user remote service version
            			RDAStatusArea.setText(rip.getProperty("RDA_VERSION") + '\n');
            			
            			// Shows the agent's computer name, then compares the agent's encryption
            			// setting with the local one. The cases are: agent "ON" and local on, so
            			// an encrypted RDAGetInfo tests the password; agent "ON" and local off;
            			// any other value and local on.
            			if(rip.getProperty("RDA_CONNECTION_ACCEPTED").equals("YES")) {
            				
            				//display computer name
            				RDAStatusArea.append("Computer name: " + rip.getProperty("RDA_COMPUTER_NAME"));
            				
            				//retrieve encryption status
            				String pbes = rip.getProperty("RDA_PBE");
            				
            				if(pbes != null) {
            					if(pbes.equals("ON")) {
            						/*if encryption is on, check that local
            						 * encryption is enabled as well*/ 
            						if(pRDAHandler.isEncryptionEnabled()) {
            							
            							// A reply starting with "Error" to the encrypted request
            							// is taken as a wrong password.
            							if(pRDAHandler.sendAgentCommand(ip,
            									   "RDAGetInfo",
            									   true).startsWith("Error"))
            							{
            								RDAStatusArea.setText(null);
                							
                							JOptionPane.showMessageDialog(this,
                									describeRdaAgent() + ".\n" +
                									"Password is invalid",
                									"Validate connection",
                									JOptionPane.WARNING_MESSAGE
                							);
            							}
            							else {
                							JOptionPane.showMessageDialog(this,
                									describeRdaAgent() + "\n" +
                									"Password appears to be correct",
                									"Validate connection",
                									JOptionPane.INFORMATION_MESSAGE
                							);
            								            								
            							}
            						}
            						else {
            							//notify user that encryption is disabled
            							RDAStatusArea.setText(null);
            							
            							JOptionPane.showMessageDialog(this,
            									describeRdaAgent() + 
            									"requires encryption. \n" +
            									"Encryption currently is disabled"
        										  , " Validate connection",
            									JOptionPane.INFORMATION_MESSAGE
            							);
            						}
            					}
            					else {
            						/*if on the other side there is no encryption on
            						 * complain about settings
            						 */
            						if(pRDAHandler.isEncryptionEnabled()) {
            							RDAStatusArea.setText(null);
            							
            							JOptionPane.showMessageDialog(this,
            									describeRdaAgent() + 
            									"does not require encryption. \n" +
            									"Encryption currently is enabled"
            									, " Validate connection",
            									JOptionPane.INFORMATION_MESSAGE
            							);
            						}
            					}
            				}
            				else throw new Exception();
            				
            			}
            			else //connection not accepted
            			{
            				RDAStatusArea.append("Connection from this IP address is denied by Remote Desktop Agent");
            			}
            			
            		}
            		catch(Exception e1) { //Exception on getting configs
            			RDAStatusArea.append("Connection failed.");
            		}
            		
            		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            	}				
				
			}
        }
	}
	
    /**
     * Builds the agent description used in the validation messages. For input 3 with DVI selected
     * it gives "Remote desktop agent on input 3 DVI ", and the trailing space lets callers append
     * text directly.
     */
    private String describeRdaAgent() {
    	
    	String rdas = "Remote desktop agent " +
				   				  "on input " + getActiveInput();
    	
    	if(RDADVIRbtn.isSelected()) rdas += " DVI ";
    	else						rdas += " RGB ";
    	
    	return rdas;
    }
	
    
    /**
     * After the user acknowledges the warning, sends command 603, deactivates the connection and
     * exits with status 0. No caller regains control.
     */
    public void confirmRestart(Component parent)
    {
        JOptionPane.showMessageDialog(parent,
                "The system must be restarted for the changes to take effect\n" +
				"Press OK now to reboot the unit and to close control panel application"
                ," Restart Warning",JOptionPane.WARNING_MESSAGE);
                
        pCmdManager.sendCommand(603, "");
        pCmdManager.getConnection().setActive(false);
        System.exit(0);
    }
    
    @Override
    public void onInputPropsChanged(String[] names, int inpid)
    {
    	// Types 10 and 11 map the window id to its signal source id before looking up input
    	// properties.
    	if(ProdConfig.modelType == 10 ||
    	   ProdConfig.modelType == 11)
    	{
        	inpid = CommandManager.sourceId(pCmdManager.getWindowValue(inpid,"WINPROP_SIGNAL_SOURCE_TYPE")
        							,pCmdManager.getWindowInt(inpid,"WINPROP_SIGNAL_SOURCE_NUM"));
    	}
    	// The base class gets the output number and the timing controller gets the input number,
    	// both read from the unit.
    	super.onInputPropsChanged(names, pCmdManager.getOutputInt("OUTPROP_NUMBER"));
    	inpctr.updateInputProps(names,pCmdManager.getInputInt(inpid, "INPPROP_NUMBER"));
    }
    
    /**
     * Reads the timing controller's current input, not CurrentInput.
     */
    public int getActiveInput() { return inpctr.getCurrentInput(); }
    
    public void selectInput(int i) {

    	// Values outside 1..TotalInputs are ignored, which also keeps SelBtnImages[i-1] in range.
    	if(i <= 0 || i > TotalInputs) return;
    	
		// CurrentInput is set first because the window panel, updateRdaControls and the
		// deinterlace handlers all read it.
		CurrentInput = i;
		
		if(pSelWinPanel != null)
			pSelWinPanel.selectWindow(i);
		
		inpctr.setActiveWindow(i);
		
		if(ProdConfig.modelType == 10) {	
		   	// Selects the entry "TYPE NUMBER" for the window's source, for example "DVI 2".
		   	// Because the combo is not editable, a value that is not in the list leaves the
		   	// selection unchanged.
		   	InputSrcBox.setSelectedItem(pCmdManager.getWindowValue(CurrentInput,"WINPROP_SIGNAL_SOURCE_TYPE")
		   								+ " " +
		   								pCmdManager.getWindowValue(CurrentInput,"WINPROP_SIGNAL_SOURCE_NUM"));
		}
		
		updateRdaControls();
		
		if(SelBtn != null) {
			// Both select buttons switch to the chosen window's icon for every state.
			SelBtn.setIcon(SelBtnImages[i-1]);
			SelBtn.setPressedIcon(SelBtnImages[i-1]);
			SelBtn.setSelectedIcon(SelBtnImages[i-1]);
			
			RDASelBtn.setIcon(SelBtnImages[i-1]);
			RDASelBtn.setPressedIcon(SelBtnImages[i-1]);
			RDASelBtn.setSelectedIcon(SelBtnImages[i-1]);
		}
    }
    
    /**
     * Type 11 takes the source from the current window. Type 10 takes it from the source combo,
     * doing nothing when the combo has no selection. Other types reload the controller's input
     * settings.
     */
    public void applyInputSource() {
    	
       	switch(ProdConfig.modelType)
       	{
       		case 11:
       		{	
       			inpctr.setSource(pCmdManager.getWindowValue(CurrentInput,"WINPROP_SIGNAL_SOURCE_TYPE"),
       					   pCmdManager.getWindowInt(CurrentInput,"WINPROP_SIGNAL_SOURCE_NUM"));
       		}
       		break;
       		
       		case 10:
       		{
       			String InpSrcId = (String)InputSrcBox.getSelectedItem();
            
       			if(InpSrcId != null)
       			{
       				StringTokenizer tst = new StringTokenizer(InpSrcId," ");
                
       				inpctr.setSource(tst.nextToken(),Integer.parseInt(tst.nextToken()));	
       			}
       		}
       		break;
       		
       		default:
       		{
       			//apply input timing source params
       			inpctr.loadInputSettings();
       		}
       		break;
       	}
    }
    
    /**
     * Refreshes the controls from the current configuration
     */
    @Override
    public void refreshFromConfig(CommandManager prmApi) {
		
		super.refreshFromConfig(prmApi);

		// fIntEnabled stays false while controls are loaded, so spinner and deinterlace updates
		// are not sent back. It is set again at the end.
		fIntEnabled = false;
		
		applyInputSource();
		//set product position in wall position panel
		int i = prmApi.getSystemInt("WALL_VERT_DISPLAY");
		int j = prmApi.getSystemInt("WALL_HORIZ_DISPLAY");
		
        // The layout code uses the same vertical*10+horizontal encoding as the combo entries.
        int wdisp_code = i * 10 + j;
        
        i = prmApi.getOutputInt("OUTPROP_HORIZ_ACTIVE");
        
		// The wall size is one output's active size multiplied by the display count on that axis.
		// A 1920x1080 output on a 2-high, 3-wide wall gives code 23 and 5760x2160.
		i *= prmApi.getSystemInt("WALL_HORIZ_DISPLAY");
		j = prmApi.getOutputInt("OUTPROP_VERT_ACTIVE");
		j *= prmApi.getSystemInt("WALL_VERT_DISPLAY");
		
		pPosPanel.setPosition(wdisp_code,new Point(),new Dimension(i,j));
		
		//select matching wall configuration in combo box
		for(i=0;i<ConfigBox.getItemCount();i++)
		{
			// Selects the combo entry whose encoded layout equals ProdConfig.wallLayout and
			// records it in CfgBoxLastSelection. If no entry matches, both stay unchanged.
			StringTokenizer wt = new StringTokenizer((String)ConfigBox.getItemAt(i),"x ");
			if(wt.countTokens() == 2)
			if(ProdConfig.wallLayout == (Integer.parseInt(wt.nextToken()) * 10 +
				Integer.parseInt(wt.nextToken()))
			)
			{
				ConfigBox.setSelectedIndex(i);
				CfgBoxLastSelection = i;
				break;
			}
		}
		
		
		MulWSpinner.setValue(Integer.valueOf(prmApi.getSystemInt("WALL_MULLION_WIDTH")));
		MulHSpinner.setValue(Integer.valueOf(prmApi.getSystemInt("WALL_MULLION_HEIGHT")));
		
    	// A negative mullion value means the displays overlap, so the label changes from Mullion
    	// to Overlap.
    	if(prmApi.getSystemInt("WALL_MULLION_WIDTH") >= 0) {
    		MLWLabel.setText("  Mullion X:");
    	}
    	else {
    		MLWLabel.setText("Overlap X:");
    	}
    	
    	if(prmApi.getSystemInt("WALL_MULLION_HEIGHT") >= 0) {
    		MLHLabel.setText("  Mullion Y:");
    	}
    	else {
    		MLHLabel.setText("Overlap Y:");
    	}
        
		if(ProdConfig.modelType == 10)
		{
			// The output type radio buttons are set from OUTPROP_TYPE and OUTPROP_ANALOG_FORMAT.
			// Any analog format other than RGB selects YPbPr.
			if(prmApi.getOutputString("OUTPROP_TYPE").equalsIgnoreCase("DVI"))
				OutpfDVIRBtn.setSelected(true);
			else
			{
				if(prmApi.getOutputString("OUTPROP_ANALOG_FORMAT").equalsIgnoreCase("RGB"))
					OutpfRGBRBtn.setSelected(true);
				else
					OutpfComponentRBtn.setSelected(true);
			}
			
			// The mapping panel is refreshed from the unit only while the router dialog is closed.
			if(!fVideoMapShown)
				pVideoMapper.setMapping(prmApi.getVideoRouting());
		}
		if(pWCPStorage != null) {
			// The previous 16:9 state is saved before the buttons are reset. This makes it
			// possible to tell whether the stored VSAR value changed the selection.
			boolean f169 = AR169RBtn.isSelected();
			AR43RBtn.setSelected(true);
			AR169RBtn.setSelected(pWCPStorage.get("VSAR").equals("169"));
			// a changed aspect reaches the virtual screen as a click does; nothing is stored while fIntEnabled is off
			if(f169 != AR169RBtn.isSelected())
				(f169 ? AR43RBtn : AR169RBtn).doClick(0);
		}
		
		fIntEnabled = true;
	}
    
    protected void applyVideoMap(Point[] map)
    {
    		// Clears the composite, component and S-video assignments with " ALL", then walks the
    		// map. Entry x selects the format and y the source; index k is sent as slot k+1. This
    		// runs on the VideoMapRunner thread.
    		String args = " ALL";
    	
		CommandChannel connection = pCmdManager.getConnection();
		
    		// The 80000 timeout covers the long routing commands. It is set back to 7000 once all
    		// commands are sent.
    		connection.setTimeout(-1, 80000);
    		
    		pCmdManager.sendCommand(17, "COMPOSITE" + args);
    		pCmdManager.sendCommand(17, "COMPONENT" + args);
    		pCmdManager.sendCommand(17, "SVIDEO" + args);

    		int bindex = 0;
    	
    		// The map must hold at least one entry, because the loop reads map[0] before testing
    		// the length.
    		do
    		{
    			args = " " + map[bindex].y + " " + (bindex+1);
    			
    			switch(map[bindex].x)
    			{
				// Case 1 sends composite and falls into case 0, which advances by one slot.
				// S-video advances by two and component by three. For example, (3,5) at index 0
				// sends "COMPONENT 5 1" and moves on to index 3.
				case 1: pCmdManager.sendCommand(16, "COMPOSITE" + args);
    			case 0: bindex++; break;
    			case 2: pCmdManager.sendCommand(16, "SVIDEO" + args); bindex+=2; break;
    			case 3: pCmdManager.sendCommand(16, "COMPONENT" + args); bindex+=3; break;
    			default: break;
    			}
    		} while(bindex < map.length);
    		
        	connection.setTimeout(-1, 7000);
    	
        	// Record 101 with code 0 tells the listener that the routing has changed.
        	PrmCngListener.paramChanged(101, 0, 0, null);
	}
    
    /**
     * Enables the remote desktop controls only when the current window takes agent input, and
     * loads the stored entry for the selected type. Inputs used by an enabled virtual desktop are
     * then locked from editing. For other inputs the address is cleared and the box unticked.
     */
    protected void updateRdaControls(){
    	String rip = null;
    	boolean rena = false;
    	
    	if(ProdConfig.isRdaInput(CurrentInput))
    	{
    		int type = 0;
    		
   			RDAIPField.setEnabled(true); 				
  			RDAEnableChckBox.setEnabled(true);
  			RDAConTestBtn.setEnabled(true);
  			RDADVIRbtn.setEnabled(true);
  			RDARGBRbtn.setEnabled(true);
  			RDAPBEEnableChckBox.setEnabled(true);
  			RDAPswField.setEnabled(true);
    		
    		// Type 1 is DVI and 0 is RGB, matching the stored entries and the enable handler.
    		if(RDADVIRbtn.isSelected()) type = 1;
    		
    		if(pWCPStorage != null) {
    			String rdainit;
    		
    			if((rdainit = pWCPStorage.getRdaEntry(CurrentInput,type)) != null) {
    				StringTokenizer st = new StringTokenizer(rdainit,"_");
    				if(st.countTokens() == 2) {
    					// Any state token other than "0" ticks the box. The address token is shown
    					// only if it still resolves; otherwise the field is cleared.
    					if(!st.nextToken().equals("0"))	rena = true; //rdastate
    			
    					rip = CommandChannel.resolveAddress(st.nextToken());			
    				}
    			}
    		}
    							
    		VideoSettings[] vdlist = pVDManager.getDesktops();
    		
    		for(int vd1 = 0; vd1 < vdlist.length; ++vd1) {
            	
        		if(!vdlist[vd1].enabled)	continue;
        		
        		for(int e = 0; e < vdlist[vd1].table.length; ++e) {
        			
        			// A row matching this input and type locks the address, the enable box and
        			// that type's radio button. The desktop manager then owns the agent.
        			if(vdlist[vd1].table[e][0] == CurrentInput &&
        			   type == vdlist[vd1].table[e][5] )
        			{
        				RDAIPField.setEnabled(false);
        				RDAEnableChckBox.setEnabled(false);
        				if(type == 1)	RDADVIRbtn.setEnabled(false);
        				else			RDARGBRbtn.setEnabled(false);
        				break;
        			}
        		}
            }
    		
    	}
    	else {
			RDAIPField.setEnabled(false); 				
  			RDAEnableChckBox.setEnabled(false);
  			RDAConTestBtn.setEnabled(false);
  			RDADVIRbtn.setEnabled(false);
  			RDARGBRbtn.setEnabled(false);
  			RDAPBEEnableChckBox.setEnabled(false);
  			RDAPswField.setEnabled(false);
		}
    	
    	RDAIPField.setText(rip);
        RDAEnableChckBox.setSelected(rena);
        
        RDAStatusArea.setText(null);
    }
    
    /**
     * Input timing panel bound to this frame's product config, access manager and fIntEnabled
     * flag. Its own CompID field hides the outer one, so deinterlace changes are sent under the Id
     * given here.
     */
    class InputTimingController extends InputControlFrame
    {
    	
		static final long serialVersionUID = 1L;
		private int CompID;
		
        
        public InputTimingController(int Id, String Path, CommandManager prmapi,
				CommandSink PrmCngListener,boolean fPrmRdaActNotify)
		{
			super(Id, Path, SystemSetupFrame.this.ProdConfig, prmapi, PrmCngListener, fPrmRdaActNotify,
					SystemSetupFrame.this.pAccessManager);
			
			CompID = Id;
			
			// The base container is emptied because the outer frame places the timing and list
			// panels itself.
			InputContainer.removeAll();
		}
		
		/**
		 * The lock is released before adjustment is enabled, and set only after adjustment is
		 * disabled.
		 */
		public void applyAdjustmentEnabled(boolean fEnable)
		{
			if(fEnable)
			{
				IntrAdjPanel.setLocked(false);
				IntrAdjPanel.setAdjustable(true);
			}
			else
			{
				IntrAdjPanel.setAdjustable(false);
				IntrAdjPanel.setLocked(true);
			}
		}
        
		@Override
		public void onControlEvent(String ActCmd, Object Src)
        {
        	super.onControlEvent(ActCmd, Src);
        	
        	if(ActCmd.equals(IntrlModeBox.getActionCommand()))
        	{
        	    // Code 14 sends the selected mode string and code 15 the field-reverse state. Both
        	    // are sent for the outer frame's CurrentInput.
        	    SystemSetupFrame.this.pParamChangeListener.paramChanged(CompID, SystemSetupFrame.this.CurrentInput, 14, IntrlModeBox.getSelectedItem());
        	    return;
        	}
        	if(ActCmd.equals(FieldRvrChckBox.getActionCommand()))
        	{
        		SystemSetupFrame.this.pParamChangeListener.paramChanged(CompID, SystemSetupFrame.this.CurrentInput, 15, Boolean.valueOf(FieldRvrChckBox.isSelected()));
        		return;
        	}
        }

        @Override
        protected void onSignalTypeChanged(String strSignalType)
        {
        	super.onSignalTypeChanged(strSignalType);
        	
        	// Deinterlace controls are enabled only for RGB, DVI and YUV signals. Controls the
        	// access manager has locked keep their current state.
        	boolean fEnable = strSignalType.equals("RGB") ||
				           strSignalType.equals("DVI") ||
				           strSignalType.equals("YUV");
        	
        	if(
        			!SystemSetupFrame.this.pAccessManager.isLocked(FieldRvrChckBox) &&
        			!SystemSetupFrame.this.pAccessManager.isLocked(IntrlModeBox)
        	)
        	{
           		FieldRvrChckBox.setEnabled(fEnable);
           		IntrlModeBox.setEnabled(fEnable);
        	}
        	
        }
        
		@Override
		public void loadInputSettings()
		{
			super.loadInputSettings();
			
			String cfgstr; 
			
			// fIntEnabled stays false while the deinterlace controls are loaded for CurrentInput,
			// so setting them sends nothing.
			fIntEnabled = false;
			
			//load deinterlacing params
			
			 //field reversal			
			cfgstr = SystemSetupFrame.this.pCmdManager.getWindowValue(SystemSetupFrame.this.CurrentInput,"WINPROP_FIELD_REVERSAL"); 
			// A missing field-reversal value leaves the checkbox as it was. Any value other than
			// "ON", ignoring case, unticks it.
			if(cfgstr != null) FieldRvrChckBox.setSelected(cfgstr.equalsIgnoreCase("ON"));
			
			//field deinterlace
			IntrlModeBox.setSelectedItem(SystemSetupFrame.this.pCmdManager.getWindowValue(SystemSetupFrame.this.CurrentInput,"WINPROP_DEINTERLACE_TYPE"));

			fIntEnabled = true;
		}
		
        /**
         * Returns the input timing panel
         */
        public JPanel getInputTimingPanel() { return InputTimingContainer; } 
        
        public JPanel getInputListPanel() { return InputTListPanel; } 
    }
    
    /**
     * Applies a video map on a new thread, started in the constructor, and disposes the wait
     * window once every command has been sent.
     */
    class VideoMapRunner implements Runnable
    {
    
    	Point[] points;
    	JWindow window;
    	
    	VideoMapRunner(Point[] points, JWindow window)
    	{
    		this.points = points;
    		this.window = window;
    		
    		new Thread(this).start();
    	}

		public void run()
		{
			applyVideoMap(points);
			this.window.dispose();
		}
    	
    }
    
    /**
     * Rewrites timing parameter changes for types 10 and 11 so they are sent under record 101 with
     * a source prefix. Type 11 prefixes the active window's source type and the active window
     * number. Other types take the source from InputSrcBox, so "RGB 3" sends "RGB 3 <value>" under
     * that source's id.
     */
    private class ParamChangeRelay implements CommandSink
    {
    	
		public String paramChanged(int RecdID, int inpid, int PrmCode, Object NewValue)
    	{
    		if(ProdConfig.modelType == 11)
    		{
    			inpid = getActiveInput();
    		    return PrmCngListener.paramChanged(101, inpid, PrmCode,
    					 		pCmdManager.getWindowValue(inpid,"WINPROP_SIGNAL_SOURCE_TYPE") + " " + getActiveInput() + " " + CommandManager.toArgument(NewValue));
    		}
    		else if (PrmCode == 27) {
    			// Code 27 carries a Boolean. True disables the source combo, and the change is
    			// still forwarded below.
    			InputSrcBox.setEnabled(!(Boolean)NewValue);
    		}
    		
    	  	String vidsrc = (String)InputSrcBox.getSelectedItem();
            
            if(vidsrc != null)
            {
            	StringTokenizer vstok = new StringTokenizer(vidsrc," ");
            	String SrcType = vstok.nextToken();
            	String SrcNum = vstok.nextToken();
            	int ci = CommandManager.sourceId(SrcType,Integer.parseInt(SrcNum));
            	
            	// Code 602 sends blank type and number fields but keeps the source id.
            	if(PrmCode == 602)
            	{
            		SrcNum = " ";
            		SrcType = " ";
            	}
            	
            	return PrmCngListener.paramChanged(101, ci, PrmCode,
    					 		SrcType + " " + SrcNum + " " + CommandManager.toArgument(NewValue));
            }
    		
    		// Returns null when no source is selected, and nothing is sent.
    		return null;
    	}

		public void refresh(int RecdID)
		{
		}
    }
    
    /**
     * Applies the password when the field loses focus, exactly as pressing Enter does.
     */
    class PasswordFocusHandler extends FocusAdapter
    {
		@Override
		public void focusLost(FocusEvent e) {
			onCommand("_rdapassboxedit_",RDAPswField);
		}
    	
    }
    
    /**
     * Runs the enable-checkbox handler when the address field loses focus, so a typed address is
     * validated and stored without pressing Enter.
     */
    class IpFocusHandler extends FocusAdapter
    {
		@Override
		public void focusLost(FocusEvent e) {
			SystemSetupFrame.this.onCommand(RDAEnableChckBox.getActionCommand(),RDAIPField);
		}
    	
    }
}
