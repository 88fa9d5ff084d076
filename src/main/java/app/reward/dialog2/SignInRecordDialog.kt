/*
 * Shows a seven-day sign-in record popup that closes from its close icon or a back press. On
 * creation it shows a centred custom toast once, guarded by SignInManager's shown flag. It then
 * marks each of the seven day items from the stored record and the signed-day count.
 */
package app.reward.dialog2

import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.Toast
import app.dialog.base.BaseDialog
import kaye.anz.bi.qd.fe.BaseFragment
import app.ui.sign.SignItemView
import com.cyc.walker.R
import app.signin.SignInManager

class SignInRecordDialog(val fragment: BaseFragment) : BaseDialog<SignInRecordDialog>(
    fragment.requireActivity(), SignInRecordDialog::class.java.name
) {
    override fun getContentLayout(): Int {
        return step.counter.smart.walk.android.R.layout.sign_in_record_dialog
    }

    override fun onCreate() {
        super.onCreate()
        setBackPressEnable(true)
        contentView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // The sign-in toast is only shown once
        if (!SignInManager.isToastShown) {
            SignInManager.markToastShown()
            val toast = Toast(activity)
            toast.setView(
                LayoutInflater.from(activity).inflate(
                    step.counter.smart.walk.android.R.layout.sign_toast, null
                )
            )
            toast.setDuration(Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
        // Each item i gets its own record flag plus whether signedDays >= i. With signedDays = 3,
        // items 0 to 3 get true and items 4 to 6 get false. Item 0 gets true for any count of zero
        // or more.
        val record = SignInManager.signRecord
        val signedDays = SignInManager.getSignedDays()
        contentView.findViewById<SignItemView>(R.id.sign_item0).setSignedIn(
            record.isDay0Signed,
            signedDays >= 0
        )

        contentView.findViewById<SignItemView>(R.id.sign_item1).setSignedIn(
            record.isDay1Signed,
            signedDays >= 1
        )
        contentView.findViewById<SignItemView>(R.id.sign_item2).setSignedIn(
            record.isDay2Signed,
            signedDays >= 2
        )
        contentView.findViewById<SignItemView>(R.id.sign_item3).setSignedIn(
            record.isDay3Signed,
            signedDays >= 3
        )
        contentView.findViewById<SignItemView>(R.id.sign_item4).setSignedIn(
            record.isDay4Signed,
            signedDays >= 4
        )
        contentView.findViewById<SignItemView>(R.id.sign_item5).setSignedIn(
            record.isDay5Signed,
            signedDays >= 5
        )
        contentView.findViewById<SignItemView>(R.id.sign_item6).setSignedIn(
            record.isDay6Signed,
            signedDays >= 6
        )
    }
}
