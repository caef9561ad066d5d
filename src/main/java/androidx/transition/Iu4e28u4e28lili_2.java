/*
 * Static facade over per-API-level view operations: one implementation is picked at class load and
 * kept in pxbyn, and every static method forwards to it. The two Property objects give animation
 * code a get/set handle on a View. The alpha property routes through this class's own static
 * methods, while the clip-bounds property calls the static methods of
 * u3007OOOOO.Iu4e28u4e28lili_2.
 */
package androidx.transition;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.View;

public abstract class Iu4e28u4e28lili_2 {
    /**
     * Public, static and not final, so every forwarding method reads whatever instance is stored
     * here when it is called.
     */
    public static IiL_2 pxbyn;
    public static final Property fz5lte;
    public static final Property 丨I;

    static {
        int i = Build.VERSION.SDK_INT;
        // Picks the most specific implementation, for example API 30 gets LliiiLi_2, API 26 gets
        // u3007u3007Oou3007O88_2, and API 21 gets Ou3007oOOOoo_2.
        if (i >= 29) {
            pxbyn = new LliiiLi_2();
        } else if (i >= 23) {
            pxbyn = new u3007u3007Oou3007O88_2();
        } else {
            pxbyn = new Ou3007oOOOoo_2();
        }
        // The untyped get and set cast their arguments to View and Float and delegate to the typed
        // helpers, so passing any other type throws ClassCastException.
        fz5lte = new Property(Float.class, "translationAlpha") {
            public void fz5lte(View view, Float f) {
                Iu4e28u4e28lili_2.o0OOO0(view, f);
            }

            @Override
            public Object get(Object object) {
                return pxbyn((View) object);
            }

            public Float pxbyn(View view) {
                return Iu4e28u4e28lili_2.丨I(view);
            }

            @Override
            public void set(Object object, Object value) {
                fz5lte((View) object, (Float) value);
            }
        };
        // Same pattern as the alpha property, with Rect values.
        丨I = new Property(Rect.class, "clipBounds") {
            public void fz5lte(View view, Rect rect) {
                u3007OOOOO.Iu4e28u4e28lili_2.磮楀怭怾寀鍐磋筯來蔱(view, rect);
            }

            @Override
            public Object get(Object object) {
                return pxbyn((View) object);
            }

            public Rect pxbyn(View view) {
                return u3007OOOOO.Iu4e28u4e28lili_2.爽峥蔭宓臷(view);
            }

            @Override
            public void set(Object object, Object value) {
                fz5lte((View) object, (Rect) value);
            }
        };
    }

    public static u4e28u4e28LI_2 fk3uk3t0gktfq6(View view) {
        // Returns a new wrapper instance on every call, so nothing is cached per view.
        return new Lu4e281Lii1_2(view);
    }

    public static rnsj086j6ly4r_2 fz5lte(View view) {
        return new u7fdeu8374u585fu7541u6a6c_2(view);
    }

    public static void jows15avqjp(View view, int i) {
        pxbyn.o88OO0(view, i);
    }

    public static void o0OOO0(View view, float f) {
        pxbyn.pk3qxmennhwub(view, f);
    }

    public static void o88OO0(View view, int left, int top, int right, int bottom) {
        pxbyn.fk3uk3t0gktfq6(view, left, top, right, bottom);
    }

    public static void pk3qxmennhwub(View view) {
        pxbyn.丨I(view);
    }

    public static void pxbyn(View view) {
        pxbyn.pxbyn(view);
    }

    public static float 丨I(View view) {
        return pxbyn.fz5lte(view);
    }

    public static void 榙齔(View view, Matrix matrix) {
        pxbyn.jows15avqjp(view, matrix);
    }

    public static void 覫癦檸掄胾氙罬撩(View view, Matrix matrix) {
        pxbyn.o0OOO0(view, matrix);
    }
}
