/*
 * Stand-in replacement for the maker's com.rgb.gmodules library, which cannot be had: the input
 * properties frame. Written from its callers in this project.
 */
package com.rgb.gmodules;

import common.CommandManager;
import common.CommandSink;
import common.ProductConfig;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The input of the active window: picture (brightness, contrast, saturation, hue 1-4), source
 * (11) and aspect ratio (426); its timing (10) with corner and border adjustment; and the named
 * timing list (load 6, save 600, delete 602). Every change goes to the CommandSink under the
 * frame's id, targeted at the active window.
 */
public class InputControlFrame extends JFrame implements ActionListener, ChangeListener, ListSelectionListener
{
	static final long			serialVersionUID	= 1L;

	/**
	 * The sources each kind of input offers, by the kind number setInputKinds gives.
	 */
	static final String[][]		kindSources			= { { "COMPOSITE", "SVIDEO" }, { "RGB", "DVI", "YUV" },
			{ "RGB", "YUV", "COMPOSITE", "SVIDEO" } };
	static final String[]		pictureNames		= { "Brightness", "Contrast", "Saturation", "Hue" };

	protected JPanel			InputContainer, InputTimingContainer, InputTListPanel;
	protected AdjustPanel		IntrAdjPanel;
	protected boolean			fIntEnabled			= true;
	protected CommandManager	pCmdManager;
	protected CommandSink		pParamChangeListener;
	protected ProductConfig		ProdConfig;
	protected AccessManager		pAccessManager;
	int							CompID;
	int							ActiveWindow		= 1;
	int[]						InputKinds;
	boolean						fExtended;
	String						SourceType;
	JSlider[]					PictureSliders		= new JSlider[4];
	JComboBox					SourceBox			= new JComboBox(), AspectBox = new JComboBox(new String[] { "FILL", "4:3", "16:9" });
	JList						TimingList			= new JList();
	JTextField					TimingNameField		= new JTextField(12);
	JButton						LoadBtn				= new JButton("Load"), SaveBtn = new JButton("Save"), DeleteBtn = new JButton("Delete");

	public InputControlFrame(int Id, String path, ProductConfig ProdConfig, CommandManager pCmdManager,
			CommandSink pParamChangeListener, boolean fExtended, AccessManager pAccessManager)
	{
		CompID = Id;
		this.ProdConfig = ProdConfig;
		this.pCmdManager = pCmdManager;
		this.pParamChangeListener = pParamChangeListener;
		this.fExtended = fExtended;
		this.pAccessManager = pAccessManager;

		InputContainer = new JPanel(new GridLayout(0, 2, 5, 3));
		InputContainer.setBorder(BorderFactory.createTitledBorder(" Input "));
		for (int i = 0; i < 4; i++) {
			PictureSliders[i] = new JSlider(0, 100, 50);
			PictureSliders[i].setName(String.valueOf(i + 1));
			PictureSliders[i].addChangeListener(this);
			InputContainer.add(new JLabel(pictureNames[i] + ":"));
			InputContainer.add(PictureSliders[i]);
		}
		InputContainer.add(new JLabel("Source:"));
		InputContainer.add(SourceBox);
		InputContainer.add(new JLabel("Aspect ratio:"));
		InputContainer.add(AspectBox);
		SourceBox.setActionCommand("_icsrcbx_");
		AspectBox.setActionCommand("_icarbx_");
		SourceBox.addActionListener(this);
		AspectBox.addActionListener(this);

		IntrAdjPanel = new AdjustPanel(pParamChangeListener, Id, true);
		InputTimingContainer = new JPanel(new BorderLayout());
		InputTimingContainer.setBorder(BorderFactory.createTitledBorder(" Input Timing "));
		TimingList.addListSelectionListener(this);
		JScrollPane sp = new JScrollPane(TimingList);
		sp.setPreferredSize(new java.awt.Dimension(260, 140));
		InputTimingContainer.add(sp, BorderLayout.CENTER);
		InputTimingContainer.add(IntrAdjPanel, BorderLayout.SOUTH);

		InputTListPanel = new JPanel();
		InputTListPanel.setBorder(BorderFactory.createTitledBorder(" Timing List "));
		InputTListPanel.add(TimingNameField);
		for (JButton b : new JButton[] { LoadBtn, SaveBtn, DeleteBtn }) {
			b.setActionCommand("_ictl" + b.getText() + "_");
			b.addActionListener(this);
			InputTListPanel.add(b);
		}
		JPanel right = new JPanel(new BorderLayout());
		right.add(InputTimingContainer, BorderLayout.CENTER);
		right.add(InputTListPanel, BorderLayout.SOUTH);
		getContentPane().setLayout(new GridLayout(1, 2));
		getContentPane().add(InputContainer);
		getContentPane().add(right);
		pack();
	}

	/**
	 * One kind number for each input, 1 first.
	 */
	public void setInputKinds(int[] kinds)
	{
		InputKinds = kinds;
	}

	/**
	 * Lays the frame out in one column.
	 */
	public void useCompactLayout()
	{
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		pack();
	}

	public void setActiveWindow(int win)
	{
		ActiveWindow = win;
		IntrAdjPanel.Target = win;
	}

	public int getCurrentInput()
	{
		return ActiveWindow;
	}

	/**
	 * The source whose timing the frame shows.
	 */
	public void setSource(String type, int num)
	{
		boolean f = fIntEnabled;
		fIntEnabled = false;
		SourceType = type;
		SourceBox.setSelectedItem(type);
		fIntEnabled = f;
		onSignalTypeChanged(type);
	}

	/**
	 * Fills the controls from the active window's properties without sending anything.
	 */
	public void loadInputSettings()
	{
		boolean f = fIntEnabled;
		fIntEnabled = false;
		for (int i = 0; i < 4; i++)
			PictureSliders[i].setValue(pCmdManager.getWindowInt(ActiveWindow, "WINPROP_" + pictureNames[i].toUpperCase()));
		String[] sources = kindSources[1];
		if (InputKinds != null && ActiveWindow >= 1 && ActiveWindow <= InputKinds.length)
			sources = kindSources[InputKinds[ActiveWindow - 1]];
		SourceBox.setModel(new DefaultComboBoxModel(sources));
		String source = pCmdManager.getWindowValue(ActiveWindow, "WINPROP_SIGNAL_SOURCE");
		SourceBox.setSelectedItem(source);
		AspectBox.setSelectedItem(pCmdManager.getWindowValue(ActiveWindow, "WINPROP_ASPECT_RATIO"));
		TimingList.setSelectedValue(pCmdManager.getWindowValue(ActiveWindow, "WINPROP_INPUT_TIMING"), true);
		fIntEnabled = f;
		if (source != null && !source.equals(SourceType)) {
			SourceType = source;
			onSignalTypeChanged(source);
		}
	}

	/**
	 * The timing names of input number, with the timing the active window uses selected.
	 */
	public void updateInputProps(String[] names, int number)
	{
		boolean f = fIntEnabled;
		fIntEnabled = false;
		TimingList.setListData(names);
		TimingList.setSelectedValue(pCmdManager.getWindowValue(ActiveWindow, "WINPROP_INPUT_TIMING"), true);
		fIntEnabled = f;
	}

	/**
	 * Called when the source type shown changes.
	 */
	protected void onSignalTypeChanged(String type)
	{
		SourceType = type;
	}

	public void actionPerformed(ActionEvent e)
	{
		if (fIntEnabled)
			onControlEvent(e.getActionCommand(), e.getSource());
	}

	public void stateChanged(ChangeEvent e)
	{
		JSlider s = (JSlider) e.getSource();
		if (fIntEnabled && !s.getValueIsAdjusting())
			pParamChangeListener.paramChanged(CompID, ActiveWindow, Integer.parseInt(s.getName()), Integer.valueOf(s.getValue()));
	}

	public void valueChanged(ListSelectionEvent e)
	{
		Object t = TimingList.getSelectedValue();
		if (t != null)
			TimingNameField.setText(t.toString());
		if (fIntEnabled && !e.getValueIsAdjusting() && t != null)
			pParamChangeListener.paramChanged(CompID, ActiveWindow, 10, t);
	}

	public void onControlEvent(String cmd, Object src)
	{
		String name = TimingNameField.getText().trim();
		if (cmd.equals("_icsrcbx_") && SourceBox.getSelectedItem() != null) {
			pParamChangeListener.paramChanged(CompID, ActiveWindow, 11, SourceBox.getSelectedItem());
			onSignalTypeChanged((String) SourceBox.getSelectedItem());
		} else if (cmd.equals("_icarbx_"))
			pParamChangeListener.paramChanged(CompID, ActiveWindow, 426, AspectBox.getSelectedItem());
		else if (cmd.equals("_ictlLoad_") && name.length() > 0)
			pParamChangeListener.paramChanged(CompID, ActiveWindow, 6, name);
		else if (cmd.equals("_ictlSave_") && name.length() > 0)
			pParamChangeListener.paramChanged(CompID, ActiveWindow, 600, name);
		else if (cmd.equals("_ictlDelete_") && name.length() > 0)
			pParamChangeListener.paramChanged(CompID, ActiveWindow, 602, name);
	}

	/**
	 * Moves the upper-left (23) or lower-right (24) corner by {dx, dy}, and turns border
	 * adjustment (27) on or off, for its Target.
	 */
	public static class AdjustPanel extends JPanel implements ActionListener
	{
		static final long	serialVersionUID	= 1L;
		static final int[][]	steps			= { { -1, 0 }, { 1, 0 }, { 0, -1 }, { 0, 1 } };
		static final String[]	arrows			= { "\u2190", "\u2192", "\u2191", "\u2193" };

		public int			Target				= -1;
		CommandSink			pParamChangeListener;
		int					CompID;
		JButton[]			CornerButtons		= new JButton[8];
		JCheckBox			BorderCheck			= new JCheckBox("Border adjust");

		public AdjustPanel(CommandSink pParamChangeListener, int CompID, boolean fBorder)
		{
			this.pParamChangeListener = pParamChangeListener;
			this.CompID = CompID;
			for (int c = 0; c < 2; c++) {
				Box b = Box.createHorizontalBox();
				b.add(new JLabel(c == 0 ? "Upper left: " : "Lower right: "));
				for (int i = 0; i < 4; i++) {
					JButton btn = CornerButtons[c * 4 + i] = new JButton(arrows[i]);
					btn.setName(String.valueOf(c * 4 + i));
					btn.setMargin(new java.awt.Insets(0, 2, 0, 2));
					btn.addActionListener(this);
					b.add(btn);
				}
				add(b);
			}
			if (fBorder) {
				BorderCheck.addActionListener(this);
				add(BorderCheck);
			}
		}

		public void setLocked(boolean locked)
		{
			BorderCheck.setEnabled(!locked);
		}

		public void setAdjustable(boolean adjustable)
		{
			for (JButton b : CornerButtons)
				b.setEnabled(adjustable);
		}

		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() == BorderCheck) {
				pParamChangeListener.paramChanged(CompID, Target, 27, Boolean.valueOf(BorderCheck.isSelected()));
				return;
			}
			int i = Integer.parseInt(((JButton) e.getSource()).getName());
			pParamChangeListener.paramChanged(CompID, Target, i < 4 ? 23 : 24, new int[] { steps[i % 4][0], steps[i % 4][1] });
		}
	}
}
