/*
 * Pushes each animated float from a ValueAnimator into the g.j field of the drawable held in the
 * behavior's field i, then invalidates that drawable only when the stored value actually changed.
 */
package app.sheet;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import w5.f_2;

/**
 * 시트 애니메이션 값을 배경 드로어블의 보간 값에 반영한다.
 */
public final class SheetAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final BottomSheetBehavior behavior;

    public SheetAnimationListener(BottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator anim) {
            // The animator must produce Float values, because any other type fails this cast.
            float value = (Float)anim.getAnimatedValue();
            // If the behavior holds no drawable in i, the frame is dropped.
            if (behavior.i != null) {
                f_2.b_2 s = behavior.i.g;
                // Comparing first means frames that repeat the same value cause no redraw; k is
                // set to true before invalidateSelf.
                if (s.j != value) {
                    s.j = value;
                    behavior.i.k = true;
                    behavior.i.invalidateSelf();
                }
            }
    }
}
