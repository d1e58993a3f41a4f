/*
 * Shows channels as icon rows in a RecyclerView for the player screen. onCreateViewHolder inflates
 * a row, and onBindViewHolder fills it through the holder's bind. It also sets a click handler
 * that passes the bound channel to the listener, and a focus listener that scales the row up when
 * it gains focus and down when it loses it.
 */
package com.brabenia.mubasher.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import com.brabenia.mubasher.R
import com.brabenia.mubasher.holders.PlayerChannelViewHolder
import com.brabenia.mubasher.models.ChannelModel

class PlayerChannelsAdapter : RecyclerView.Adapter<PlayerChannelViewHolder> {
    private val listener: PlayerChannelListener
    private val channels: ArrayList<ChannelModel>

    constructor(channelsData: ArrayList<ChannelModel>, listener: PlayerChannelListener){
        this.channels = channelsData
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return channels.size
    }

    /**
     * Both listeners are set again on every bind. A recycled row therefore drops its old channel's
     * handlers and reports only the channel bound now.
     */
    override fun onBindViewHolder(holder: PlayerChannelViewHolder, position: Int) {
        val channel = channels[position]

        holder?.let {
            it.bind(channel)

            it.itemView.setOnClickListener(View.OnClickListener {
                listener.onChannelClick(channel)
            })

            it.itemView.onFocusChangeListener = PlayerFocusListener(holder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayerChannelViewHolder {
        return PlayerChannelViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.player_channels_row, parent, false))
    }

    /**
     * Implemented by whoever owns the list; it receives only the channel of the clicked row.
     */
    interface PlayerChannelListener {
        fun onChannelClick(channel: ChannelModel)
    }

    private class PlayerFocusListener : View.OnFocusChangeListener {
        val holder: PlayerChannelViewHolder

        constructor(holder: PlayerChannelViewHolder) {
            this.holder = holder
        }

        /**
         * hasFocus is true on gaining focus: scale up then, and back down on losing it.
         */
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            val anim: Animation

            if (hasFocus) {
                anim =
                    AnimationUtils.loadAnimation(
                        holder.itemView.context,
                        R.anim.scale_in_tv
                    )
            } else {
                anim =
                        AnimationUtils.loadAnimation(
                                holder.itemView.context,
                                R.anim.scale_out_tv
                        )
            }

            holder.itemView.startAnimation(anim)
            // fillAfter keeps the row at the animation's end scale, so a focused row stays
            // enlarged until a losing-focus animation shrinks it back.
            anim.fillAfter = true
        }
    }
}
