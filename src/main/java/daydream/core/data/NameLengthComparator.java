/*
 * Orders directory items by the length of their entry names, shorter first, and breaks ties
 * between equal lengths with String.compareTo, so "b" comes before "aa" and "ab" before "ac".
 */
package daydream.core.data;

import java.util.Comparator;

class NameLengthComparator implements Comparator {
    public int compareNames(DirItem item1, DirItem item2) {
        String name1 = item1.entry.getName();
        String name2 = item2.entry.getName();

        int len1 = name1.length();
        int len2 = name2.length();

        return len1 < len2 ? -1 : len1 > len2 ? 1 : name1.compareTo(name2);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareNames((DirItem) o1, (DirItem) o2);
    }
}
