/*
 * Callback that receives a float each time a value changes.
 */
package kr.co.torsafen.gifcook.widget;

public interface ValueCallback {
    void onValueChanged(float position);
}
