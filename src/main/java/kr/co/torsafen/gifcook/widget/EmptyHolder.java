/*
 * Empty package-private class with no fields or methods.
 */
package kr.co.torsafen.gifcook.widget;

class EmptyHolder {
}
