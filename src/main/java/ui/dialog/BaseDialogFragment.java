/*
 * Base for presenter-backed dialog fragments. onCreateView removes the dialog title bar, inflates
 * the subclass layout into rootView and passes it to initViews. After that, findViewById looks up
 * children through the stored root. The other lifecycle callbacks log a debug line and then defer
 * to the platform.
 */
package ui.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;

import com.instabug.library.core.ui.BaseContract;
import com.instabug.library.util.InstabugSDKLogger;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@SuppressFBWarnings("UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD")
public abstract class BaseDialogFragment<P extends BaseContract.Presenter> extends DialogFragment implements BaseContract.View<DialogFragment> {

    /**
     * Never assigned in this class, so it stays null unless a subclass sets it.
     */
    public P presenter;
    /**
     * Null until onCreateView runs, so findViewById throws NullPointerException if called before
     * then.
     */
    public View rootView;

    /**
     * @return the int value of the layout id used inside onCreateView.
     */
    @LayoutRes
    public abstract int getLayout();

    /**
     * call .findViewById on the root view
     *
     * @param viewResourceId id of the view to look up
     */
    public <T extends View> T findViewById(@IdRes int viewResourceId) {
        return rootView.findViewById(viewResourceId);
    }

    @Override
    public void finishActivity() {
        // getActivity() returns null once the fragment is detached, so call this only while
        // attached.
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        InstabugSDKLogger.d(this, "onCreate called");
        super.onCreate(savedInstanceState);
    }

    @CallSuper
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is embedded rather than shown as a dialog. The
        // title feature must be requested before DialogFragment gives the window its content,
        // which happens after onCreateView returns.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        InstabugSDKLogger.d(this, "onCreateView called");

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayout(), container, false);
        initViews(rootView, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        InstabugSDKLogger.d(this, "onDestroyView called");
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        InstabugSDKLogger.d(this, "onStart called");
        super.onStart();
    }

    @Override
    public void onStop() {
        InstabugSDKLogger.d(this, "onStop called");
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        InstabugSDKLogger.d(this, "onViewCreated called");
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Called from onCreateView with the freshly inflated root, before it is returned.
     * savedInstanceState is null on first creation.
     */
    public abstract void initViews(View view, Bundle savedInstanceState);

    @Override
    public DialogFragment getViewContext() {
        return this;
    }
}
