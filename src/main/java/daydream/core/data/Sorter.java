/*
 * Keeps the grouping that a subclass's load builds. The subclass fills headers, and finish turns
 * their counts into cumulative bounds and gives each header its grid row. mapPosition and
 * findGroup then convert between item positions, grid rows and group indexes using only bounds and
 * the header start positions. finish must therefore run again after any change to headers or
 * offset.
 */
package daydream.core.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a sorted source into header groups and maps between item positions and the positions of
 * the grid, where each group's header row comes before its items. bounds[i] is one past the last
 * item of group i, mapping[i] the group of item i.
 */
public abstract class Sorter {
    protected int[] bounds;
    protected int[] mapping;
    protected int offset;
    protected List<GroupHeader> headers;
    protected long version;
    protected String[] projection;

    /**
     * Regroups the source when its version changed.
     */
    public abstract void load(AbstractMediaSource mediaSource);

    public void loadStrings(Context context) {
    }

    public void setContext(Context context) {
        loadStrings(context);
    }

    public void setProjection(String[] columns) {
        projection = columns;
    }

    public void setOffset(int off) {
        offset = off;
    }

    /**
     * Builds bounds from the headers' counts and gives each header its grid position: the items
     * and headers before it, plus offset.
     */
    protected void finish() {
        bounds = new int[headers.size()];
        int total = 0;
        int group = 0;
        for (GroupHeader header : headers) {
            // Each earlier group adds its items plus its own header row. With offset 0 and counts
            // 3 and 2, bounds is [3, 5] and the headers start at rows 0 and 4, so items 0-2 sit on
            // rows 1-3 and items 3-4 on rows 5-6.
            header.setStartPosition(offset + total + group);
            total += header.getCount();
            bounds[group++] = total;
        }
    }

    /**
     * The group that holds the item at position, or -1 past every group.
     */
    public int findGroup(int position) {
        // Linear scan over the ascending bounds; it returns -1 before finish has run.
        if (bounds != null) {
            for (int i = 0; i < bounds.length; i++) {
                if (position < bounds[i]) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 1: item position to grid position; 2: grid position to item position (a header row gives
     * its group's first item); 3: group to its first item; 4: item to its group; 5: item count.
     * Returns -1 before loading, for a negative position or an unknown type.
     */
    public int mapPosition(int type, int position) {
        if (bounds == null || position < 0) return -1;
        int count = bounds.length;
        switch (type) {
            case 1: {
                int group = findGroup(position);
                if (group < 0) {
                    // An item past the end maps to the last item's row: counts 3 and 2 give 0 + 5
                    // + 2 - 1 = 6.
                    return count > 0 ? offset + bounds[count - 1] + count - 1 : 0;
                }
                int first = group > 0 ? bounds[group - 1] : 0;
                // In that example, item 4 lies in group 1, whose first item is 3, so its row is 4
                // + 4 - 3 + 1 = 6.
                return headers.get(group).getStartPosition() + position - first + 1;
            }
            case 2: {
                // Scans from the last group for the last header at or above the row. Row 4 is a
                // header and gives item 3, row 9 is clamped to item 4, and a row before the first
                // header gives 0.
                for (int group = count - 1; group >= 0; group--) {
                    int start = headers.get(group).getStartPosition();
                    if (start <= position) {
                        int first = group > 0 ? bounds[group - 1] : 0;
                        int item = first + Math.max(position - start - 1, 0);
                        return Math.min(item, bounds[group] - 1);
                    }
                }
                return 0;
            }
            case 3:
                if (position == 0) return 0;
                // Group 1 gives bounds[0] = 3; a group index at or past the count gives the total
                // item count.
                return bounds[Math.min(position, count) - 1];
            case 4: {
                int group = findGroup(position);
                return group >= 0 ? group : (count > 0 ? count - 1 : 0);
            }
            case 5:
                return count > 0 ? bounds[count - 1] : 0;
            default:
                return -1;
        }
    }

    /**
     * The number of groups.
     */
    public int getCount() {
        return headers == null ? 0 : headers.size();
    }

    public String getLabel(int group) {
        return headers.get(group).getLabel();
    }

    /**
     * The item positions of one group.
     */
    public ArrayList getEntries(int group) {
        ArrayList<Integer> positions = new ArrayList<>();
        int first = group > 0 ? bounds[group - 1] : 0;
        for (int i = first; i < bounds[group]; i++) {
            positions.add(i);
        }
        return positions;
    }
}
