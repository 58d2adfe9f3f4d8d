/*
 * Holds a shared media constant: the default child set id.
 */
package daydream.core.common;

public class MediaConstants {

    /**
     * Id of the child set a list screen opens with when no other is chosen.
     */
    public static final long DEFAULT_SET_ID = 0;
}
