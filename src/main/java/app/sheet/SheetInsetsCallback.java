/*
 * Walks the animations passed to a and takes the first whose type bits include 8. It sets the
 * view's translationY by that animation's fraction, running from translationOffset at 0 to zero at
 * 1. The insets are always returned unchanged.
 */
package app.sheet;

import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.Iterator;
import java.util.List;

import m0.t0_2;
import m0.u0_2;

public final class SheetInsetsCallback extends t0_2.b_2 {
    public final View view;
    public final int[] location = new int[2];
    public int insetOffset;
    /**
     * Starting translation for the slide: fraction 0 maps to this value and fraction 1 maps to
     * zero.
     */
    public int translationOffset;

    public SheetInsetsCallback(View view) {
        this.view = view;
    }

    @Override
    public final u0_2 a(u0_2 insets, List<t0_2> runningAnimations) {
        Iterator iterator = runningAnimations.iterator();
        while(true){
            if(!iterator.hasNext()){
                return insets;
            }
            t0_2 runningAnimation = (t0_2)iterator.next();
            // IME 애니메이션만 처리한다.
            if ((runningAnimation.a.c() & 8) == 0) {
                continue;
            }
            float value = runningAnimation.a.b();
            int from = translationOffset;
            LinearInterpolator interpolator = y4.a_2.a;
            // Example: translationOffset 200 and fraction 0.25 give round(0.25 * -200) + 200 =
            // 150, and fraction 1 gives 0.
            float translationY = (float)Math.round(value * (float)(0 - from)) + (float)from;
            view.setTranslationY(translationY);
            // Only the first matching animation is applied; any later ones in the list are
            // ignored.
            break;
        }
        return insets;
    }

}
