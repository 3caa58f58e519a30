/*
 * Delivers a stored int code when run: callback is cast to e0.e_2.a_2 and c is called on its y
 * field with the code, unless y is null.
 */
package fonts;

public final class ErrorCallbackRunnable implements Runnable {
    public final a0.a_2 callback;
    public final int errorCode;

    public ErrorCallbackRunnable(a0.a_2 callback, int errorCode) {
        this.callback = callback;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        a0.a_2 callback = this.callback;
        int i = this.errorCode;
        d0.g_2.e_2 fontCallback = ((e0.e_2.a_2) callback).y;
        if (fontCallback != null) {
            fontCallback.c(i);
        }
    }
}
