/*
 * Stand-in replacement for the maker's com.rgb.gmodules library, which cannot be had: the frame
 * around the virtual screen. Written from its callers in this project.
 */
package com.rgb.gmodules;

import common.CommandSink;
import common.ProductConfig;

import com.rgb.vscreen.ForteVirtualWindowPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Holds the virtual screen under a row of preset buttons: a click loads the preset (813), its
 * popup menu saves the current windows into it (815) or renames it (816). The screen is sized
 * to the wall grid with each display 4:3 or 16:9, as the _asr43mi_ and _asr169mi_ actions pick.
 */
public class VScreenContainer extends JFrame implements ActionListener
{
	static final long			serialVersionUID	= 1L;

	ForteVirtualWindowPanel		VirtualPanel;
	ProductConfig				ProdConfig;
	CommandSink					pParamChangeListener;
	JButton[]					PresetButtons;
	JPopupMenu					PresetMenu			= new JPopupMenu();
	JButton						MenuPreset;
	int							Rows				= 1, Columns = 1, ScreenWidth = 400;
	double						Aspect				= 4.0 / 3.0;
	JRadioButtonMenuItem		AR43Item			= new JRadioButtonMenuItem("4:3", true);
	JRadioButtonMenuItem		AR169Item			= new JRadioButtonMenuItem("16:9");

	public VScreenContainer(String path, ForteVirtualWindowPanel VirtualPanel, ProductConfig ProdConfig, int buttons,
			CommandSink pParamChangeListener)
	{
		super(" Virtual Screen");
		this.VirtualPanel = VirtualPanel;
		this.ProdConfig = ProdConfig;
		this.pParamChangeListener = pParamChangeListener;
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		PresetButtons = new JButton[Math.min(buttons, Math.max(ProdConfig.presetCount, 1))];
		PresetHandler ph = new PresetHandler();
		for (int i = 0; i < PresetButtons.length; i++) {
			PresetButtons[i] = new JButton(String.valueOf(i + 1));
			PresetButtons[i].setName(String.valueOf(i + 1));
			PresetButtons[i].setMargin(new java.awt.Insets(1, 4, 1, 4));
			PresetButtons[i].setFocusable(false);
			PresetButtons[i].addActionListener(this);
			PresetButtons[i].addMouseListener(ph);
			bar.add(PresetButtons[i]);
		}
		JMenuItem save = new JMenuItem("Save current layout");
		JMenuItem rename = new JMenuItem("Rename...");
		save.setActionCommand("_vscsavemi_");
		rename.setActionCommand("_vscrenamemi_");
		save.addActionListener(this);
		rename.addActionListener(this);
		PresetMenu.add(save);
		PresetMenu.add(rename);
		JMenu view = new JMenu("View");
		ButtonGroup bg = new ButtonGroup();
		for (JRadioButtonMenuItem mi : new JRadioButtonMenuItem[] { AR43Item, AR169Item }) {
			bg.add(mi);
			view.add(mi);
			mi.addActionListener(this);
		}
		AR43Item.setActionCommand("_asr43mi_");
		AR169Item.setActionCommand("_asr169mi_");
		JMenuBar mb = new JMenuBar();
		mb.add(view);
		setJMenuBar(mb);
		getContentPane().add(bar, BorderLayout.NORTH);
		getContentPane().add(VirtualPanel, BorderLayout.CENTER);
		pack();
	}

	public void setPresetNames(String[] names)
	{
		for (int i = 0; i < PresetButtons.length && i < names.length; i++)
			PresetButtons[i].setText(names[i]);
	}

	/**
	 * Layout is rows x 10 + columns; width is the width of the frame.
	 */
	public void applyWallLayout(int layout, int width)
	{
		Rows = Math.max(1, layout / 10);
		Columns = Math.max(1, layout % 10);
		ScreenWidth = width - getInsets().left - getInsets().right;
	}

	/**
	 * Sizes the screen to the wall grid at the chosen display aspect.
	 */
	public void updateLayout()
	{
		int h = (int) (ScreenWidth * Rows / (Columns * Aspect));
		VirtualPanel.setPreferredSize(new java.awt.Dimension(ScreenWidth, h));
		setSize(getWidth(), getHeight() - VirtualPanel.getHeight() + h);
		validate();
		VirtualPanel.rescale();
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if (cmd.equals("_asr43mi_") || cmd.equals("_asr169mi_")) {
			Aspect = cmd.equals("_asr43mi_") ? 4.0 / 3.0 : 16.0 / 9.0;
			(Aspect < 1.5 ? AR43Item : AR169Item).setSelected(true);
			updateLayout();
		} else if (cmd.equals("_vscsavemi_")) {
			pParamChangeListener.paramChanged(0, -1, 815, MenuPreset.getName());
		} else if (cmd.equals("_vscrenamemi_")) {
			String name = JOptionPane.showInputDialog(this, "Preset name:", MenuPreset.getText());
			if (name != null && name.trim().length() > 0)
				pParamChangeListener.paramChanged(0, -1, 816, MenuPreset.getName() + " " + name.trim());
		} else {
			pParamChangeListener.paramChanged(0, -1, 813, ((JButton) e.getSource()).getName());
		}
	}

	class PresetHandler extends MouseAdapter
	{
		public void mousePressed(MouseEvent e)
		{
			if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
				MenuPreset = (JButton) e.getSource();
				PresetMenu.show(MenuPreset, e.getX(), e.getY());
			}
		}
	}
}
