/*
 * Holds a player row's icon view, looked up once when the row is created. bind loads the channel's
 * icon into it with Picasso and shows a placeholder until the image arrives.
 */
package com.brabenia.mubasher.holders

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.brabenia.mubasher.R
import com.brabenia.mubasher.models.ChannelModel
import com.squareup.picasso.Picasso

class PlayerChannelViewHolder : RecyclerView.ViewHolder {
    private val channelIcon: ImageView

    constructor(itemView: View) : super(itemView) {
        channelIcon = itemView.findViewById(R.id.channelIcon)
    }

    /**
     * Picasso cancels any earlier request aimed at the same ImageView, so a recycled row never
     * shows the previous channel's icon.
     */
    fun bind(channelModel: ChannelModel) {
        Picasso.with(itemView.context)
            .load(channelModel.icon)
            .placeholder(R.raw.no_image)
            .into(channelIcon)
    }
}
