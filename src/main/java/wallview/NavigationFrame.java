package wallview;

import com.rgb.cmdproc.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The control screen: the model's image over the buttons that open the setup, input, window and
 * terminal frames, minimize and close.
 */
class NavigationFrame extends JFrame
{
	static final long		serialVersionUID	= 1L;

	static final String[][]	buttons				= { { "Setup", "nf_setup_btn" }, { "Input", "nf_input_btn" },
			{ "Window", "nf_win_btn" }, { "Terminal", "nf_termnl_btn" }, { "Minimize", "nav_minbtn" },
			{ "Close", "nav_closebtn" } };

	NavigationFrame(String path, String image, ActionListener listener)
	{
		JPanel bar = new JPanel(new GridLayout(1, buttons.length, 2, 2));
		for (String[] b : buttons) {
			JButton btn = new JButton(b[0]);
			btn.setActionCommand(b[1]);
			btn.setFocusable(false);
			btn.addActionListener(listener);
			bar.add(btn);
		}
		getContentPane().add(new JLabel(new ImageIcon(ResourceLoader.getResource(path, image))), BorderLayout.CENTER);
		getContentPane().add(bar, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Sizes the frame and places it below the property frames, which layoutFrames puts at the
	 * top left.
	 */
	@Override
	public void pack()
	{
		super.pack();
		setLocation(5, java.awt.Toolkit.getDefaultToolkit().getScreenSize().height - getHeight() - 40);
	}
}
