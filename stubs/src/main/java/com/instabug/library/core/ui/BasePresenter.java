// Stand-in for the Instabug SDK (not served here): a presenter holding its view weakly, so a
// destroyed screen is not kept alive by it.
package com.instabug.library.core.ui;

import java.lang.ref.WeakReference;

public class BasePresenter<V extends BaseContract.View> {
    protected WeakReference<V> view;

    public BasePresenter(V view) {
        this.view = new WeakReference<>(view);
    }
}
