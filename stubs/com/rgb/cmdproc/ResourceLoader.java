/*
 * Stand-in replacement for the maker's com.rgb.cmdproc library, which cannot be had: finds the
 * images and files the frames use. Written from its callers in this project.
 */
package com.rgb.cmdproc;

import java.io.InputStream;
import java.net.URL;

/**
 * Looks a resource up in the resource jar it was given, when that jar can be read, and then on
 * the class path.
 */
public class ResourceLoader
{
	static String	JarUrl;

	public ResourceLoader(String jarUrl)
	{
		JarUrl = null;
		try {
			new URL(jarUrl).openStream().close();
			JarUrl = jarUrl;
		} catch (Exception e) {
			System.out.println("Resources from the class path: " + jarUrl + " cannot be read");
		}
	}

	public static URL getResource(String path, String name)
	{
		if (JarUrl != null) {
			try {
				URL u = new URL("jar:" + JarUrl + "!/" + path + name);
				u.openStream().close();
				return u;
			} catch (Exception e) {
				// not in the jar: try the class path
			}
		}
		return ResourceLoader.class.getClassLoader().getResource(path + name);
	}

	/**
	 * The resource's bytes; none when it cannot be found.
	 */
	public static byte[] load(String path, String name)
	{
		try {
			InputStream in = getResource(path, name).openStream();
			return CommandChannel.readAll(in);
		} catch (Exception e) {
			return new byte[0];
		}
	}
}
