/*
 * Exercises the setup frame: remote desktop agent settings against a local agent, the extended
 * desktop manager, agent file download, administrator locks, aspect ratio kept across a restart,
 * and output type with video mapping. Clicks that open a modal dialog are queued with later, so
 * the test thread stays free to find the dialog with dialog() and press its button. Settings are
 * checked both in the frame and in the controller's storage and properties, and some tests reopen
 * the frame to prove a value was kept.
 */
package wallview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.Test;

import com.rgb.cmdproc.RdaHandler;

import standin.AgentStandIn;

public class SetupSettingsTest extends ForteCase
{
	static String message(JDialog d)
	{
		// String.valueOf also turns a null or non-text message into text.
		return String.valueOf(find(d.getContentPane(), JOptionPane.class).getMessage());
	}

	/**
	 * Runs the click on the event queue and answers the dialog it opens; answers its message.
	 */
	String clickAndAnswer(final javax.swing.AbstractButton b) throws Exception
	{
		later(new Runnable() {
			public void run()
			{
				b.doClick();
			}
		});
		// The message must be read before OK closes the dialog.
		JDialog d = dialog();
		String m = message(d);
		click(button(d, "OK"));
		return m;
	}

	@Test
	public void remoteDesktopAgents() throws Exception
	{
		// The agent listens on AGENT_PORT with its own password; the finally block closes it even
		// when an assertion fails, freeing the port for other tests.
		AgentStandIn agent = new AgentStandIn("secret", RdaHandler.AGENT_PORT);
		try {
			SystemSetupFrame sf = openForte("MediaWall 2000").SetupFrame;
			// 300 is above 255, so enabling is refused with a warning and the box stays unchecked.
			sf.RDAIPField.setText("300.1.1.1");
			assertTrue(clickAndAnswer(sf.RDAEnableChckBox).contains("not seem to be valid"));
			assertFalse(sf.RDAEnableChckBox.isSelected());
			sf.RDAIPField.setText("127.0.0.1");
			click(sf.RDAEnableChckBox);
			// With no password and encryption off, the connection test reports that encryption is
			// required.
			assertTrue(clickAndAnswer(sf.RDAConTestBtn).contains("requires encryption"));

			sf.RDAPswField.setText("secret");
			// Posting the action event commits the password as Enter would; without it the frame
			// keeps the old one.
			sf.RDAPswField.postActionEvent();
			click(sf.RDAPBEEnableChckBox);
			assertTrue(clickAndAnswer(sf.RDAConTestBtn).contains("Password appears to be correct"));
			// The status text is filled from the agent's query reply: its version line, then a
			// computer name.
			assertTrue(sf.RDAStatusArea.getText(), sf.RDAStatusArea.getText().matches("(?s)Remote Desktop Agent 1.0\nComputer name: .+"));
			sf.RDAPswField.setText("wrong");
			sf.RDAPswField.postActionEvent();
			assertTrue(clickAndAnswer(sf.RDAConTestBtn).contains("Password is invalid"));
			sf.RDAPswField.setText("");
			sf.RDAPswField.postActionEvent();
			// Clearing the password also turns encryption off, so the test fails again for want of
			// encryption.
			assertFalse(sf.RDAPBEEnableChckBox.isSelected());
			assertTrue(clickAndAnswer(sf.RDAConTestBtn).contains("requires encryption"));

			closeWindows();
			// Reopening proves the address and the enabled state were kept.
			sf = openForte("MediaWall 2000").SetupFrame;
			assertEquals("127.0.0.1", sf.RDAIPField.getText());
			assertTrue(sf.RDAEnableChckBox.isSelected());
		} finally {
			agent.close();
		}
	}

	@Test
	public void extendedDesktopLocksItsInputs() throws Exception
	{
		final SystemSetupFrame sf = openForte("MediaWall 2000").SetupFrame;
		later(new Runnable() {
			public void run()
			{
				sf.VDManagerButton.doClick();
			}
		});
		JDialog d = dialog();
		click(button(d, "Add"));
		click(button(d, "Add head"));
		// One desktop with one head is stored under key "1" as a VD1 entry, and while it exists
		// the agent fields are disabled.
		click(button(d, "OK"));
		settle();
		assertTrue(controller.storage.getProperty("1").contains("VD1=Desktop+1_1_10_0R1_"));
		assertFalse(sf.RDAIPField.isEnabled() || sf.RDAEnableChckBox.isEnabled());
	}

	@Test
	public void agentFilesDownload() throws Exception
	{
		final SystemSetupFrame sf = openForte("MediaWall 2000").SetupFrame;
		File dir = java.nio.file.Files.createTempDirectory("rda").toFile();
		later(new Runnable() {
			public void run()
			{
				sf.GetWindowsRDABtn.doClick();
			}
		});
		JFileChooser fc = find(dialog().getContentPane(), JFileChooser.class);
		fc.setSelectedFile(dir);
		// Choosing the temporary folder starts the download; the following dialog lists the files
		// written there.
		fc.approveSelection();
		JDialog d = dialog();
		assertTrue(message(d).contains("rda.exe\nrdacfg.txt"));
		click(button(d, "OK"));
		assertTrue(new File(dir, "rda.exe").exists());
		assertTrue(new File(dir, "rdacfg.txt").length() > 0);
	}

	@Test
	public void administratorLocksAreas() throws Exception
	{
		final SystemSetupFrame sf = openForte("MediaWall 2000").SetupFrame;
		USMAgent admin = find(sf.getContentPane(), USMAgent.class);
		click(button(admin, "Output timing"));
		// Locking "Output timing" disables every component of its panel; "Deinterlace" locks the
		// deinterlace controls.
		click(button(admin, "Deinterlace"));
		for (java.awt.Component c : sf.OutputTimingMainPanel.getComponents())
			assertFalse(c.isEnabled());
		edt(new Runnable() {
			public void run()
			{
				// A signal type change re-evaluates which controls are enabled, so the lock must
				// hold even then.
				sf.inpctr.onSignalTypeChanged("RGB");
			}
		});
		assertFalse(sf.FieldRvrChckBox.isEnabled() || sf.IntrlModeBox.isEnabled());
		// Clicking the lock again releases it; the same change then enables field reverse.
		click(button(admin, "Deinterlace"));
		edt(new Runnable() {
			public void run()
			{
				sf.inpctr.onSignalTypeChanged("RGB");
			}
		});
		assertTrue(sf.FieldRvrChckBox.isEnabled());
	}

	@Test
	public void aspectRatioKeptAcrossRestart() throws Exception
	{
		click(openForte("MediaWall 2000").SetupFrame.AR169RBtn);
		// Choosing 16:9 is stored at once under key "1" as VSAR=169.
		assertTrue(controller.storage.getProperty("1").contains("VSAR=169"));
		closeWindows();
		openForte("MediaWall 2000");
		action("nf_setup_btn");
		assertTrue(fmw.SetupFrame.AR169RBtn.isSelected());
		// The restored ratio reshapes the panel: a width of 640 expects a height of 360, within 2
		// pixels.
		assertEquals(fmw.VirtualPanel.getWidth() * 9 / 16, fmw.VirtualPanel.getHeight(), 2);
		// Restoring the ratio must not send a "wcpdata 1" line.
		assertFalse(received().contains("wcpdata 1 "));
	}

	@Test
	public void outputTypeAndVideoRouterOnModelTen() throws Exception
	{
		final SystemSetupFrame sf = openForte("QuadView HD").SetupFrame;
		click(sf.OutpfRGBRBtn);
		// The RGB choice sends the output type before the analog format.
		assertTrue(commands().startsWith("optype ANALOG\nopanalogfmt RGB"));
		assertEquals("ANALOG", controller.output.getProperty("OUTPROP_TYPE"));

		later(new Runnable() {
			public void run()
			{
				sf.VideoMapBtn.doClick();
			}
		});
		JDialog d = dialog();
		click(sf.pVideoMapper.connectorButtons[2]);
		click(shown("SVIDEO"));
		click(button(d, "OK"));
		Thread.sleep(1000);
		settle();
		// Mapping the third connector to S-Video is stored on the controller as "SVIDEO 1".
		assertEquals("SVIDEO 1", controller.system.getProperty("SYSTEM_VIDEO_MAP_3"));
		later(new Runnable() {
			public void run()
			{
				sf.VideoMapBtn.doClick();
			}
		});
		d = dialog();
		// Reopening the mapper reads the stored mapping back; Cancel then leaves it unchanged.
		assertEquals(new Point(2, 1), sf.pVideoMapper.mapping[3]);
		click(button(d, "Cancel"));
	}
}
