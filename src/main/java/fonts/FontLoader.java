/*
 * Loads a Typeface for a font request, giving back either the typeface or a nonzero status code.
 * loadFont checks a keyed cache first, then asks e_2.a for the provider's fonts, reduces the
 * provider status and per-font codes to one code, and only on code 0 builds the typeface and
 * caches it under the key. The static executor takes its threads from FontThreadFactory.
 */
package fonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import fonts.e_2;
import fonts.f_2;
import fonts.l_2;
import fonts.m_2;

public final class FontLoader {

    public static final q.g_2<String, Typeface> cache = new q.g_2<>(16);
    /**
     * With at most one thread and an unbounded queue, submitted tasks run one after another in
     * order.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 10000,
            TimeUnit.MILLISECONDS, new LinkedBlockingDeque<>(), new FontThreadFactory());

    static {
        executor.allowCoreThreadTimeOut(true);
    }

    public static final Object lock = new Object();
    public static final q.i_2<String, ArrayList<l0.a_2<FontResult>>> pendingRequests = new q.i_2<>();

    public static FontResult loadFont(String key, Context context, f_2 request, int fontStyle) {
        // A hit returns at once without checking fontStyle, so the key has to tell apart styles
        // that should load differently.
        Typeface typeface = cache.a(key);
        if (typeface != null) {
            return new FontResult(typeface);
        }
        l_2 providerFonts;
        try {
            providerFonts = e_2.a(context, request);
        } catch (PackageManager.NameNotFoundException e) {
            // A provider package that can't be found gives -1.
            return new FontResult(-1);
        }

        // Combine the provider status and the first non-zero per-font code into one result
        int resultCode = providerFonts.a;
        int result;
        switch (resultCode) {
            // Example: font codes 0, 2, -1 give 2, the first nonzero code; a negative first
            // nonzero code gives -3, and an empty or null font array gives 1.
            case 0:
                m_2[] fonts = providerFonts.b;
                if (fonts == null || fonts.length == 0) {
                    result = 1;
                    break;
                }
                result = 0;
                for (m_2 font : fonts) {
                    int resultCodeFromFont = font.e;
                    if (resultCodeFromFont != 0) {
                        if (resultCodeFromFont < 0) {
                            result = -3;
                        } else {
                            result = resultCodeFromFont;
                        }
                        break;
                    }
                }
                break;
            // Provider status 1 maps to -2 and any other status to -3.
            case 1:
                result = -2;
                break;
            default:
                result = -3;
                break;
        }

        if (result != 0) {
            return new FontResult(result);
        }

        Typeface typeface2 = e0.e_2.a.b(context,
                providerFonts.b, fontStyle);
        if (typeface2 != null) {
            cache.b(key, typeface2);
            return new FontResult(typeface2);
        }
        return new FontResult(-3);
    }

    public static final class FontResult {
        public final int status;
        public final Typeface typeface;

        public FontResult(int result) {
            typeface = null;
            status = result;
        }

        @SuppressLint("WrongConstant")
        public FontResult(Typeface typeface) {
            this.typeface = typeface;
            this.status = 0;
        }
    }
}
