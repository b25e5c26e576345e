/*
 * Holds an index with a horizontal and vertical scale and offset as public fields, which the
 * constructor fills and callers may overwrite.
 */
package wallview;

/**
 *
 * View transform data. 
 * 
 */
class ViewTransform {

	public int index;
	public double scaleX;
	public double scaleY;
	public double offsetX;
	public double offsetY;

	public ViewTransform(int index, double scaleX, double scaleY, double offsetX, double offsetY ) {
		this.index = index;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.offsetX = offsetX; 
		this.offsetY = offsetY; 
	}

}
