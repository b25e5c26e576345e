/*
 * Lays out a two-tab settings frame and turns user edits into numbered commands sent through the
 * CommandSink with the frame's CompID. Each control is wired to actionPerformed through listen,
 * which forwards to onCommand only while fIntEnabled is true. refreshFromConfig and
 * onInputPropsChanged clear that flag while they fill controls from the CommandManager, so their
 * own changes are not sent back. onCommand maps each action command string to a command number and
 * an argument, and refreshStatus re-reads the live monitor values.
 */
package wallview;

import common.CommandManager;
import common.CommandSink;

import com.rgb.gmodules.AccessManager;
import com.rgb.gmodules.InputControlFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Setup frame of the applet's own models, and the base of SystemSetupFrame: the "Output Timing"
 * tab (the output's timing 405, its corners 23/24, the named timing list 403/601/602) and the
 * "System" tab (network 408/605/606/607, system information, the monitor, the serial port
 * 412/413 and the restart 603). Every change goes to the CommandSink under the frame's id.
 */
public class SetupControlFrame extends JFrame implements ActionListener
{
	static final long					serialVersionUID	= 1L;

	public static final Color			infoTextColor		= new Color(0, 0, 164);
	/**
	 * Each row holds a label, a command number and a system property key. The number doubles as
	 * the text field's action command, which onCommand recognises as all digits and sends
	 * directly. refreshFromConfig reads the key to fill the field at the same index of
	 * NetTextFields.
	 */
	static final String[][]				netFields			= { { "Host name:", "408", "SYSTEM_HOST_NAME" },
			{ "IP address:", "605", "SYSTEM_IP_ADDRESS" }, { "Subnet mask:", "606", "SYSTEM_SUBNET_MASK" },
			{ "Gateway:", "607", "SYSTEM_GATEWAY" } };

	protected CommandManager			pCmdManager;
	protected CommandSink				pParamChangeListener;
	protected int						CompID;
	/**
	 * Gate for outgoing commands; while it is false, actionPerformed drops every event.
	 */
	protected boolean					fIntEnabled			= true;
	protected String					Version;
	protected int						Variant;
	protected AccessManager				pAccessManager;
	protected JTabbedPane				SettingsTabPane		= new JTabbedPane();
	protected JPanel					OutputContainer, OutputTimingMainPanel, OutputTimingSyncPanel, OutputTListPanel;
	protected InputControlFrame.AdjustPanel	IntrAdjPanel;
	protected JPanel					NetSetContainer, SysInfoContainer, SysMonContainer, SerPortContainer;
	protected JLabel					BoardTempLabel		= new JLabel("-"), BoardTempTitleLabel = new JLabel("Board Temperature:");
	protected JPanel					TempAlarmPanel		= new JPanel(), AlarmContainer, AlarmPanelPSA = new JPanel(),
			AlarmPanelPSB = new JPanel();
	/**
	 * Alarm lights start in normalColor and switch to alarmColor when their alarm is reported.
	 */
	protected Color						alarmColor			= Color.RED, normalColor = new Color(0, 192, 0);
	protected boolean					fSupressTempWarn;
	JComboBox							OutTimingBox		= new JComboBox();
	JLabel								OutSizeLabel		= new JLabel();
	JTextField							OutTimingNameField	= new JTextField(12);
	JTextField[]						NetTextFields		= new JTextField[netFields.length];
	JLabel								ModelLabel			= new JLabel(), RevisionLabel = new JLabel();
	JComboBox							BaudBox				= new JComboBox(new String[] { "9600", "19200", "38400", "57600", "115200" });
	JCheckBox							EchoCheck			= new JCheckBox("Echo");

	public SetupControlFrame(int Id, String path, CommandManager pCmdManager, CommandSink pParamChangeListener,
			String version, int variant, AccessManager pAccessManager)
	{
		CompID = Id;
		this.pCmdManager = pCmdManager;
		this.pParamChangeListener = pParamChangeListener;
		Version = version;
		Variant = variant;
		this.pAccessManager = pAccessManager;

		OutputTimingMainPanel = titled(new JPanel(new GridLayout(0, 2, 5, 3)), " Output Timing ");
		OutputTimingMainPanel.add(new JLabel("Timing:"));
		OutputTimingMainPanel.add(listen(OutTimingBox, "_optmbx_"));
		OutputTimingMainPanel.add(new JLabel("Active size:"));
		OutputTimingMainPanel.add(OutSizeLabel);
		IntrAdjPanel = new InputControlFrame.AdjustPanel(pParamChangeListener, Id, false);
		OutputTimingSyncPanel = titled(new JPanel(new BorderLayout()), " Output Sync ");
		OutputTimingSyncPanel.add(IntrAdjPanel);
		OutputTListPanel = titled(new JPanel(), " Timing List ");
		OutputTListPanel.add(OutTimingNameField);
		// The buttons get the action commands _optlLoad_, _optlSave_ and _optlDelete_, which
		// onCommand tells apart by exact match.
		for (String b : new String[] { "Load", "Save", "Delete" }) {
			JButton btn = new JButton(b);
			OutputTListPanel.add(listen(btn, "_optl" + b + "_"));
		}
		// Stacks the three output panels in equal-height rows.
		OutputContainer = new JPanel(new GridLayout(3, 1));
		OutputContainer.add(OutputTimingMainPanel);
		OutputContainer.add(OutputTimingSyncPanel);
		OutputContainer.add(OutputTListPanel);

		NetSetContainer = titled(new JPanel(new GridLayout(0, 1)), " Network ");
		for (int i = 0; i < netFields.length; i++) {
			NetSetContainer.add(new JLabel(netFields[i][0]));
			NetSetContainer.add(listen(NetTextFields[i] = new JTextField(), netFields[i][1]));
		}
		SysInfoContainer = titled(new JPanel(new GridLayout(0, 1)), " System Information ");
		SysInfoContainer.add(ModelLabel);
		SysInfoContainer.add(RevisionLabel);
		SysInfoContainer.add(new JLabel("Control panel version: " + version));
		SysInfoContainer.add(listen(new JButton("Restart unit"), "_sysrstbtn_"));
		AlarmContainer = new JPanel(new GridLayout(0, 2, 5, 5));
		String[] alarms = { "Temperature Alarm:", "Power Supply A:", "Power Supply B:" };
		JPanel[] lights = { TempAlarmPanel, AlarmPanelPSA, AlarmPanelPSB };
		// The labels and lights are paired by index, so both arrays must list temperature, supply
		// A and supply B in the same order.
		for (int i = 0; i < 3; i++) {
			lights[i].setPreferredSize(new Dimension(14, 14));
			lights[i].setBackground(normalColor);
			AlarmContainer.add(new JLabel(alarms[i]));
			AlarmContainer.add(lights[i]);
		}
		SysMonContainer = titled(new JPanel(new GridBagLayout()), " System Monitor ");
		SysMonContainer.add(BoardTempTitleLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		SysMonContainer.add(BoardTempLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 10, 0, 5), 0, 0));
		SysMonContainer.add(AlarmContainer, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(8, 5, 5, 5), 0, 0));
		SerPortContainer = titled(new JPanel(new GridLayout(0, 1)), " Serial Port ");
		SerPortContainer.add(new JLabel("Baud rate:"));
		SerPortContainer.add(listen(BaudBox, "_baudbx_"));
		SerPortContainer.add(listen(EchoCheck, "_echochbx_"));
		// A two-by-two grid filled row by row: network and monitor on top, information and serial
		// port below.
		JPanel system = new JPanel(new GridLayout(2, 2));
		system.add(NetSetContainer);
		system.add(SysMonContainer);
		system.add(SysInfoContainer);
		system.add(SerPortContainer);

		SettingsTabPane.addTab("Output Timing", OutputContainer);
		SettingsTabPane.addTab("System", system);
		getContentPane().add(SettingsTabPane, BorderLayout.CENTER);
		setSize(440, 420);
	}

	static JPanel titled(JPanel p, String title)
	{
		p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}

	/**
	 * c must be a combo box, a text field or a button. JComboBox and JTextField do not extend
	 * AbstractButton, so each needs its own cast, and any other component fails the last cast with
	 * a ClassCastException.
	 */
	JComponent listen(JComponent c, String command)
	{
		if (c instanceof JComboBox) {
			((JComboBox) c).setActionCommand(command);
			((JComboBox) c).addActionListener(this);
		} else if (c instanceof JTextField) {
			((JTextField) c).setActionCommand(command);
			((JTextField) c).addActionListener(this);
		} else {
			((javax.swing.AbstractButton) c).setActionCommand(command);
			((javax.swing.AbstractButton) c).addActionListener(this);
		}
		return c;
	}

	public void reloadSetup()
	{
		refreshFromConfig(pCmdManager);
	}

	public void refreshStatus()
	{
		refreshSystemStatus();
	}

	public void refreshSystemStatus()
	{
		updateSystemMonitor();
	}

	/**
	 * Shows the board temperature and the temperature alarm.
	 */
	public void updateSystemMonitor()
	{
		// A missing temperature shows "-", otherwise the value gains a unit, so 55 becomes "55 C".
		// The light turns to alarmColor only for YES in any letter case and stays normal on null
		// or any other value. The power supply lights are not changed here.
		String t = pCmdManager.getSystemValue("SYSTEM_BOARD_TEMPERATURE");
		BoardTempLabel.setText(t == null ? "-" : t + " C");
		TempAlarmPanel.setBackground("YES".equalsIgnoreCase(pCmdManager.getSystemValue("SYSTEM_TEMPERATURE_ALARM")) ? alarmColor : normalColor);
	}

	/**
	 * Fills the controls from the loaded properties without sending anything.
	 */
	public void refreshFromConfig(CommandManager prmApi)
	{
		// Restoring the previous flag, rather than forcing true, keeps events suppressed when the
		// caller had already disabled them.
		boolean f = fIntEnabled;
		fIntEnabled = false;
		// Setting a combo selection fires an action event, which the cleared flag drops; a value
		// not in the list leaves the uneditable box's selection unchanged.
		OutTimingBox.setSelectedItem(prmApi.getOutputString("OUTPROP_TIMING"));
		// Example: 1920 and 1080 show as "1920 x 1080".
		OutSizeLabel.setText(prmApi.getOutputInt("OUTPROP_HORIZ_ACTIVE") + " x " + prmApi.getOutputInt("OUTPROP_VERT_ACTIVE"));
		for (int i = 0; i < netFields.length; i++)
			NetTextFields[i].setText(prmApi.getSystemValue(netFields[i][2]));
		ModelLabel.setText("Model: " + prmApi.getSystemValue("SYSTEM_MODEL_NAME"));
		RevisionLabel.setText("Firmware revision: " + prmApi.getSystemValue("SYSTEM_FIRMWARE_REVISION"));
		BaudBox.setSelectedItem(prmApi.getSystemValue("SYSTEM_BAUD_RATE"));
		// Echo is ticked only for ON in any letter case; setSelected fires no action event, so
		// this line sends nothing even with the flag set.
		EchoCheck.setSelected("ON".equalsIgnoreCase(prmApi.getSystemValue("SYSTEM_ECHO")));
		fIntEnabled = f;
	}

	/**
	 * The timing names of output number, with the timing the output uses selected.
	 */
	public void onInputPropsChanged(String[] names, int number)
	{
		boolean f = fIntEnabled;
		fIntEnabled = false;
		// A fresh model starts on its first name, so the output's current timing is selected again
		// afterwards; any action events these calls fire are dropped while the flag is clear.
		OutTimingBox.setModel(new javax.swing.DefaultComboBoxModel(names));
		OutTimingBox.setSelectedItem(pCmdManager.getOutputString("OUTPROP_TIMING"));
		fIntEnabled = f;
	}

	public void actionPerformed(ActionEvent e)
	{
		if (fIntEnabled)
			onCommand(e.getActionCommand(), e.getSource());
	}

	public void onCommand(String actionCommand, Object sourceObject)
	{
		// The trimmed name is read before any branch runs; the timing-list branch needs it
		// non-empty, so a blank name sends nothing.
		String name = OutTimingNameField.getText().trim();
		if (actionCommand.equals("_optmbx_") && OutTimingBox.getSelectedItem() != null) {
			// Copying the chosen timing into the name field lets Load, Save and Delete act on it
			// next.
			OutTimingNameField.setText((String) OutTimingBox.getSelectedItem());
			pParamChangeListener.paramChanged(CompID, -1, 405, OutTimingBox.getSelectedItem());
		} else if (actionCommand.startsWith("_optl") && name.length() > 0) {
			// Exact matches pick 403 for Load and 601 for Save; every other _optl command, here
			// only Delete, falls to 602.
			int command = actionCommand.equals("_optlLoad_") ? 403 : actionCommand.equals("_optlSave_") ? 601 : 602;
			pParamChangeListener.paramChanged(CompID, -1, command, name);
		} else if (actionCommand.matches("[0-9]+")) {
			// Only the network fields have all-digit action commands, so the source is a
			// JTextField and its trimmed text is the argument; for example, the host name field
			// sends 408 with its text.
			pParamChangeListener.paramChanged(CompID, -1, Integer.parseInt(actionCommand), ((JTextField) sourceObject).getText().trim());
		} else if (actionCommand.equals("_baudbx_")) {
			pParamChangeListener.paramChanged(CompID, -1, 412, BaudBox.getSelectedItem());
		} else if (actionCommand.equals("_echochbx_")) {
			// The box's state goes out as a Boolean, not as a string.
			pParamChangeListener.paramChanged(CompID, -1, 413, Boolean.valueOf(EchoCheck.isSelected()));
		} else if (actionCommand.equals("_sysrstbtn_")
				&& JOptionPane.showConfirmDialog(this, "Restart the unit now?", " Restart", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			// The confirm dialog appears only for the restart command, because the equality test
			// runs first. Answering No or closing the dialog sends nothing; Yes sends 603 with a
			// null argument.
			pParamChangeListener.paramChanged(CompID, -1, 603, null);
		}
	}
}
