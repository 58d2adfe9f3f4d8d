/*
 * Package-private class that declares no fields, methods or constructors.
 */
package kr.co.torsafen.foto.scheduler;

class Marker {
}
