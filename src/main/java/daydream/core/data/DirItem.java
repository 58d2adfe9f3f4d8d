/*
 * Bare holder of one File; it has no methods of its own.
 */
package daydream.core.data;

import java.io.File;

/**
 * A directory entry, as NameLengthComparator orders them.
 */
class DirItem {
    File entry;
}
