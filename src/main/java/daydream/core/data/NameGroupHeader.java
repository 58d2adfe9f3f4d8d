/*
 * Group header keyed by a name's header character and labelled with the grouper's strings.
 */
package daydream.core.data;

/**
 * 名称分组的标题.
 */
class NameGroupHeader extends GroupHeader {

    final NameGrouper grouper;

    public NameGroupHeader(NameGrouper grouper, Object key) {
        super(key);
        this.grouper = grouper;
    }

    /**
     * 渲染标签
     */
    @Override
    protected void updateLabel(Object key) {
        String name = (String) key;
        if (name != null) {
            // The single-space key stands for names that begin with no letter or digit, and it
            // gets the special-character label instead of the format.
            if (" ".equals(name)) {
                label = grouper.spcharHeader;
            } else {
                label = String.format(grouper.headerFormat, name);
            }
        }
    }
}
