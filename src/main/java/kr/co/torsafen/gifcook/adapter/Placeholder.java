/*
 * Declares a package-private class with no fields or methods.
 */
package kr.co.torsafen.gifcook.adapter;

class Placeholder {
}
