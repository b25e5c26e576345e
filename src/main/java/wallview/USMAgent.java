/*
 * Shows one check box per area listed in AccessManager.areaNames in a two-column grid, and passes
 * each tick or untick to the AccessManager as setLocked with that area's index.
 */
package wallview;

import com.rgb.gmodules.AccessManager;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The "Administrator" tab: a lock box for each area the AccessManager knows.
 */
class USMAgent extends JPanel implements ActionListener
{
	static final long	serialVersionUID	= 1L;

	AccessManager		pAccessManager;
	JCheckBox[]			LockBoxes			= new JCheckBox[AccessManager.areaNames.length];

	USMAgent(AccessManager pAccessManager)
	{
		super(new GridLayout(0, 2));
		this.pAccessManager = pAccessManager;
		setBorder(BorderFactory.createTitledBorder(" Locked areas "));
		for (int i = 0; i < LockBoxes.length; i++) {
			LockBoxes[i] = new JCheckBox(AccessManager.areaNames[i]);
			// The index is stored as the component name so that actionPerformed can recover it
			// with parseInt; the name must stay numeric.
			LockBoxes[i].setName(String.valueOf(i));
			LockBoxes[i].addActionListener(this);
			add(LockBoxes[i]);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		JCheckBox box = (JCheckBox) e.getSource();
		pAccessManager.setLocked(Integer.parseInt(box.getName()), box.isSelected());
	}
}
