package core;

import common.CommandManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * Properties kept in the controller's stored-settings slot (wcpdata). They are read when the
 * store is made and written back whole on each save, as key=value pairs joined by '&', each
 * part URL-encoded.
 */
public class PropertyStore
{
	protected Properties	properties	= new Properties();
	CommandManager			pCmdManager;
	int						Slot;

	public PropertyStore(CommandManager manager, int slot)
	{
		pCmdManager = manager;
		Slot = slot;
		String data = manager.sendTargetedCommand(446, slot, "");
		if (data == null)
			return;
		try {
			for (String pair : data.trim().split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					properties.setProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always there
		}
	}

	public void save()
	{
		String data = "";
		try {
			for (String key : properties.stringPropertyNames())
				data = data + "&" + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(properties.getProperty(key), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always there
		}
		pCmdManager.sendTargetedCommand(446, Slot, data.length() == 0 ? "&" : data.substring(1));
	}

	/**
	 * Answers "" for a missing key.
	 */
	public String get(String key)
	{
		return properties.getProperty(key, "");
	}

	public void put(String key, String value)
	{
		properties.setProperty(key, value);
		save();
	}

	public void remove(String key)
	{
		properties.remove(key);
		save();
	}
}
