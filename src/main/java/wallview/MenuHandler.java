/*
 * Builds one popup menu with Enabled and Freeze items. Just before it opens,
 * popupMenuWillBecomeVisible ticks the items from the panel's enable state for the selected window
 * and from the manager's cached WINPROP_FREEZE. A click sends the item's new state as a Boolean
 * through the sink under CompID, with the panel's selected window as the mode. Both steps read the
 * selected window when they run.
 */
package wallview;

import common.CommandManager;
import common.CommandSink;
import common.ProductConfig;

import com.rgb.vscreen.ForteVirtualWindowPanel;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The window popup menu: enables or disables (803) and freezes (819) the window it is shown
 * for, which is the panel's selected window.
 */
class MenuHandler implements ActionListener, PopupMenuListener
{
	ForteVirtualWindowPanel	VirtualPanel;
	CommandSink				pParamChangeListener;
	ProductConfig			ProdConfig;
	CommandManager			pCmdManager;
	int						CompID;
	/**
	 * A single menu object is shared by every window.
	 */
	JPopupMenu				WindowMenu		= new JPopupMenu();
	JCheckBoxMenuItem		EnableItem		= new JCheckBoxMenuItem("Enabled");
	JCheckBoxMenuItem		FreezeItem		= new JCheckBoxMenuItem("Freeze");

	MenuHandler(ForteVirtualWindowPanel VirtualPanel, CommandSink pParamChangeListener, ProductConfig ProdConfig,
			Object owner, int CompID, CommandManager pCmdManager, Object options)
	{
		this.VirtualPanel = VirtualPanel;
		this.pParamChangeListener = pParamChangeListener;
		this.ProdConfig = ProdConfig;
		this.CompID = CompID;
		this.pCmdManager = pCmdManager;
		EnableItem.addActionListener(this);
		FreezeItem.addActionListener(this);
		WindowMenu.add(EnableItem);
		WindowMenu.add(FreezeItem);
		WindowMenu.addPopupMenuListener(this);
	}

	public JPopupMenu getMenu()
	{
		return WindowMenu;
	}

	/**
	 * Shows the menu for window win (0: the selected window) at the mouse, over the panel.
	 */
	public void showWindowMenu(int win, String title)
	{
		// A win of 0 or less skips highlighting.
		if (win > 0)
			VirtualPanel.highlightWindow(win);
		WindowMenu.setLabel(title);
		// show places the menu relative to the invoker, so the pointer's screen position is first
		// converted to panel coordinates.
		Point p = MouseInfo.getPointerInfo().getLocation();
		SwingUtilities.convertPointFromScreen(p, VirtualPanel);
		WindowMenu.show(VirtualPanel, p.x, p.y);
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		int win = VirtualPanel.getSelectedWindow();
		EnableItem.setSelected(VirtualPanel.getWindowEnableState(win));
		// Freeze is ticked only for the exact value ON. A window with no cached properties gives
		// null and shows unticked.
		FreezeItem.setSelected("ON".equals(pCmdManager.getWindowValue(win, "WINPROP_FREEZE")));
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
	}

	public void popupMenuCanceled(PopupMenuEvent e)
	{
	}

	public void actionPerformed(ActionEvent e)
	{
		int win = VirtualPanel.getSelectedWindow();
		// A JCheckBoxMenuItem toggles before its listeners run, so isSelected is already the new
		// state.
		if (e.getSource() == EnableItem)
			pParamChangeListener.paramChanged(CompID, win, 803, Boolean.valueOf(EnableItem.isSelected()));
		else
			pParamChangeListener.paramChanged(CompID, win, 819, Boolean.valueOf(FreezeItem.isSelected()));
	}
}
