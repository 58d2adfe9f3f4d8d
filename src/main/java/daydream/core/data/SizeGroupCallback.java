/*
 * Cursor callback that puts each row into a SIZE_BOUNDS bucket by the size in column 0. It adds a
 * new SizeGroupHeader to the grouper whenever the bucket changes and writes that header's index
 * into grouper.mapping. It keeps the last bucket, so rows in sorted order usually match without a
 * full scan.
 */
package daydream.core.data;

import android.database.Cursor;

import java.util.List;

/**
 * 跟踪当前对比桶的游标回调实现，并在找到匹配项时添加条目。
 */
class SizeGroupCallback implements GroupCallback {
    final int startBucket;
    final SizeGrouper grouper;
    private int currentStart;
    private int currentBucket;
    private SizeGroupHeader currentHeader;

    SizeGroupCallback(SizeGrouper grouper, int start) {
        this.grouper = grouper;
        startBucket = start;
        currentBucket = startBucket;
        currentHeader = null;
        currentStart = 0;
    }

    @Override
    public boolean onRow(List list, int position, Cursor cursor) {
        int matchBucket = -1;
        // A null size counts as 0 and so falls in bucket 0.
        long currentSize = cursor.isNull(0) ? 0 : cursor.getLong(0);
        if (grouper.ascending) {
            // 先检查当前桶是否仍然匹配
            if (currentBucket + 1 < SizeGrouper.SIZE_BOUNDS.length
                    && currentSize < SizeGrouper.SIZE_BOUNDS[currentBucket + 1]) {
                matchBucket = currentBucket;
            }
        } else {
            if (currentSize > SizeGrouper.SIZE_BOUNDS[currentBucket]) {
                matchBucket = currentBucket;
            }
        }
        if (matchBucket < 0) {
            // 超出范围 - 需要完整比较
            for (matchBucket = 0; matchBucket < SizeGrouper.SIZE_BOUNDS.length - 1
                    && currentSize >= SizeGrouper.SIZE_BOUNDS[matchBucket + 1]; matchBucket++) {
            }
        }
        if (currentBucket != matchBucket) currentHeader = null;
        if (currentHeader == null) {
            currentHeader = new SizeGroupHeader(grouper, matchBucket);
            currentStart = grouper.headers.size();
            grouper.headers.add(currentHeader);
        }
        currentHeader.addPosition(position);
        // Mapping holds the header's index in grouper.headers, not the bucket number.
        grouper.mapping[position] = currentStart;
        currentBucket = matchBucket;
        return true;
    }
}
