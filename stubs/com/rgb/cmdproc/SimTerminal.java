/*
 * Stand-in replacement for the maker's com.rgb.cmdproc library, which cannot be had: the command
 * terminal. Written from its callers in this project.
 */
package com.rgb.cmdproc;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Shows all traffic of its command processor. A command line typed in the field is sent as it
 * is, and the reply shown.
 */
public class SimTerminal extends JFrame implements ActionListener
{
	static final long	serialVersionUID	= 1L;

	CmdProcessor		pCmdProc;
	JTextArea			LogArea				= new JTextArea(20, 60);
	JTextField			CmdField			= new JTextField();

	public SimTerminal(String path, String greeting, String title, CmdProcessor proc)
	{
		super(title);
		pCmdProc = proc;
		LogArea.setEditable(false);
		LogArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		LogArea.setText(greeting);
		CmdField.addActionListener(this);
		getContentPane().add(new JScrollPane(LogArea), BorderLayout.CENTER);
		getContentPane().add(CmdField, BorderLayout.SOUTH);
		pack();
	}

	public void show(String text)
	{
		LogArea.append(text);
		LogArea.setCaretPosition(LogArea.getDocument().getLength());
	}

	public void actionPerformed(ActionEvent e)
	{
		String line = CmdField.getText().trim();
		CmdField.setText("");
		if (line.length() > 0)
			pCmdProc.execute(line + "\n");
	}
}
