/*
 * Empty marker interface that declares no methods, so implementing it adds no behavior.
 */
package kr.co.torsafen.gifcook.widget;

interface PageMarker {
}
