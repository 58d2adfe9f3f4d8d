/*
 * Two one-letter String constants, "E" and "W", shared through an interface.
 */
package daydream.core.constants;

public interface EastWest {
  String EAST = "E";
  String WEST = "W";
}
