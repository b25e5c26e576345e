package wallview;

import java.util.Hashtable;

/**
 * The command id to name table that buildPropertyIds fills.
 */
class HashTableWrapper extends Hashtable<Integer, String>
{
	static final long serialVersionUID = 1L;

	public void add(int id, String name)
	{
		put(Integer.valueOf(id), name);
	}
}
