/*
 * Holds the layout values for one node: the index that orders it among other infos, its owner,
 * size, offset, ratio, fraction, scale, shift and visibility. Only classes in this package can
 * create an info or change its index.
 */
package app.layout.model;

/**
 * Ordered by index alone, so two infos with the same index compare as equal whatever their sizes
 * are.
 */
public class NodeInfo extends Bar implements Comparable{
	private int index;
	private NodeOwner owner;
	private double width;
	private double height;
	private double depth;
	private double offset;
	private double ratio;
	private double fraction;
	/**
	 * Starts true, while every numeric field starts at zero until a setter runs.
	 */
	private boolean visible=true;
	private double scale;
	private double shift;
	NodeInfo(int index, NodeOwner owner)
	{
		this.index=index;
		this.owner=owner;
	}
	public int getIndex() {
		return index;
	}
	/**
	 * Changing the index changes where this info sorts, so a sorted collection holding it is out
	 * of order until it is rebuilt.
	 */
	void setIndex(int index)
	{
		this.index=index;
	}
	@Override
	public int compareTo(Object other) {
		// Casts without a check, so comparing with a non-NodeInfo throws ClassCastException;
		// comparing instead of subtracting avoids int overflow, e.g. index 2 against 5 gives -1.
		int otherIndex=((NodeInfo)other).index;
		if(index<otherIndex)
			return -1;
		else if(index==otherIndex)
			return 0;
		else 
			return 1;
	}
	public double getWidth() {
		return width;
	}
	public void setWidth(double width) {
		// Width, height and depth must not be negative, and fraction must lie in 0..1; values
		// outside these throw before the field changes.
		if(width<0)throw new IllegalArgumentException();
		this.width = width;
	}
	public double getHeight() {
		return height;
	}
	public void setHeight(double height) {
		if(height<0)throw new IllegalArgumentException();
		this.height = height;
	}
	public double getDepth() {
		return depth;
	}
	public void setDepth(double depth) {
		if(depth<0)throw new IllegalArgumentException();
		this.depth = depth;
	}
	public double getOffset() {
		return offset;
	}
	public void setOffset(double offset) {
		this.offset = offset;
	}
	public double getShift() {
		return shift;
	}
	public void setShift(double shift) {
		this.shift = shift;
	}
	public double getScale() {
		return scale;
	}
	public void setScale(double scale) {
		this.scale = scale;
	}
	public double getRatio() {
		return ratio;
	}
	public void setRatio(double ratio) {
		this.ratio = ratio;
	}
	public double getFraction() {
		return fraction;
	}
	public void setFraction(double fraction) {
		// Both ends are allowed: 0 and 1 pass, 1.5 throws.
		if(fraction<0||fraction>1)throw new IllegalArgumentException();
		this.fraction = fraction;
	}
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public static boolean enabled;
}
