/*
 * Shows a frameless dialog that the user cannot cancel, and that waits until a location coordinate
 * is available and then closes itself. onFragmentReady takes the activity-scoped
 * CurrentLocationViewModel. onContextAvailable then observes its latest coordinate, so
 * onFragmentReady must run first, or reading the lateinit field throws. The back key is routed to
 * a callback that the caller supplies, and that callback decides whether the dialog closes. The
 * companion show() is the entry point, and it refuses to add a second dialog under the same tag.
 */
package app.daldezo.composingflow

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.journey.SharedDialogFragment
import app.location.Coordinate
import app.location2.CurrentLocationViewModel
import com.google.common.base.Optional
import com.pellerex.algoa.R

class WaitingForLocationDialogFragment : SharedDialogFragment() {
    /**
     * Set only by show(); when null, back presses are swallowed and the dialog stays open.
     */
    private var callback: WaitingForLocationCallback? = null

    private lateinit var locationViewModel: CurrentLocationViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.KoboldTheme_Dialog)
        // Blocks the dialog's own dismissal paths, so only the key listener below or an arriving
        // coordinate can close it.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView: View? = inflater.inflate(R.layout.fragment_wait_for_location_dialog, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The root view must be focusable and focused to receive key events at all.
        view.isFocusableInTouchMode = true
        view.requestFocus()
        view.setOnKeyListener(object : android.view.View.OnKeyListener {
            override fun onKey(v: android.view.View, keyCode: Int, event: android.view.KeyEvent): Boolean {
                return if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    // Acting only on the release means one back press invokes the callback once;
                    // the DOWN event is left unconsumed.
                    if (event.action == android.view.KeyEvent.ACTION_UP) {
                        if (callback?.onBackPressed() == true) {
                            dismiss()
                        }
                        // The back press is consumed whether or not the callback allowed
                        // dismissal.
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            }
        })
    }

    override fun onFragmentReady(activity: FragmentActivity, savedInstanceState: Bundle?) {
        // Scoped to the activity, so the same location state is shared with the activity and its
        // other fragments.
        locationViewModel = ViewModelProviders.of(activity).get(CurrentLocationViewModel::class.java)
    }

    override fun onContextAvailable(context: Context, lifecycleOwner: LifecycleOwner) {
        // LiveData delivers its current value to a new active observer, so a coordinate that
        // already exists dismisses the dialog immediately.
        locationViewModel.getLatestLatLong().observe(
                lifecycleOwner,
                Observer<Optional<Coordinate>> { optional ->
                    if (optional != null && optional.isPresent) {
                        dismiss()
                    }
                }
        )
    }

    interface WaitingForLocationCallback {
        fun onBackPressed(): Boolean
    }

    companion object {
        private val TAG = WaitingForLocationDialogFragment::class.java.simpleName
        /**
         * The tag that show() uses both to look for an existing dialog and to add a new one.
         */
        fun getTag(): String = WaitingForLocationDialogFragment.TAG

        @JvmStatic
        fun show(fragmentManager: FragmentManager, callback: WaitingForLocationCallback?) {
            // do nothing if a dialog with this tag is already present
            if (fragmentManager.findFragmentByTag(WaitingForLocationDialogFragment.getTag()) != null) {
                return
            }
            val fragment: WaitingForLocationDialogFragment = WaitingForLocationDialogFragment()
            fragment.callback = callback
            fragment.show(fragmentManager, WaitingForLocationDialogFragment.getTag())
        }
    }
}
