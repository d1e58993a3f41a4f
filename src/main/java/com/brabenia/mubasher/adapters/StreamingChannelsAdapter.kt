/*
 * Shows streaming channels as icon rows in a RecyclerView and reports clicks to a listener. Rows
 * are inflated in onCreateViewHolder and filled in onBindViewHolder. Each row also gets a focus
 * listener that scales it up when focused and back down when it loses focus. Unlike the player
 * list, a click passes the adapter's whole channel list along with the chosen channel.
 */
package com.brabenia.mubasher.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import com.brabenia.mubasher.R
import com.brabenia.mubasher.holders.StreamingChannelViewHolder
import com.brabenia.mubasher.models.ChannelModel

class StreamingChannelsAdapter : RecyclerView.Adapter<StreamingChannelViewHolder> {
    private val listener: StreamingChannelListener
    private val channels: ArrayList<ChannelModel>

    constructor(channelsData: ArrayList<ChannelModel>, listener: StreamingChannelListener){
        this.channels = channelsData
        this.listener = listener

    }

    override fun getItemCount(): Int {
        return channels.size
    }

    /**
     * Listeners are reattached on each bind, so a recycled row never keeps the click handler of
     * the channel it showed before.
     */
    override fun onBindViewHolder(holder: StreamingChannelViewHolder, position: Int) {
        val channel = channels[position]

        holder?.let {
            it.bind(channel)

            it.itemView.setOnClickListener(View.OnClickListener {
                // The list passed here is the same list object the adapter reads from, not a copy.
                listener.onChannelClick(channel, channels)
            })

            it.itemView.onFocusChangeListener = StreamingFocusListener(holder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StreamingChannelViewHolder {
        return StreamingChannelViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.fragment_streaming_channels_row, parent, false))
    }

    interface StreamingChannelListener {
        fun onChannelClick(channel: ChannelModel, channels: ArrayList<ChannelModel>)
    }

    private class StreamingFocusListener : View.OnFocusChangeListener {
        val holder: StreamingChannelViewHolder

        constructor(holder: StreamingChannelViewHolder) {
            this.holder = holder
        }

        /**
         * hasFocus is true when the row gains focus: scale up then, and scale back down when it
         * loses focus.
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
            // fillAfter holds the final scale after the animation ends; without it the row would
            // snap back to normal size.
            anim.fillAfter = true
        }
    }
}
