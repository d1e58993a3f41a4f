/*
 * Shows one list of channels as a grid and opens the player screen when a channel is tapped. The
 * list reaches the fragment only through the arguments bundle filled by newInstance, which
 * onCreateView reads back to build the adapter. The grid's column count is computed once, lazily,
 * on first use. A tap hands both the chosen channel and the full list to PlayerActivity, with a
 * custom slide transition.
 */
package com.brabenia.mubasher.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brabenia.mubasher.PlayerActivity
import com.brabenia.mubasher.R
import com.brabenia.mubasher.adapters.StreamingChannelsAdapter
import com.brabenia.mubasher.locale.DimensionsHelper
import com.brabenia.mubasher.models.ChannelModel

class StreamingChannelsFragment : Fragment() {

    companion object {
        private const val channelsKey = "StreamingChannelsFragmentChannels"

        /**
         * Stores the list as a Serializable under channelsKey in the arguments bundle, which the
         * framework keeps across fragment recreation; onCreateView expects it there.
         */
        fun newInstance(channelsModel: ArrayList<ChannelModel>): StreamingChannelsFragment {
            val args = Bundle()
            args.putSerializable(channelsKey, channelsModel)
            val fragment = StreamingChannelsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // Column count for the channels grid
    private val columnCount: Int by lazy {
        // First read in onCreateView, when context is attached; being lazy, the value is kept for
        // the life of this fragment instance and is not recomputed.
        DimensionsHelper.getColumnCount(context, 130f)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_streaming_channels, container, false)

        val channelsRecyclerView = view.findViewById<RecyclerView>(R.id.channelsRecyclerView)
        // Requires the fragment to come from newInstance: with no arguments the cast of null to a
        // non-null list throws.
        val channelsModel = arguments?.getSerializable(channelsKey) as ArrayList<ChannelModel>
        // The adapter reports the tapped channel together with the whole list, so the player can
        // offer the other channels as well.
        val adapter = StreamingChannelsAdapter(channelsModel, object : StreamingChannelsAdapter.StreamingChannelListener {
            override fun onChannelClick(selectedChannel: ChannelModel, allChannels: ArrayList<ChannelModel>) {
                val intent = Intent(context, PlayerActivity::class.java)
                intent.putExtra("PLAYER_EXTRA_CHANNEL", selectedChannel)
                intent.putExtra("PLAYER_EXTRA_ALL_CHANNEL", allChannels)
                startActivity(intent)
                // Called right after startActivity so this launch uses the slide animations
                // instead of the default transition.
                activity?.overridePendingTransition(
                    R.anim.slide_in_up,
                    R.anim.slide_out_up,
                )
            }
        })
        val layoutManager = GridLayoutManager(context, columnCount)
        channelsRecyclerView.layoutManager = layoutManager;
        channelsRecyclerView.adapter = adapter;
        return view
    }
}
