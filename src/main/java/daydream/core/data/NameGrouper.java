/*
 * Groups a media source's items by the first letter or digit of their display names, and maps
 * positions between the item list and a grid with a header before each group. load() reads names
 * through NameGroupCallback and may sort them. It then opens a NameGroupHeader whenever the header
 * character changes, records each item's group in mapping, and calls finish(). mapPosition answers
 * position conversions from bounds and the headers' start positions.
 */
package daydream.core.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.text.Normalizer;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import kr.co.torsafen.gifcook.R;

/**
 * 按名称首字符将媒体对象分组的分组器
 */
public class NameGrouper extends Sorter {
    /**
     * Built once from both tables: its keys are the first column of CHOSUNG_TABLE and the second
     * column of JUNGSUNG_TABLE, the range toConjoiningJamo looks up.
     */
    private static SparseIntArray sCharMap;
    // 兼容字母区辅音与组合用初声字母对照
    private static final int[][] CHOSUNG_TABLE = {
            {0x3131, 0x1100}, {0x3132, 0x1101},
            {0x3134, 0x1102},
            {0x3137, 0x1103},
            {0x3138, 0x1104},
            {0x3139, 0x1105},
            {0x3141, 0x1106},
            {0x3142, 0x1107},
            {0x3143, 0x1108},
            {0x3145, 0x1109},
            {0x3146, 0x110A},
            {0x3147, 0x110B},
            {0x3148, 0x110C},
            {0x3149, 0x110D},
            {0x314A, 0x110E},
            {0x314B, 0x110F},
            {0x314C, 0x1110},
            {0x314D, 0x1111},
            {0x314E, 0x1112},
    };
    // 组合用中声元音 U+1161..U+1175 与兼容元音 U+314F..U+3163 对照
    private static final int[][] JUNGSUNG_TABLE = {
            {0x1161, 0x314F},
            {0x1162, 0x3150},
            {0x1163, 0x3151},
            {0x1164, 0x3152},
            {0x1165, 0x3153},
            {0x1166, 0x3154},
            {0x1167, 0x3155},
            {0x1168, 0x3156},
            {0x1169, 0x3157},
            {0x116A, 0x3158},
            {0x116B, 0x3159},
            {0x116C, 0x315A},
            {0x116D, 0x315B},
            {0x116E, 0x315C},
            {0x116F, 0x315D},
            {0x1170, 0x315E},
            {0x1171, 0x315F},
            {0x1172, 0x3160},
            {0x1173, 0x3161},
            {0x1174, 0x3162},
            {0x1175, 0x3163},
    };

    String spcharHeader = "";
    String headerFormat = "%s";
    private final boolean ascendingOrder;
    private String prefix;

    public NameGrouper(boolean asc) {
        ascendingOrder = asc;
    }

    static {
        initTables();
    }

    /**
     * 从名字中去掉前缀
     */
    String stripPrefix(String name) {
        int idx;
        String processed = name;
        if (prefix != null) {
            idx = processed.lastIndexOf(prefix);
            // A cut is made only when the last match lies before the final character, so a name
            // that ends in the prefix stays whole; with prefix "/" the name "a/b.gif" becomes
            // "b.gif".
            if (idx >= 0 && idx <= processed.length() - 2) {
                processed = processed.substring(idx + 1);
            }
        }
        return processed;
    }

    /**
     * 取出名字首字符作为分组标题字符
     */
    private String headerChar(String name) {
        String c;
        if (TextUtils.isEmpty(name)) {
            c = " ";
        } else {
            // Upper-casing and NFD decomposition make accented letters group under their base
            // letter: "é" becomes "E" plus a combining mark, and code point 0 is "E".
            String header = Normalizer.normalize(name.substring(0, 1).toUpperCase(), Normalizer.Form.NFD);
            int unicode = toConjoiningJamo(header.codePointAt(0));
            // Empty names and names starting with anything else share the single-space key.
            if (Character.isLetterOrDigit(unicode)) c = new String(new int[]{unicode}, 0, 1);
            else c = " ";
        }
        return c;
    }

    private static void initTables() {
        if (sCharMap == null) {
            sCharMap = new SparseIntArray(CHOSUNG_TABLE.length + JUNGSUNG_TABLE.length);
            for (int[] pair : CHOSUNG_TABLE) {
                sCharMap.put(pair[0], pair[1]);
            }
            for (int[] pair : JUNGSUNG_TABLE) {
                // Vowel pairs are stored reversed because their table lists the conjoining code
                // point first.
                sCharMap.put(pair[1], pair[0]);
            }
        }
    }

    /**
     * 将兼容字母区的韩文字母转换为组合用字母码点
     */
    private int toConjoiningJamo(int unicode) {
        int decomposed = 0x00;
        // 仅处理兼容字母区 U+3131..U+318E
        if (!(0x3131 <= unicode && unicode <= 0x318E)) {
            return unicode;
        }
        if (sCharMap != null) {
            decomposed = sCharMap.get(unicode, 0);
        }
        return (decomposed != 0) ? decomposed : unicode;
    }

    private int itemToGridPosition(int normIdx) {
        int index = 0;
        int group = -1;
        // Treats bounds[i] as the exclusive end item index of group i and takes the first group
        // that holds normIdx.
        for (int i = 0, len = bounds.length; i < len; i++) {
            if (bounds[i] > normIdx) {
                group = i;
                break;
            }
        }
        if (group < 0) {
            // 超出所有分组，指向最后位置
            index = (mapping.length > 1) ? mapping.length - 1 : 0;
        } else {
            // 计算该组在整体中的起始位置（含偏移）
            int start = (group > 0) ? offset + bounds[group - 1] : offset;
            index = headers.get(group).getStartPosition();
            if (start <= normIdx) {
                int gap = normIdx - start;
                int grpSz = headers.get(group).getCount();
                // Example with offset 0, bounds {3,5} and group 1's header at grid 4: item 3 gives
                // start 3, gap 0 and grid 5, one past the header; a gap at or beyond the group
                // size clamps to the group's last row.
                index = (gap < grpSz) ? index + gap + 1 : index + grpSz;
            }
        }
        return index;
    }

    private int gridToItemPosition(int normIdx) {
        int groupIdx = findGroup(normIdx);

        int groupOffset;

        // findGroup comes from the base class, and a negative or out-of-range group maps to item
        // 0.
        if (groupIdx < 0 || groupIdx >= bounds.length) {
            return 0;
        }

        groupOffset = headers.get(groupIdx).getStartPosition() - 1;
        groupOffset = (groupOffset >= 0) ? groupOffset : 0;

        // 相对于组起始的位置
        groupOffset = normIdx - groupOffset;

        if (groupOffset < 0) return normIdx;

        if (groupIdx == 0) {
            return groupOffset + offset;
        }

        groupOffset = groupOffset + bounds[groupIdx - 1] + offset;
        return groupOffset;
    }

    /**
     * 映射位置信息
     */
    @Override
    public int mapPosition(int type, int position) {
        // Before a load fills bounds, every query yields -1, and so does a negative position.
        if (bounds == null || position < 0) return -1;
        int mapped = 0;
        switch (type) {
            case 1:
                mapped = itemToGridPosition(position);
                break;
            case 2:
                mapped = gridToItemPosition(position);
                break;
            // Type 3 gives the first item index of a group, clamping groups past the end to the
            // total: with bounds {3,5}, group 1 gives 3 and group 9 gives 5. Type 4 gives the
            // group holding an item, or the last group when none does, so item 4 is in group 1.
            // Type 5 gives the total count.
            case 3:
                if (position == 0) {
                    mapped = 0;
                } else {
                    position = position >= bounds.length ? bounds.length : position;
                    mapped = bounds[position - 1];
                }
                break;
            case 4:
                int gCount = bounds.length;
                mapped = (gCount > 0) ? gCount - 1 : 0;
                for (int i = 0; i < gCount; i++) {
                    if (position < bounds[i]) {
                        mapped = i;
                        break;
                    }
                }
                break;
            case 5:
                int count = bounds.length;
                mapped = (count > 0) ? bounds[count - 1] : 0;
                break;
            default:
                mapped = -1;
                break;
        }
        return mapped;
    }

    @Override
    public void loadStrings(Context context) {
        if (context != null) {
            spcharHeader = context.getString(R.string.name_sort_header_spchar);
            headerFormat = context.getString(R.string.name_sort_header_format);
        }
    }

    /**
     * 按名称首字符对媒体分组
     */
    @Override
    public void load(AbstractMediaSource mediaSource) {
        // Rebuilds only when the source version differs; an empty source still resets headers but
        // leaves mapping as it was.
        if (mediaSource.getVersion() != version) {
            List<String> names;
            int total = mediaSource.getCount();
            version = mediaSource.getVersion();
            headers = new LinkedList<>();
            if (total > 0) {
                if (projection == null) {
                    projection = new String[1];
                    if (mediaSource.getMediaType() == 2) {
                        projection[0] = "_display_name";
                    } else {
                        projection[0] = "_display_name";
                    }
                }

                names = mediaSource.queryRange(0, total, projection, new NameGroupCallback(this));
                if (prefix != null) {
                    // Without a prefix the query's row order is kept, so names with equal header
                    // characters that are not adjacent form separate groups.
                    Collections.sort(names, new CollatorComparator(ascendingOrder));
                }
                total = names.size();
                Iterator<String> it = names.iterator();
                if (it.hasNext()) {
                    mapping = new int[total];
                    // The first name opens group 0 at item 0, and each later name either joins the
                    // current header or opens the next group. For "apple", "Avocado" and "bee"
                    // this gives groups A and B with mapping {0,0,1}.
                    String previous = headerChar(it.next());
                    int group = 0;
                    int index = 0;

                    NameGroupHeader header = new NameGroupHeader(this, previous);
                    header.addPosition(0);
                    mapping[0] = 0;
                    headers.add(header);
                    while (it.hasNext()) {
                        String name = headerChar(it.next());
                        if (!previous.equals(name)) {
                            header = new NameGroupHeader(this, name);
                            headers.add(header);
                            previous = name;
                            group++;
                        }
                        header.addPosition(++index);
                        mapping[index] = group;
                    }
                    // Runs only when at least one name was read.
                    this.finish();
                }
            }
        }
    }

    /**
     * Takes effect only at the next load that sees a new source version, because a matching
     * version skips regrouping.
     */
    public void setPrefix(String v) {
        prefix = v;
    }

    /**
     * The offset is added to item positions in both grid conversions.
     */
    @Override
    public void setOffset(int off) {
        offset = off;
    }
}
