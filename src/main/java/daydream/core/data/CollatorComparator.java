package daydream.core.data;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class CollatorComparator implements Comparator {
    private final Collator collator = Collator.getInstance(Locale.getDefault());
    private final int direction;

    public CollatorComparator(boolean ascending) {
        // PRIMARY strength ignores case and accent differences.
        collator.setStrength(Collator.PRIMARY);
        direction = ascending ? 1 : -1;
    }

    /**
     * Two nulls compare equal; a null lhs gives -direction and a null rhs gives direction. Other
     * strings compare by collator, reversed when descending.
     */
    public int compareStrings(String lhs, String rhs) {
        return lhs == null ? rhs == null ? 0 : -1 * direction : rhs == null ? direction
                : direction * collator.compare(lhs, rhs);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareStrings((String) lhs, (String) rhs);
    }
}
