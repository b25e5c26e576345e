/*
 * Stand-in replacement for the maker's com.rgb.gmodules library, which cannot be had: the window
 * properties frame. Written from its callers in this project.
 */
package com.rgb.gmodules;

import common.CommandManager;
import common.CommandSink;
import common.ProductConfig;

import com.rgb.cmdproc.ResourceLoader;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows one window's properties from the bound CommandManager and sends each change, targeted
 * at that window: position and size (801), priority (804, as "window priority"), border width
 * and colour (805, 806), label on/off, text, size, position, justification and colours (809,
 * 810, 814, 811, 812, 807, 808).
 */
public class WindowControlFrame extends JFrame implements ActionListener, ChangeListener
{
	static final long	serialVersionUID	= 1L;
	static final String[]	rectKeys		= { "X", "Y", "WIDTH", "HEIGHT" };

	CommandManager		pCmdManager;
	ProductConfig		ProdConfig;
	CommandSink			pParamChangeListener;
	int					CompID, Window		= 1;
	boolean				fIntEnabled			= true;
	JLabel				TitleLabel			= new JLabel();
	JSpinner[]			RectSpinners		= new JSpinner[4];
	JSpinner			PrioritySpinner		= new JSpinner(new SpinnerNumberModel(1, 1, 30, 1));
	JSpinner			BorderSpinner		= new JSpinner(new SpinnerNumberModel(0, 0, 16, 1));
	JCheckBox			LabelCheck			= new JCheckBox("Show label");
	JTextField			LabelField			= new JTextField();
	JComboBox			SizeBox				= new JComboBox(new String[] { "NORMAL", "LARGE" });
	JComboBox			PositionBox			= new JComboBox(new String[] { "TOP", "BOTTOM" });
	JComboBox			JustifyBox			= new JComboBox(new String[] { "LEFT", "CENTER", "RIGHT" });
	JButton				BorderColorBtn		= new JButton("Border colour"), LabelBgBtn = new JButton("Label background"),
			LabelColorBtn = new JButton("Label colour");

	public WindowControlFrame(int Id, String path, CommandManager pCmdManager, ProductConfig ProdConfig,
			CommandSink pParamChangeListener)
	{
		CompID = Id;
		this.pCmdManager = pCmdManager;
		this.ProdConfig = ProdConfig;
		this.pParamChangeListener = pParamChangeListener;
		getContentPane().setLayout(new GridLayout(0, 2, 5, 3));
		((javax.swing.JComponent) getContentPane()).setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getContentPane().add(new JLabel("Window:"));
		getContentPane().add(TitleLabel);
		for (int i = 0; i < 4; i++) {
			RectSpinners[i] = new JSpinner(new SpinnerNumberModel(0, -8192, 8192, 1));
			addRow(rectKeys[i].charAt(0) + rectKeys[i].substring(1).toLowerCase() + ":", RectSpinners[i]);
		}
		addRow("Priority:", PrioritySpinner);
		addRow("Border width:", BorderSpinner);
		addRow("", BorderColorBtn);
		addRow("", LabelCheck);
		addRow("Label:", LabelField);
		addRow("Label size:", SizeBox);
		addRow("Label position:", PositionBox);
		addRow("Justification:", JustifyBox);
		addRow("", LabelBgBtn);
		addRow("", LabelColorBtn);
		setSize(300, 460);
	}

	void addRow(String label, javax.swing.JComponent c)
	{
		getContentPane().add(new JLabel(label));
		getContentPane().add(c);
		if (c instanceof JSpinner)
			((JSpinner) c).addChangeListener(this);
		else if (c instanceof AbstractButton)
			((AbstractButton) c).addActionListener(this);
		else if (c instanceof JComboBox)
			((JComboBox) c).addActionListener(this);
		else
			((JTextField) c).addActionListener(this);
	}

	/**
	 * Gives the button name.gif and, pressed or selected, name_prs.gif.
	 */
	public static void loadButtonIcons(String path, AbstractButton b, String name)
	{
		b.setIcon(new ImageIcon(ResourceLoader.getResource(path, name + ".gif")));
		ImageIcon prs = new ImageIcon(ResourceLoader.getResource(path, name + "_prs.gif"));
		b.setPressedIcon(prs);
		b.setSelectedIcon(prs);
		b.setMargin(new java.awt.Insets(0, 0, 0, 0));
		b.setFocusable(false);
		b.setContentAreaFilled(false);
		b.setBorderPainted(false);
	}

	public void showWindow(int win)
	{
		if (win > 0)
			Window = win;
		reloadWindowProps();
	}

	public void bindCmdManager(CommandManager manager)
	{
		pCmdManager = manager;
	}

	/**
	 * Fills the controls from the window's properties without sending anything.
	 */
	public void reloadWindowProps()
	{
		fIntEnabled = false;
		TitleLabel.setText(String.valueOf(Window));
		for (int i = 0; i < 4; i++)
			RectSpinners[i].setValue(Integer.valueOf(pCmdManager.getWindowInt(Window, "WINPROP_DESTINATION_" + rectKeys[i])));
		PrioritySpinner.setValue(Integer.valueOf(Math.max(1, pCmdManager.getWindowInt(Window, "WINPROP_PRIORITY"))));
		BorderSpinner.setValue(Integer.valueOf(pCmdManager.getWindowInt(Window, "WINPROP_BORDER_WIDTH")));
		LabelCheck.setSelected("ON".equals(pCmdManager.getWindowValue(Window, "WINPROP_LABEL_ENABLE")));
		String label = pCmdManager.getWindowValue(Window, "WINPROP_LABEL");
		LabelField.setText("_none_".equals(label) ? "" : label);
		SizeBox.setSelectedItem(pCmdManager.getWindowValue(Window, "WINPROP_LABEL_SIZE"));
		PositionBox.setSelectedItem(pCmdManager.getWindowValue(Window, "WINPROP_LABEL_POSITION"));
		JustifyBox.setSelectedItem(pCmdManager.getWindowValue(Window, "WINPROP_LABEL_JUSTIFY"));
		fIntEnabled = true;
	}

	Color windowColor(String prefix)
	{
		return new Color(pCmdManager.getWindowInt(Window, prefix + "RED"), pCmdManager.getWindowInt(Window, prefix + "GREEN"),
				pCmdManager.getWindowInt(Window, prefix + "BLUE"));
	}

	void send(int command, Object arg)
	{
		if (fIntEnabled)
			pParamChangeListener.paramChanged(CompID, Window, command, arg);
	}

	public void stateChanged(ChangeEvent e)
	{
		if (e.getSource() == PrioritySpinner)
			send(804, Window + " " + PrioritySpinner.getValue());
		else if (e.getSource() == BorderSpinner)
			send(805, BorderSpinner.getValue());
		else {
			int[] r = new int[4];
			for (int i = 0; i < 4; i++)
				r[i] = ((Integer) RectSpinners[i].getValue()).intValue();
			send(801, r);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		Object s = e.getSource();
		if (s == LabelCheck)
			send(809, Boolean.valueOf(LabelCheck.isSelected()));
		else if (s == LabelField)
			send(810, LabelField.getText().length() == 0 ? "_none_" : LabelField.getText());
		else if (s == SizeBox)
			send(814, SizeBox.getSelectedItem());
		else if (s == PositionBox)
			send(811, PositionBox.getSelectedItem());
		else if (s == JustifyBox)
			send(812, JustifyBox.getSelectedItem());
		else {
			String prefix = s == BorderColorBtn ? "WINPROP_BORDER_" : s == LabelBgBtn ? "WINPROP_LABEL_BG_" : "WINPROP_LABEL_";
			Color c = JColorChooser.showDialog(this, ((JButton) s).getText(), windowColor(prefix));
			if (c != null)
				send(s == BorderColorBtn ? 806 : s == LabelBgBtn ? 807 : 808, new int[] { c.getRed(), c.getGreen(), c.getBlue() });
		}
	}
}
