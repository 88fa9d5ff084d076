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

/**
 * Manual test screen whose buttons open OkSpin placements directly or through OkSpinManager.
 */
class AdTestFragment : BaseFragment() {

    private lateinit var ad1: String
    private lateinit var ad2: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(step.counter.smart.walk.android.R.layout.ad_test_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Ids are read here because requireContext needs an attached fragment. The lateinit fields
        // must be set before any click handler reads them.
        ad1 = requireContext().getString(step.counter.smart.walk.android.R.string.ok_spin_interactive_id)
        ad2 = requireContext().getString(step.counter.smart.walk.android.R.string.ok_spin_gspace_id)
        requireView().findViewById<Button>(R.id.btn_okspin).apply {
            setOnClickListener {
                Log.e(TAG, "onViewCreated: isInteractiveReady ${OkSpin.isInteractiveReady(ad1)}")

                // Each guard shows a toast naming the failed check and returns without opening
                // anything.
                if (!OkSpin.isInit()) {
                    Toast.makeText(requireContext(), "OkSpin isInit() false", Toast.LENGTH_SHORT)
                        .show()
                    return@setOnClickListener
                }
                if (!OkSpin.isInteractiveReady(ad1)) {
                    Toast.makeText(
                        requireContext(),
                        "OkSpin.isInteractiveReady($ad1) false",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
                OkSpin.openInteractive(ad1)
            }
        }
        // Same guards as above, for the GSpace placement in ad2.
        requireView().findViewById<Button>(R.id.btn_gspace).apply {
            setOnClickListener {
                if (!OkSpin.isInit()) {
                    Toast.makeText(requireContext(), "OkSpin isInit() false", Toast.LENGTH_SHORT)
                        .show()
                    return@setOnClickListener
                }
                if (!OkSpin.isGSpaceReady(ad2)) {
                    Toast.makeText(
                        requireContext(),
                        "OkSpin.isGSpaceReady($ad2) false",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
                OkSpin.openGSpace(ad2)
            }
        }

        // These two buttons skip the readiness checks here and hand off to OkSpinManager.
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
