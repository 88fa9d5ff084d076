/*
 * Bare RecyclerView view holder that adds nothing beyond holding its item view.
 */
package reward.coin.gain.popup.result.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RewardItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
