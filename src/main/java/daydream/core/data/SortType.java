/*
 * Each constant carries its direction and its range flag: isAscending is false for every DESC
 * constant, and supportsRange is false only for SizeASC and SizeDESC.
 */
package daydream.core.data;

/**
 * Sort order of a source. Every order but size can find an item's position by counting the rows
 * that sort before it.
 */
public enum SortType {
    NameASC(true, true),
    NameDESC(false, true),
    SizeASC(true, false),
    SizeDESC(false, false),
    AddedTimeASC(true, true),
    AddedTimeDESC(false, true),
    CreateTimeASC(true, true),
    CreateTimeDESC(false, true);

    private final boolean ascending;
    private final boolean range;

    SortType(boolean ascending, boolean range) {
        this.ascending = ascending;
        this.range = range;
    }

    public boolean isAscending() {
        return ascending;
    }

    public boolean supportsRange() {
        return range;
    }

    /**
     * The type with the given ordinal, or def when there is none.
     */
    public static SortType of(int key, SortType def) {
        // Looks up by ordinal, so reordering the constants changes what a stored key means: of(3,
        // d) gives SizeDESC, while of(8, d) or of(-1, d) gives d.
        SortType[] types = values();
        return key >= 0 && key < types.length ? types[key] : def;
    }
}
