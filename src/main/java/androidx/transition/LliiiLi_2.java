/*
 * Implementation chosen by the transition facade for API 29 and above, where View exposes these
 * operations as public methods, so each override is a direct call. Methods not overridden here are
 * inherited from u3007u3007Oou3007O88_2.
 */
package androidx.transition;

import android.graphics.Matrix;
import android.view.View;

public class LliiiLi_2 extends u3007u3007Oou3007O88_2 {
    @Override
    public void fk3uk3t0gktfq6(View view, int left, int top, int right, int bottom) {
        // Sets all four edges in one call instead of going through layout.
        view.setLeftTopRightBottom(left, top, right, bottom);
    }

    @Override
    public float fz5lte(View view) {
        return view.getTransitionAlpha();
    }

    @Override
    public void jows15avqjp(View view, Matrix matrix) {
        view.transformMatrixToLocal(matrix);
    }

    @Override
    public void o0OOO0(View view, Matrix matrix) {
        view.transformMatrixToGlobal(matrix);
    }

    @Override
    public void o88OO0(View view, int i) {
        view.setTransitionVisibility(i);
    }

    @Override
    public void pk3qxmennhwub(View view, float f) {
        view.setTransitionAlpha(f);
    }
}
