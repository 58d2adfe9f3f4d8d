/*
 * Interns path names as a tree of nodes, one per segment, under a hidden root. fromString walks
 * down from the root through getChild, which reuses a live child or makes a new one. All state,
 * including each node's bound object, is guarded by one class-wide lock; the lock is reentrant, so
 * nested calls such as toString into split do not block.
 */
package daydream.core.data;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hierarchical path that names a DataSource, such as "/local/video/&lt;bucketId&gt;" or
 * "/local/image/all-item/0". Paths are interned, so two lookups of one string give the same
 * object and can be compared by identity. A path holds its live object weakly.
 */
public final class ImageSource {
    /**
     * The root's own segment never appears in split or toString, since both stop before reaching
     * it.
     */
    private static final ImageSource ROOT = new ImageSource(null, "ROOT");

    private final ImageSource parent;
    private final String segment;
    private WeakReference<DataSource> object;
    private HashMap<String, WeakReference<ImageSource>> children;

    private ImageSource(ImageSource parent, String segment) {
        this.parent = parent;
        this.segment = segment;
    }

    public static ImageSource fromString(String s) {
        synchronized (ImageSource.class) {
            ImageSource current = ROOT;
            for (String segment : s.split("/")) {
                // Empty segments are skipped, so "/local//image/" gives the same node as
                // "local/image", and "" gives the root.
                if (segment.length() > 0) {
                    current = current.getChild(segment);
                }
            }
            return current;
        }
    }

    public ImageSource getChild(String segment) {
        synchronized (ImageSource.class) {
            if (children == null) {
                children = new HashMap<>();
            } else {
                // A child whose weak reference was cleared is made again and replaces the stale
                // entry, so identity holds only while some holder keeps the path reachable.
                WeakReference<ImageSource> ref = children.get(segment);
                ImageSource child = ref == null ? null : ref.get();
                if (child != null) {
                    return child;
                }
            }
            ImageSource child = new ImageSource(this, segment);
            children.put(segment, new WeakReference<>(child));
            return child;
        }
    }

    public ImageSource getChild(long id) {
        // For example, 42 becomes the segment "42".
        return getChild(String.valueOf(id));
    }

    /**
     * The last segment.
     */
    public String getName() {
        return segment;
    }

    /**
     * The last segment, which is the row id for an item path.
     */
    public String getId() {
        return segment;
    }

    public String[] split() {
        synchronized (ImageSource.class) {
            ArrayList<String> segments = new ArrayList<>();
            for (ImageSource p = this; p != ROOT && p != null; p = p.parent) {
                // Each segment is inserted at the front, so "/local/image/item" yields local,
                // image, item in that order.
                segments.add(0, p.segment);
            }
            return segments.toArray(new String[segments.size()]);
        }
    }

    /**
     * Binds the live object for this path; a path holds one object at a time.
     */
    public void setObject(DataSource item) {
        synchronized (ImageSource.class) {
            // Held weakly, so binding does not keep the object alive.
            object = new WeakReference<>(item);
        }
    }

    /**
     * Unbinds the live object, so the path no longer finds it.
     */
    public void release() {
        synchronized (ImageSource.class) {
            object = null;
        }
    }

    DataSource getObject() {
        synchronized (ImageSource.class) {
            // Null after release or once the object has been collected.
            return object == null ? null : object.get();
        }
    }

    @Override
    public String toString() {
        synchronized (ImageSource.class) {
            StringBuilder sb = new StringBuilder();
            for (String segment : split()) {
                sb.append('/').append(segment);
            }
            return sb.toString();
        }
    }
}
