/*
 * Callback that receives a new height, width and landscape flag.
 */
package app.ui;

public interface ValueListener {
    void onValueChanged(int height, int width, boolean landscape);
}
