/*
 * Declares a contract of void actions and boolean queries, including one that takes a menu
 * together with a callback, plus setters for a window callback and a window title.
 */
package androidx.appcompat.widget;

import android.view.Menu;
import android.view.Window;

public interface LliiiLi_2 {
    void Oo800(int value);

    boolean fk3uk3t0gktfq6();

    boolean fz5lte();

    boolean o0OOO0();

    void o88OO0();

    boolean pk3qxmennhwub();

    void pxbyn(Menu menu, androidx.appcompat.view.menu.u4e28u4e28llII_2.pxbyn_2 callback);

    void setWindowCallback(Window.Callback callback);

    void setWindowTitle(CharSequence title);

    boolean 丨I();

    void 丨丨llII();
}
