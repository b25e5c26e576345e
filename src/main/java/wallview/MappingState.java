package wallview;

import java.awt.Dimension;
import java.awt.Point;

/**
* A simple class to keep per-channel data in one place.
*
*/
class MappingState
{
	public int[] ids;
	public boolean[] flags;
	public Point[] positions;
	public Dimension[] sizes;

	MappingState( int channels )
	{
		ids = new int[ channels ];
		flags = new boolean[ channels ];
		positions = new Point[ channels ];
		sizes = new Dimension[ channels ];
	}
}
