package wallview;

import common.CommandManager;
import core.PropertyStore;

class SettingsStore extends PropertyStore
{
	public SettingsStore( CommandManager manager, int slot )
	{
		super( manager, slot );
	}

	/**
	 * Returns <code>null</code> or the stored string, which has the format
	 * 1_name or 0_name.
	 */
	public String getRdaEntry( int input, int type )
	{
		String key;
		// a type of 1 selects the "D" key, anything else the "R" key
		if( type == 1 )
			key = "D" + input;
		else
			key = "R" + input;
		return properties.getProperty( key );
	}

	/**
	 * Sets the value and saves. An empty name removes the entry instead.
	 */
	public void putRdaEntry( int input, int type, String name, boolean enabled )
	{
		String key;
		if( type == 1 )
			key = "D" + input;
		else
			key = "R" + input;

		if( name.equals( "" ) )
		{
			properties.remove( key );
			save();
			return;
		}

		String preval;
		if( enabled )
			preval = "1_" + name;
		else
			preval = "0_" + name;

		// set the key and save
		properties.setProperty( key, preval );
		save();
	}
}
