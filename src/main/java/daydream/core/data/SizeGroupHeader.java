package daydream.core.data;

class SizeGroupHeader extends GroupHeader {
    final SizeGrouper grouper;

    public SizeGroupHeader(SizeGrouper mg, Object bucket) {
        super(bucket);
        grouper = mg;
    }

    @Override
    protected void updateLabel(Object bucket) {
        Integer bIdx = (Integer) bucket;
        if (bIdx >= 0 && bIdx < SizeGrouper.SIZE_BOUNDS.length) {
            if (bIdx == 0) {
                label = String.format(grouper.belowLabel, grouper.formatSize(bIdx + 1));
            } else if (bIdx == SizeGrouper.SIZE_BOUNDS.length - 1) {
                label = String.format(grouper.aboveLabel, grouper.formatSize(bIdx));
            } else {
                String lowerBound = grouper.formatSize(bIdx);
                String upperBound = grouper.formatSize(bIdx + 1);
                label = String.format(grouper.betweenLabel, lowerBound, upperBound);
            }
        } else {
            label = "";
        }
    }
}
