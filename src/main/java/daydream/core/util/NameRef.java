/*
 * Lets a method hand back a String through an argument it fills in.
 */
package daydream.core.util;

/**
 * A String out-parameter.
 */
public class NameRef {

    public String name;
}
