/*
 * Stand-in replacement for the maker's com.rgb.cmdproc library, which cannot be had: the link to
 * the remote desktop agents. Written from its callers in this project.
 */
package com.rgb.cmdproc;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Talks to a remote desktop agent over TCP at AGENT_PORT, one request a connection: "QUERY"
 * answers the agent's RDA_* properties; "CMD PLAIN text" or "CMD PBE base64" sends a command,
 * the second encrypted with the password.
 */
public class RdaHandler
{
	public static final int			AGENT_PORT	= 5902;
	static final byte[]				SALT		= { 0x52, 0x44, 0x41, 0x2d, 0x50, 0x42, 0x45, 0x31 };

	Hashtable<String, String>		Agents		= new Hashtable<String, String>();
	char[]							Password;
	boolean							fEncryption;

	/**
	 * The agent for input and type (0 RGB, 1 DVI).
	 */
	public void setAgent(int input, int type, String ip)
	{
		Agents.put(input + "_" + type, ip);
	}

	public void removeAgent(int input, int type)
	{
		Agents.remove(input + "_" + type);
	}

	public void setPassword(char[] password)
	{
		Password = password.clone();
	}

	public void clearPassword()
	{
		Password = null;
	}

	public boolean hasPassword()
	{
		return Password != null && Password.length > 0;
	}

	public void setEncryption(boolean enabled)
	{
		fEncryption = enabled;
	}

	public boolean isEncryptionEnabled()
	{
		return fEncryption;
	}

	public Properties queryAgent(String ip) throws Exception
	{
		Properties p = new Properties();
		p.load(new StringReader(request(ip, "QUERY")));
		return p;
	}

	public String sendAgentCommand(String ip, String command, boolean encrypt) throws Exception
	{
		if (encrypt && hasPassword())
			return request(ip, "CMD PBE " + Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, Password).doFinal(command.getBytes("UTF-8"))));
		return request(ip, "CMD PLAIN " + command);
	}

	/**
	 * The JDK's password-based cipher; the agent makes the same one from its password.
	 */
	public static Cipher cipher(int mode, char[] password) throws Exception
	{
		Cipher c = Cipher.getInstance("PBEWithMD5AndDES");
		c.init(mode, SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(password)),
				new PBEParameterSpec(SALT, 1000));
		return c;
	}

	static String request(String ip, String line) throws Exception
	{
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(ip, AGENT_PORT), 3000);
			s.setSoTimeout(5000);
			OutputStream os = s.getOutputStream();
			os.write((line + "\n").getBytes("UTF-8"));
			os.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String reply = "";
			for (String l; (l = in.readLine()) != null;)
				reply += l + "\n";
			return reply;
		} finally {
			s.close();
		}
	}
}
