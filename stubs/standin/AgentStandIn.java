/*
 * Stand-in for the remote desktop agent, which runs on the computers behind the wall's inputs:
 * a small TCP server. Start: AgentStandIn PASSWORD [PORT]; an empty password turns encryption
 * off. It listens on 127.0.0.1 at RdaHandler.AGENT_PORT unless a port is given.
 */
package standin;

import com.rgb.cmdproc.RdaHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Answers QUERY with its RDA_* properties and a command with OK, or with Error when it cannot
 * decrypt it or it comes unencrypted while a password is set.
 */
public class AgentStandIn implements Runnable
{
	ServerSocket	Server;
	String			Password;

	public AgentStandIn(String password, int port) throws java.io.IOException
	{
		Password = password;
		Server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.start();
	}

	public void close() throws java.io.IOException
	{
		Server.close();
	}

	public void run()
	{
		while (!Server.isClosed()) {
			try {
				Socket s = Server.accept();
				String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
				System.out.println("agent: " + line);
				OutputStream os = s.getOutputStream();
				os.write(answer(line == null ? "" : line).getBytes("UTF-8"));
				s.close();
			} catch (Exception e) {
				// closed
			}
		}
	}

	String answer(String line)
	{
		if (line.equals("QUERY"))
			return "RDA_VERSION=Remote Desktop Agent 1.0\nRDA_CONNECTION_ACCEPTED=YES\nRDA_COMPUTER_NAME=" + hostName()
					+ "\nRDA_PBE=" + (Password.length() > 0 ? "ON" : "OFF") + "\n";
		if (line.startsWith("CMD PBE ") && Password.length() > 0) {
			try {
				return "OK " + new String(RdaHandler.cipher(Cipher.DECRYPT_MODE, Password.toCharArray()).doFinal(
						Base64.getDecoder().decode(line.substring(8).trim())), "UTF-8") + "\n";
			} catch (Exception e) {
				return "Error: the command cannot be decrypted\n";
			}
		}
		if (line.startsWith("CMD PLAIN ") && Password.length() == 0)
			return "OK " + line.substring(10) + "\n";
		return "Error: refused\n";
	}

	static String hostName()
	{
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "localhost";
		}
	}

	public static void main(String[] args) throws Exception
	{
		new AgentStandIn(args.length > 0 ? args[0] : "", args.length > 1 ? Integer.parseInt(args[1]) : RdaHandler.AGENT_PORT);
		System.out.println("Remote desktop agent stand-in listening");
		Thread.currentThread().join();
	}
}
