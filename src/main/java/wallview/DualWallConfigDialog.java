package wallview;

import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * Picks the dual wall's window line-up, the INPUT_BINDING_MAP of dualcfg.txt: 0 the first wall's
 * windows first, 1 the second wall's.
 */
class DualWallConfigDialog
{
	static final String[]	lineUps	= { "Wall A windows first", "Wall B windows first" };

	Properties				Settings;
	JComboBox				LineUpBox	= new JComboBox(lineUps);

	DualWallConfigDialog(Properties settings, String path)
	{
		Settings = settings;
	}

	public void setInputBinding(int binding)
	{
		LineUpBox.setSelectedIndex(binding >= 0 && binding < lineUps.length ? binding : 0);
	}

	public int getInputBinding()
	{
		return LineUpBox.getSelectedIndex();
	}

	/**
	 * 0 when OK is pressed.
	 */
	public int showDialog()
	{
		return JOptionPane.showConfirmDialog(null, LineUpBox, " Media Wall Duo Setup", JOptionPane.OK_CANCEL_OPTION);
	}
}
