/*
 * Debug screen with four buttons that exercise the OkSpin SDK and OkSpinManager. onViewCreated
 * reads the interactive and GSpace placement ids from string resources into lateinit fields, then
 * wires each button. The first two buttons check OkSpin.isInit() and then the placement's
 * readiness, in that order; at the first failed check they show a short toast and return, and only
 * when both pass do they open the placement. The last two buttons hand the click straight to
 * OkSpinManager, and no state is kept beyond the two ids.
 */
package app.adtest

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import app.ads2.OkSpinManager

import com.cyc.walker.R
import com.spin.ok.gp.OkSpin

import kaye.anz.bi.qd.fe.BaseFragment

class AdTestFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated before any click listener exists, so the listeners can read it;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var interactiveId: String
    private lateinit var gSpaceId: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout comes from the step.counter.smart.walk.android R class, while the view ids
        // looked up below come from com.cyc.walker.R.
        return inflater.inflate(step.counter.smart.walk.android.R.layout.ad_test_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        interactiveId = requireContext().getString(step.counter.smart.walk.android.R.string.ok_spin_interactive_id)
        gSpaceId = requireContext().getString(step.counter.smart.walk.android.R.string.ok_spin_gspace_id)
        requireView().findViewById<Button>(R.id.btn_okspin).apply {
            setOnClickListener {
                // Logs readiness before the init check, so this line runs on every click, even
                // when OkSpin is not initialised.
                Log.e(TAG, "onViewCreated: isInteractiveReady ${OkSpin.isInteractiveReady(interactiveId)}")

                if (!OkSpin.isInit()) {
                    Toast.makeText(requireContext(), "OkSpin isInit() false", Toast.LENGTH_SHORT)
                        .show()
                    return@setOnClickListener
                }
                if (!OkSpin.isInteractiveReady(interactiveId)) {
                    Toast.makeText(
                        requireContext(),
                        "OkSpin.isInteractiveReady($interactiveId) false",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
                OkSpin.openInteractive(interactiveId)
            }
        }
        // Same guards as above, for the GSpace placement in gSpaceId.
        requireView().findViewById<Button>(R.id.btn_gspace).apply {
            setOnClickListener {
                if (!OkSpin.isInit()) {
                    Toast.makeText(requireContext(), "OkSpin isInit() false", Toast.LENGTH_SHORT)
                        .show()
                    return@setOnClickListener
                }
                if (!OkSpin.isGSpaceReady(gSpaceId)) {
                    Toast.makeText(
                        requireContext(),
                        "OkSpin.isGSpaceReady($gSpaceId) false",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
                OkSpin.openGSpace(gSpaceId)
            }
        }

        // No init or readiness check is made here before calling OkSpinManager.
        requireView().findViewById<Button>(R.id.btn_tab).setOnClickListener {
            OkSpinManager.onTaskClick()
        }

        requireView().findViewById<Button>(R.id.btn_banner).setOnClickListener {
            OkSpinManager.onHomeClick()
        }
    }

    companion object {
        private const val TAG = "QJqegGhQKFragment"
    }
}
