/*
 * A plain holder for one bucket's query results; every field is public and set by whoever fills
 * it.
 */
package daydream.core.data;

/**
 * One MediaStore bucket as MediaUris.queryBucket finds it: the path of a file in it, the bucket's
 * display name, the folder flags, and the list state to start from.
 */
public class BucketInfo {
    public String path;
    public String name;
    public int flags;
    public ListState state;
}
