/*
 * A callback that receives a selected value as a string.
 */
package app.wheel.listener;

public interface ItemSelectListener {
    void onItemSelected(String value);
}
