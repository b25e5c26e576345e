/*
 * Keeps a list of desktops parsed from the settings store and edits it in a modal dialog.
 * getDesktops parses once and caches the result. showManager parses a second copy first, so Cancel
 * can put it back. The box, name field, check box and head table show one desktop at a time, at
 * index Shown. keepShown copies the controls back into that desktop before any switch, add, remove
 * or OK. Edits stay in Desktops; this class does not write them to the store.
 */
package wallview;

import common.ProductConfig;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Adds, edits and removes the virtual (extended) desktops. Each has a name, an enabled flag and
 * heads, each head an input, a row, a column and RGB or DVI. They are read from the VD1, VD2 ...
 * entries that SystemSetupFrame.saveVirtualDesktops writes: name_enabled_(heads*10+mode)_ then
 * for each head (row*10+column)(D or R)input_.
 */
class KvMVirtualDesktopManager implements ActionListener
{
	/**
	 * Head table columns. The fourth holds the DVI flag.
	 */
	static final String[]	headColumns	= { "Input", "Row", "Column", "DVI" };

	SettingsStore			pWCPStorage;
	ProductConfig			ProdConfig;
	ArrayList<VideoSettings>	Desktops;
	JComboBox				DesktopBox	= new JComboBox();
	JTextField				NameField	= new JTextField(12);
	JCheckBox				EnabledCheck	= new JCheckBox("Enabled");
	DefaultTableModel		HeadModel	= new DefaultTableModel(headColumns, 0) {
		static final long serialVersionUID = 1L;

		// Column 3 is Boolean, so JTable draws a check box for it. The other columns are Integer,
		// which keepShown casts back.
		public Class<?> getColumnClass(int c)
		{
			return c == 3 ? Boolean.class : Integer.class;
		}
	};
	/**
	 * The index in Desktops that the controls show, or -1 for none. fillBox sets it to -1 before
	 * refilling the box, so the box's own events cannot copy stale controls into a desktop.
	 */
	int						Shown		= -1;

	KvMVirtualDesktopManager(SettingsStore pWCPStorage, ProductConfig ProdConfig)
	{
		this.pWCPStorage = pWCPStorage;
		this.ProdConfig = ProdConfig;
		DesktopBox.addActionListener(this);
		// a fixed width, so no name added later wraps the dialog's row of controls
		DesktopBox.setPrototypeDisplayValue("Desktop 1000");
	}

	/**
	 * The desktops as stored.
	 */
	public VideoSettings[] getDesktops()
	{
		// Parsed only once; later calls return the edited list, not the store.
		if (Desktops == null)
			Desktops = readDesktops();
		return Desktops.toArray(new VideoSettings[Desktops.size()]);
	}

	ArrayList<VideoSettings> readDesktops()
	{
		ArrayList<VideoSettings> list = new ArrayList<VideoSettings>();
		// Reading starts at VD1 and stops at the first key whose value is empty, so a gap ends the
		// list.
		for (int n = 1; pWCPStorage.get("VD" + n).length() != 0; ++n) {
			String[] t = pWCPStorage.get("VD" + n).split("_");
			VideoSettings vs = new VideoSettings();
			vs.name = t[0];
			vs.enabled = t[1].equals("1");
			// Example: "Wall_1_21_23D5_24R6" gives name Wall, enabled, 2 channels and mode 1.
			vs.channels = Integer.parseInt(t[2]) / 10;
			vs.mode = Integer.parseInt(t[2]) % 10;
			vs.table = new int[t.length - 3][6];
			for (int i = 3; i < t.length; i++) {
				// Only one of D and R is present; the other gives -1, so max yields the marker's
				// index. In 23D5 that is 2, giving position 23 (row 2, column 3) and input 5, with
				// DVI set.
				int d = Math.max(t[i].indexOf('D'), t[i].indexOf('R'));
				int pos = Integer.parseInt(t[i].substring(0, d));
				// Slots are input, row, column, two zeros, then the DVI flag. show and keepShown
				// use the same slots.
				vs.table[i - 3] = new int[] { Integer.parseInt(t[i].substring(d + 1)), pos / 10, pos % 10, 0, 0, t[i].charAt(d) == 'D' ? 1 : 0 };
			}
			// For the example above, size is 4 wide (largest column) by 2 high (largest row).
			list.add(sized(vs));
		}
		return list;
	}

	/**
	 * The size is the heads' columns by rows.
	 */
	static VideoSettings sized(VideoSettings vs)
	{
		// Starts at 0 by 0 and only grows, so a desktop with no heads stays 0 by 0.
		vs.size = new Dimension();
		for (int[] h : vs.table)
			vs.size.setSize(Math.max(vs.size.width, h[2]), Math.max(vs.size.height, h[1]));
		return vs;
	}

	/**
	 * The dialog; OK keeps the changes, Cancel drops them.
	 */
	public void showManager(Component parent)
	{
		// A fresh parse, not the cached list. keepShown edits the cached objects in place, so only
		// a separate copy can undo edits on Cancel.
		ArrayList<VideoSettings> before = readDesktops();
		getDesktops();
		// A new panel and new buttons are built on each call, while the box, field, check box and
		// table model are fields reused across calls.
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(DesktopBox);
		for (String b : new String[] { "Add", "Remove" }) {
			JButton btn = new JButton(b);
			btn.setActionCommand(b);
			btn.addActionListener(this);
			top.add(btn);
		}
		top.add(new javax.swing.JLabel("Name:"));
		top.add(NameField);
		top.add(EnabledCheck);
		JButton addHead = new JButton("Add head");
		addHead.setActionCommand("Head");
		addHead.addActionListener(this);
		top.add(addHead);
		JPanel p = new JPanel(new BorderLayout());
		p.add(top, BorderLayout.NORTH);
		JScrollPane sp = new JScrollPane(new JTable(HeadModel));
		sp.setPreferredSize(new Dimension(420, 150));
		p.add(sp, BorderLayout.CENTER);
		Shown = -1;
		fillBox(0);
		// OK stores the open desktop's controls first; Cancel swaps in the list parsed on entry.
		if (JOptionPane.showConfirmDialog(parent, p, " Extended Desktop", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
			keepShown();
		else
			Desktops = before;
	}

	void fillBox(int select)
	{
		Shown = -1;
		DesktopBox.removeAllItems();
		for (VideoSettings vs : Desktops)
			DesktopBox.addItem(vs.name);
		// With no desktops, the box stays empty, getSelectedIndex is -1, and show clears the
		// controls.
		if (select < Desktops.size())
			DesktopBox.setSelectedIndex(select);
		show(DesktopBox.getSelectedIndex());
	}

	void show(int index)
	{
		// Index -1 empties the name, unticks Enabled and leaves no rows.
		Shown = index;
		HeadModel.setRowCount(0);
		NameField.setText(index < 0 ? "" : Desktops.get(index).name);
		EnabledCheck.setSelected(index >= 0 && Desktops.get(index).enabled);
		if (index >= 0)
			for (int[] h : Desktops.get(index).table)
				HeadModel.addRow(new Object[] { h[0], h[1], h[2], h[5] == 1 });
	}

	/**
	 * Copies the controls into the desktop shown.
	 */
	void keepShown()
	{
		if (Shown < 0)
			return;
		VideoSettings vs = Desktops.get(Shown);
		// Underscores become spaces, because '_' separates the fields of a stored VD entry.
		vs.name = NameField.getText().trim().replace('_', ' ');
		vs.enabled = EnabledCheck.isSelected();
		vs.table = new int[HeadModel.getRowCount()][];
		for (int r = 0; r < vs.table.length; r++)
			vs.table[r] = new int[] { (Integer) HeadModel.getValueAt(r, 0), (Integer) HeadModel.getValueAt(r, 1),
					(Integer) HeadModel.getValueAt(r, 2), 0, 0, Boolean.TRUE.equals(HeadModel.getValueAt(r, 3)) ? 1 : 0 };
		// channels becomes the head count; mode is left as it was read.
		vs.channels = vs.table.length;
		sized(vs);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == DesktopBox) {
			// Only a real switch away from a shown desktop is handled. Events while fillBox
			// refills (Shown -1) or with nothing selected are ignored.
			if (Shown >= 0 && DesktopBox.getSelectedIndex() != Shown && DesktopBox.getSelectedIndex() >= 0) {
				keepShown();
				show(DesktopBox.getSelectedIndex());
			}
			return;
		}
		// Every button first saves the shown desktop, so Add, Remove and Add head keep unsaved
		// edits.
		keepShown();
		if (e.getActionCommand().equals("Add")) {
			VideoSettings vs = new VideoSettings();
			// Names count from the list size; for example, with three desktops the new one is
			// Desktop 4.
			vs.name = "Desktop " + (Desktops.size() + 1);
			vs.enabled = true;
			vs.table = new int[0][];
			Desktops.add(sized(vs));
			// The new desktop is the last item, and it is selected and shown.
			fillBox(Desktops.size() - 1);
		} else if (e.getActionCommand().equals("Remove") && Shown >= 0) {
			Desktops.remove(Shown);
			// After a removal the first desktop is shown, or none if the list is now empty.
			fillBox(0);
		} else if (e.getActionCommand().equals("Head") && Shown >= 0) {
			// A new head: input 1, row 0, RGB, with its column equal to the current row count. For
			// example, the third head added to an empty table gets column 2.
			HeadModel.addRow(new Object[] { 1, 0, HeadModel.getRowCount(), false });
		}
	}

}
