// Stand-in for the Instabug SDK (not served here): the view and presenter roles of its screens.
package com.instabug.library.core.ui;

public interface BaseContract {
    interface View<V> {
        /** What the view is drawn by (a fragment, dialog or activity). */
        V getViewContext();

        void finishActivity();
    }

    interface Presenter {
    }
}
