/*
 * Delivers a stored Typeface when run: callback is cast to e0.e_2.a_2 and d is called on its y
 * field with the typeface unless y is null; a callback of another type makes the cast throw.
 */
package fonts;

import android.graphics.Typeface;

public final class TypefaceCallbackRunnable implements Runnable {
    public final a0.a_2 callback;
    public final Typeface typeface;

    public TypefaceCallbackRunnable(a0.a_2 callback, Typeface typeface) {
        this.callback = callback;
        this.typeface = typeface;
    }

    @Override
    public final void run() {
        a0.a_2 callback = this.callback;
        Typeface typeface = this.typeface;
        d0.g_2.e_2 fontCallback = ((e0.e_2.a_2) callback).y;
        if (fontCallback != null) {
            fontCallback.d(typeface);
        }
    }
}
