/*
 * Builds a borderless popup of numbered toggle buttons, one per window slot in the product
 * configuration, and turns a click into a window selection on the CommandSink. The caller places
 * and shows the popup with showPanel and marks the current window with selectWindow. A click hides
 * the popup before the window number is reported.
 */
package wallview;

import common.CommandSink;
import common.ProductConfig;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * The window selector popup: a button for each window; a click selects that window everywhere.
 */
class SelectedWindowPanel implements ActionListener
{
	ProductConfig		ProdConfig;
	CommandSink			pParamChangeListener;
	JWindow				Popup;
	JToggleButton[]		Buttons;

	SelectedWindowPanel(String path, ProductConfig ProdConfig, CommandSink pParamChangeListener)
	{
		this.ProdConfig = ProdConfig;
		this.pParamChangeListener = pParamChangeListener;
		Buttons = new JToggleButton[ProdConfig.windowCount];
		Popup = new JWindow();
		// Columns are capped at six and never drop to zero, since GridLayout rejects zero rows
		// with zero columns: twelve windows give two rows of six, and zero windows give one
		// column.
		Popup.getContentPane().setLayout(new GridLayout(0, Math.min(6, Math.max(1, Buttons.length))));
		for (int i = 0; i < Buttons.length; i++) {
			Buttons[i] = new JToggleButton(String.valueOf(i + 1));
			// Window numbers are 1-based, so button i stands for window i+1; slots the
			// configuration lacks stay disabled but keep their place in the grid.
			Buttons[i].setEnabled(ProdConfig.hasWindow(i + 1));
			Buttons[i].addActionListener(this);
			Popup.getContentPane().add(Buttons[i]);
		}
		Popup.pack();
	}

	public void showPanel(Component parent)
	{
		java.awt.Point p = parent.getLocationOnScreen();
		// Lines up the popup's bottom-right corner with the parent's; the parent must be showing
		// on screen for getLocationOnScreen to succeed.
		Popup.setLocation(p.x + parent.getWidth() - Popup.getWidth(), p.y + parent.getHeight() - Popup.getHeight());
		Popup.setVisible(true);
	}

	public void hidePanel()
	{
		Popup.setVisible(false);
	}

	/**
	 * Any win outside 1..length leaves every button unselected.
	 */
	public void selectWindow(int win)
	{
		for (int i = 0; i < Buttons.length; i++)
			Buttons[i].setSelected(i + 1 == win);
	}

	public void actionPerformed(ActionEvent e)
	{
		// The window number is read back from the button's label, so the label text must stay the
		// bare number.
		final int win = Integer.parseInt(((JToggleButton) e.getSource()).getText());
		hidePanel();
		pParamChangeListener.selectWindow(win);
	}
}
