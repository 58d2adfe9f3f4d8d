/*
 * Sorts ItemInfo values through the raw Comparator interface: the Object overload casts both
 * arguments and uses the typed position difference.
 */
package kr.co.torsafen.gifcook.widget;

import java.util.Comparator;

/**
 * Orders ItemInfo entries by ascending position; other types throw ClassCastException.
 */
final class ItemInfoComparator implements Comparator {

	public int compare(ItemInfo a, ItemInfo b) {
		return a.position - b.position;
	}

	public int compare(Object obj, Object obj1) {
		return compare((ItemInfo) obj, (ItemInfo) obj1);
	}
}
