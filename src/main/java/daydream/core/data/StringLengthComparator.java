/*
 * Orders strings by length alone, shortest first, with null counting as length zero;
 * StorageDirManager sorts volume roots with it so that each root is checked only against later
 * entries.
 */
package daydream.core.data;

import java.util.Comparator;

class StringLengthComparator implements Comparator {
    final StorageDirManager owner;

    StringLengthComparator(StorageDirManager parent) {
        this.owner = parent;
    }

    public int compareLengths(String str1, String str2) {
        int len1 = str1 == null ? 0 : str1.length();
        int len2 = str2 == null ? 0 : str2.length();

        return len1 - len2;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareLengths((String) o1, (String) o2);
    }
}
