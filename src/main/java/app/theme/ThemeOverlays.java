/*
 * Builds a theme-wrapped context from a view's materialThemeOverlay attribute, then reapplies any
 * theme set on the view itself so that theme wins over the overlay.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.midador.chorditor.R;

import j.c_2;

public final class ThemeOverlays {
    /**
     * Index 0 is the platform theme attribute and index 1 the app one; the platform value is used
     * when both are set.
     */
    public static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
    public static final int[] overlayAttrs = {R.attr.materialThemeOverlay};

    // materialThemeOverlay 속성이 지정되어 있으면 컨텍스트를 테마 래퍼로 감싼다.
    public static Context wrap(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = null;
        a = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        int themeOverlayId = a.getResourceId(0, 0);
        a.recycle();
        boolean wrapped = context instanceof c_2;
        // Wrapping is skipped when no overlay is set, or when the context is already a c_2 whose
        // field a equals this overlay id, so repeated calls don't stack identical wrappers.
        if (themeOverlayId != 0 && !(wrapped && ((c_2)context).a == themeOverlayId)) {
            c_2 contextThemeWrapper = new c_2(context, themeOverlayId);
            a = context.obtainStyledAttributes(attrs, themeAttrs);
            int androidThemeId = a.getResourceId(0, 0);
            int appThemeId = a.getResourceId(1, 0);
            a.recycle();
            int theme = androidThemeId != 0 ? androidThemeId : appThemeId;
            if (theme != 0) {
                // With force true, the view's own theme replaces overlay values for the same
                // attributes.
                contextThemeWrapper.getTheme().applyStyle(theme, true);
            }
            return contextThemeWrapper;
        } else {
            return context;
        }
    }
}
