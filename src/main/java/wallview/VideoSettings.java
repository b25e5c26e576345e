package wallview;

import java.awt.Dimension;

/**
* This is just a storage class to keep data in one place.
*
*/
class VideoSettings
{
	public boolean enabled;
	public String name;
	public Dimension size;
	public int mode;
	public int channels;
	public int[][] table;
}
