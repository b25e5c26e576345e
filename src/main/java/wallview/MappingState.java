package wallview;

import java.awt.Dimension;
import java.awt.Point;

/**
* A simple class to keep per-channel data in one place.
*
*/
class MappingState
{
	public int[] priorities;
	public boolean[] enabled;
	public Point[] positions;
	public Dimension[] sizes;

	MappingState( int channels )
	{
		priorities = new int[ channels ];
		enabled = new boolean[ channels ];
		positions = new Point[ channels ];
		sizes = new Dimension[ channels ];
	}
}
