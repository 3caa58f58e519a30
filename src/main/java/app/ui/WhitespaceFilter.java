/*
 * Input filter that rejects any inserted text containing whitespace.
 */
package app.ui;

import android.text.InputFilter;
import android.text.Spanned;

public final class WhitespaceFilter implements InputFilter {
    @Override // android.text.InputFilter
    public final CharSequence filter(CharSequence charSequence, int i, int i3, Spanned spanned, int i4, int i5) {
        // Scans source characters i up to i3. One whitespace character rejects the whole insertion
        // by returning an empty string; returning null keeps the text as typed.
        while (i < i3) {
            if (Character.isWhitespace(charSequence.charAt(i))) {
                return "";
            }
            i++;
        }
        return null;
    }
}
