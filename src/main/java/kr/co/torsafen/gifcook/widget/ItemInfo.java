package kr.co.torsafen.gifcook.widget;

/**
 * Per-page record; ItemInfoComparator orders these by their position field.
 */
class ItemInfo {

	Object item;
	int position;
	boolean scrolling;
	float offset;
	float widthFactor;
}
