/*
 * Public final class that declares no members.
 */
package kr.co.torsafen.gifcook;

public final class Manifest {
}
