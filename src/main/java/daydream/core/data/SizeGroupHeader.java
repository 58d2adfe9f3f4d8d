/*
 * Header for one size bucket, labelled with the grouper's below, between and above strings.
 */
package daydream.core.data;

class SizeGroupHeader extends GroupHeader {
    final SizeGrouper grouper;

    public SizeGroupHeader(SizeGrouper grouper, Object bucket) {
        super(bucket);
        this.grouper = grouper;
    }

    @Override
    protected void updateLabel(Object key) {
        Integer bucket = (Integer) key;
        if (bucket >= 0 && bucket < SizeGrouper.SIZE_BOUNDS.length) {
            // Bucket 0 is labelled below 500KB and the last bucket above 4GB; others sit between
            // two bounds, so bucket 2 reads between 1MB and 5MB. Keys out of range get an empty
            // label.
            if (bucket == 0) {
                label = String.format(grouper.belowLabel, grouper.formatSize(bucket + 1));
            } else if (bucket == SizeGrouper.SIZE_BOUNDS.length - 1) {
                label = String.format(grouper.aboveLabel, grouper.formatSize(bucket));
            } else {
                String lowerBound = grouper.formatSize(bucket);
                String upperBound = grouper.formatSize(bucket + 1);
                label = String.format(grouper.betweenLabel, lowerBound, upperBound);
            }
        } else {
            label = "";
        }
    }
}
