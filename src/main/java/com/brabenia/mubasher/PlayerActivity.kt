/*
 * Plays an HLS stream for a channel passed through the intent, with a horizontal strip of channels
 * that switches streams and a menu that opens audio or video track dialogs. The bandwidth meter,
 * adaptive factory and track selector are built once, lazily, and shared by every player the
 * activity creates. A channel pick or a playback error releases the current player, and
 * preparePlayer then builds a fresh one. onCreate reads the intent extras before setupViews and
 * preparePlayer, because both read channelModel. onPause stores the position, onResume seeks back
 * to it, and onDestroy releases the player.
 */
package com.brabenia.mubasher

import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brabenia.mubasher.adapters.PlayerChannelsAdapter
import com.brabenia.mubasher.models.ChannelModel
import com.brabenia.mubasher.locale.TrackSelectionHelper
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import java.io.IOException

class PlayerActivity : BaseActivity() {

    /**
     * Replaced on every preparePlayer call, so each new instance needs the previous one released
     * first.
     */
    private lateinit var simpleExoplayer: SimpleExoPlayer
    private lateinit var videoProgressbar: ProgressBar
    /**
     * Position in milliseconds, saved by pausePlayback and restored in onResume; starts at 0.
     */
    private var playbackPosition: Long = 0
    /**
     * Set from the intent in onCreate and overwritten when a channel is picked, so an error
     * restart with a null channel replays the last picked one.
     */
    private lateinit var channelModel: ChannelModel
    private lateinit var allChannelArray: ArrayList<ChannelModel>

    /**
     * One listener instance is added to each player that preparePlayer builds.
     */
    private val playerEventListener: PlayerEventListener by lazy { PlayerEventListener() }
    private val bandwidthMeter: DefaultBandwidthMeter by lazy {
        // Until real downloads are measured, selection assumes 800000 bits per second.
        DefaultBandwidthMeter.Builder(this).setInitialBitrateEstimate(800000).build()
    }
    private val adaptiveTrackSelectionFactory: AdaptiveTrackSelection.Factory by lazy {
        // Waits for 10 s of buffer before raising quality, drops quality below 25 s, keeps 25 s
        // after a discard, and uses 0.75 of the estimate: a 2,000,000 bps estimate allows tracks
        // up to 1,500,000 bps.
        AdaptiveTrackSelection.Factory(10000, 25000, 25000, 0.75f)
    }
    private val trackSelector: DefaultTrackSelector by lazy {
        // Shared with trackSelectionHelper, so choices made in the dialogs change what the current
        // player renders.
        DefaultTrackSelector(adaptiveTrackSelectionFactory)
    }
    private val trackSelectionHelper: TrackSelectionHelper by lazy {
        TrackSelectionHelper(trackSelector, adaptiveTrackSelectionFactory)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        // A missing or wrongly typed extra makes these casts throw, and onCreate stops there.
        channelModel = intent.getSerializableExtra("PLAYER_EXTRA_CHANNEL") as ChannelModel
        allChannelArray = intent.getSerializableExtra("PLAYER_EXTRA_ALL_CHANNEL") as ArrayList<ChannelModel>

        // Must run after the extras are read, since setupViews shows channelModel.name and builds
        // the strip from allChannelArray.
        setupViews()
        preparePlayer(null)
    }

    private fun buildMediaSource(uri: Uri): MediaSource {
        // Handing the data source the bandwidthMeter means every download feeds the same estimate
        // that adaptive selection reads.
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(this,
            Util.getUserAgent(this, "ExoplayerSample"), bandwidthMeter)

        val hlsMediaSource: MediaSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        // Handler() is tied to the looper of the calling thread, which here is the main thread;
        // the listener only logs load errors.
        hlsMediaSource.addEventListener(Handler(), LoadErrorListener())
        return hlsMediaSource
    }

    private fun preparePlayer(channel: ChannelModel?) {
        // Always builds a new player with the shared selector and meter; callers release the old
        // one first, as onChannelClick and onPlayerError do.
        simpleExoplayer = SimpleExoPlayer.Builder(this, DefaultRenderersFactory(this))
                .setTrackSelector(trackSelector).setLoadControl(DefaultLoadControl())
                .setBandwidthMeter(bandwidthMeter).build()

        findViewById<PlayerView>(R.id.simpleExoPlayerView).apply {
            player = simpleExoplayer
        }

        videoProgressbar = findViewById(R.id.video_progressbar)
        simpleExoplayer.seekToDefaultPosition()

        // A null channel replays channelModel, which covers the first start and error restarts; a
        // non-null channel also updates the title and becomes the current channel.
        if(channel != null){
            val title = findViewById<TextView>(ViewIds.channel_title)
            title?.text = channel.name
            channelModel = channel
            val uri = Uri.parse(channel.stream)
            simpleExoplayer.prepare(buildMediaSource(uri))
        }else{
            val uri = Uri.parse(channelModel.stream)
            simpleExoplayer.prepare(buildMediaSource(uri))
        }

        // The listener is attached last, so state changes from this new player show or hide the
        // spinner.
        simpleExoplayer.playWhenReady = true
        simpleExoplayer.addListener(playerEventListener)
    }

    private fun showAudioTrackDialog() {
        // Stays null until the player has mapped tracks, so the menu item does nothing before the
        // stream loads.
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo

        if (mappedTrackInfo  != null) {
            // Each audio renderer that has at least one track group opens its own dialog;
            // renderers of other types are skipped.
            for (i in 0 until mappedTrackInfo.rendererCount) {
                if (mappedTrackInfo.getTrackGroups(i).length != 0) {
                    when (simpleExoplayer.getRendererType(i)) {
                        C.TRACK_TYPE_AUDIO -> {
                            trackSelectionHelper.showSelectionDialog(this,
                                    getString(R.string.settings_change_voice), mappedTrackInfo, i)
                        }
                    }
                }
            }
        }
    }

    /**
     * Same scan as showAudioTrackDialog, but it matches video renderers and uses the video title.
     */
    private fun showVideoTrackDialog() {
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo

        if (mappedTrackInfo != null) {
            for (i in 0 until mappedTrackInfo.rendererCount) {
                if (mappedTrackInfo.getTrackGroups(i).length != 0) {
                    when (simpleExoplayer.getRendererType(i)) {
                        C.TRACK_TYPE_VIDEO -> {
                            trackSelectionHelper.showSelectionDialog(this,
                                    getString(R.string.settings_change_video), mappedTrackInfo, i)
                        }
                    }
                }
            }
        }
    }

    private fun finishWithTransition() {
        finish()
        // Called after finish so the exit slides up while the previous screen stays in place,
        // matching onBackPressed.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_up)
    }

    private fun pausePlayback() {
        simpleExoplayer.playWhenReady = false
        // Read here so that onResume can seek back to the same point.
        playbackPosition = simpleExoplayer.currentPosition
    }

    private fun releasePlayer() {
        // A released player cannot be reused; preparePlayer must build a new one before playback
        // resumes.
        simpleExoplayer.release()
    }


    private fun setupViews() {
        findViewById<ImageButton>(ViewIds.close_button)?.setOnClickListener {
            finishWithTransition()
        }

        findViewById<TextView>(ViewIds.channel_title)?.apply {
            text = channelModel.name
        }

        findViewById<ProgressBar>(ViewIds.video_progressbar)?.apply {
            indeterminateDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
        }

        findViewById<ImageButton>(ViewIds.options_button)?.setOnClickListener {
            // The popup is anchored to the options button.
            val popupMenu = PopupMenu(this, findViewById<ImageButton>(ViewIds.options_button))
            popupMenu.menuInflater.inflate(R.menu.player_settings, popupMenu.menu)
            popupMenu.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.player_options_change_audio -> {
                        showAudioTrackDialog()
                    }

                    R.id.player_options_change_video -> {
                        showVideoTrackDialog()
                    }
                }
                // Returning true marks every item click as handled, including ids that match
                // neither branch.
                true
            }
            popupMenu.show()
        }

        val linearLayoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayout.HORIZONTAL
        }

        findViewById<RecyclerView>(ViewIds.playerChannelsRecyclerView).apply {
            layoutManager = linearLayoutManager
            // Picking a channel tears down the current player and builds a new one for that
            // channel.
            adapter = PlayerChannelsAdapter(allChannelArray, object : PlayerChannelsAdapter.PlayerChannelListener {
                override fun onChannelClick(channel: ChannelModel) {
                    releasePlayer()
                    preparePlayer(channel)
                }
            })
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_up)
    }

    override fun onPause() {
        pausePlayback()
        super.onPause()
    }

    override fun onResume() {
        // Also runs right after onCreate, where playbackPosition is still 0.
        simpleExoplayer.seekTo(playbackPosition)
        super.onResume()
    }

    override fun onDestroy() {
        releasePlayer()
        super.onDestroy()
    }

    private inner class PlayerEventListener : Player.EventListener {
        /**
         * Only buffering and ready states toggle the spinner; idle and ended leave it as it was.
         */
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_BUFFERING -> {
                    videoProgressbar.visibility = View.VISIBLE
                }

                Player.STATE_READY -> {
                    videoProgressbar.visibility = View.INVISIBLE
                }
            }
        }

        /**
         * Every playback error logs the message, releases the player and builds a new one for
         * channelModel.
         */
        override fun onPlayerError(error: ExoPlaybackException) {
            Log.d("brabenia-debug", "${error.message}: onPlayerError")
            releasePlayer()
            preparePlayer(null)
        }
    }

    /**
     * Attached to each HLS source in buildMediaSource; onLoadError is the only callback with a
     * body.
     */
    class LoadErrorListener : MediaSourceEventListener {
        override fun onLoadStarted(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {

        }

        override fun onLoadCanceled(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {

        }

        override fun onLoadError(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData, error: IOException, wasCanceled: Boolean) {
            Log.d("brabenia-debug", "${error.message}: onLoadError")
        }

        override fun onLoadCompleted(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        }

        override fun onUpstreamDiscarded(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId, mediaLoadData: MediaLoadData) {

        }

        override fun onDownstreamFormatChanged(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, mediaLoadData: MediaLoadData) {
        }
    }
}
