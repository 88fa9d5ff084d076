/*
 * Shows a row of payment method icons with one position highlighted, tracked by selectedIndex,
 * which starts at 0. A selection, made either by a tap or by setSelectedAndCallBack, redraws the
 * old and new positions, scrolls to the new one and passes its index and item to the callback set
 * through setOnClickCallBack. setData replaces the items but keeps selectedIndex, so the same
 * position stays highlighted in the new list.
 */
package app.withdraw.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.model.WithdrawTypeItem
import reward.coin.gain.popup.result.view.RewardItemViewHolder
import com.cyc.walker.R.id.iv_icon
import payment.PaymentMethod
import step.counter.smart.walk.android.R

class WithdrawTypeAdapter(val recyclerView: RecyclerView) :
    RecyclerView.Adapter<RewardItemViewHolder>() {
    private var onClickCallBack: ((Int, WithdrawTypeItem) -> Unit)? = null
    private var selectedIndex = 0

    override fun getItemCount(): Int {
        return data.size
    }

    private val data: MutableList<WithdrawTypeItem> = mutableListOf()

    @SuppressLint("NotifyDataSetChanged")
    fun setData(dataList: List<WithdrawTypeItem>) {
        data.clear()
        data.addAll(dataList)
        notifyDataSetChanged()
    }

    fun setOnClickCallBack(onClickCallBack: (Int, WithdrawTypeItem) -> Unit) {
        this.onClickCallBack = onClickCallBack
    }

    fun setSelectedAndCallBack(type: PaymentMethod) {
        // When several items share the type, the last match wins because the loop never stops
        // early. For types [A, B, A] and A, index ends at 2; with no match it stays -1 and the
        // call does nothing.
        var index = -1
        data.onEachIndexed { i, item ->
            if (type == item.type) {
                index = i
            }
        }
        if (index >= 0 && index < data.size) {
            // Both the old and the new position are rebound so their icons swap between the
            // selected and plain icons.
            notifyItemChanged(selectedIndex)
            notifyItemChanged(index)
            recyclerView.smoothScrollToPosition(index)
            selectedIndex = index
            onClickCallBack?.invoke(
                index, data[index]
            )
        }
    }

    override fun onBindViewHolder(holder: RewardItemViewHolder, position: Int) {
        // Both branches set the background and the icon because holders are recycled and would
        // otherwise keep the previous state.
        if (position == selectedIndex) {
            holder.itemView.apply {
                findViewById<ImageView>(iv_icon).setBackgroundResource(R.drawable.withdraw_type_bg)
                findViewById<ImageView>(iv_icon).setImageResource(data[position].selectedIcon)
            }
        } else {
            holder.itemView.apply {
                findViewById<ImageView>(iv_icon).background = null
                findViewById<ImageView>(iv_icon).setImageResource(data[position].icon)
            }
        }
        holder.itemView.apply {
            // The listener reads adapterPosition when tapped rather than the position it was bound
            // with, so it stays correct after items move without a rebind.
            findViewById<ImageView>(iv_icon).setOnClickListener {
                notifyItemChanged(selectedIndex)
                notifyItemChanged(holder.adapterPosition)
                selectedIndex = holder.adapterPosition
                onClickCallBack?.invoke(
                    holder.adapterPosition, data[holder.adapterPosition]
                )
                recyclerView.smoothScrollToPosition(selectedIndex)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardItemViewHolder {
        return RewardItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_widraw_type, parent, false)
        )
    }
}
