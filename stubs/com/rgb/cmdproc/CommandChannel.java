/*
 * Stand-in replacement for the maker's com.rgb.cmdproc library, which cannot be had: the HTTP
 * channel to the video-wall controller. Written from its callers in this project.
 */
package com.rgb.cmdproc;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

/**
 * Posts command lines to the controller's form URL and answers its reply text, or null when
 * the channel is inactive or the controller does not answer.
 */
public class CommandChannel
{
	String	ServerUrl;
	int		ConnectTimeout	= 3000;
	int		ReadTimeout		= 7000;
	boolean	fActive			= true;

	public void setServerUrl(String url)
	{
		ServerUrl = url;
	}

	/**
	 * Times in milliseconds; a negative one keeps the current value.
	 */
	public void setTimeout(int connect, int read)
	{
		if (connect >= 0)
			ConnectTimeout = connect;
		if (read >= 0)
			ReadTimeout = read;
	}

	public void setActive(boolean active)
	{
		fActive = active;
	}

	protected synchronized String post(String body)
	{
		if (!fActive || ServerUrl == null)
			return null;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(ServerUrl).openConnection();
			con.setConnectTimeout(ConnectTimeout);
			con.setReadTimeout(ReadTimeout);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			OutputStream os = con.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			if (con.getResponseCode() != 200)
				return null;
			return new String(readAll(con.getInputStream()), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	/**
	 * The dotted address of a dotted IPv4 address or a host name that resolves, else null.
	 */
	public static String resolveAddress(String addr)
	{
		if (addr == null || addr.trim().length() == 0)
			return null;
		String a = addr.trim();
		if (a.matches("[0-9.]+")) {
			String[] parts = a.split("\\.", -1);
			if (parts.length != 4)
				return null;
			for (String p : parts)
				if (p.length() == 0 || p.length() > 3 || Integer.parseInt(p) > 255)
					return null;
		}
		try {
			return InetAddress.getByName(a).getHostAddress();
		} catch (Exception e) {
			return null;
		}
	}
}
