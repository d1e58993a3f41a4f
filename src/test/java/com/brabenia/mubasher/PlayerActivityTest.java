/*
 * Robolectric tests of the player activity, using the local backend and with decoders registered
 * for its stream. They check the shown title, the progress bar during buffering, the position kept
 * across a pause, a rebuilt player after an error, switching channel from the strip, choosing
 * tracks from the options menu, and the close and back transitions. open starts the activity with
 * one channel and the shared list of two, and keeps its controller so that tearDown can end it.
 * The other helpers reach into the activity's player, its dialogs and the track selector.
 */
package com.brabenia.mubasher;

import static com.brabenia.mubasher.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.brabenia.mubasher.models.ChannelModel;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Playback, switching channel, choosing tracks, closing. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * The icon and stream URLs of the test channels are built on this base.
     */
    private static final String SERVER = "https://live.streaming.example:8081/";

    private Backend backend;
    /**
     * Holds the last opened activity; tearDown ends only that one.
     */
    private ActivityController<PlayerActivity> controller;
    private final ArrayList<ChannelModel> channels = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.forgetPicasso();
        // Without registered decoders Robolectric offers no codec, and the player couldn't become
        // ready.
        TestSupport.registerDecoders();
        backend = TestSupport.backend("channels.json");
        channels.add(new ChannelModel("1", "الأولى", SERVER + "icons/news1.png", SERVER + "stream/master.m3u8?channel=1"));
        channels.add(new ChannelModel("2", "الثانية", SERVER + "icons/news2.png", SERVER + "stream/master.m3u8?channel=2"));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Pause, stop and destroy, in the system's order, end the activity's lifecycle.
            controller.pause().stop().destroy();
        }
        backend.stop();
    }

    @Test
    public void playsTheChannelWithItsTitleProgressAndPosition() throws Exception {
        PlayerActivity activity = open(channels.get(0));
        assertEquals("الأولى", ((TextView) activity.findViewById(ViewIds.channel_title)).getText().toString());
        View progress = activity.findViewById(ViewIds.video_progressbar);
        Player player = player(activity);
        assertEquals(channels.get(0).getStream(), player.getCurrentMediaItem().playbackProperties.uri.toString());
        await("ready", () -> player.getPlaybackState() == Player.STATE_READY);
        assertEquals(View.INVISIBLE, progress.getVisibility());

        player.stop();
        // Stop followed by prepare sends the player through buffering again, so the progress bar
        // must show and then hide a second time.
        player.prepare();
        await("the progress bar while buffering", () -> progress.getVisibility() == View.VISIBLE);
        await("ready again", () -> progress.getVisibility() == View.INVISIBLE);

        player.seekTo(1000);
        // The activity is paused after the seek. Seeking to 0 while paused and then resuming shows
        // whether resume restores the position saved at pause.
        controller.pause();
        long position = player.getCurrentPosition();
        player.seekTo(0);
        controller.resume();
        assertEquals(position, player.getCurrentPosition());
        // The position is at least the 1000 ms sought, because playback may have advanced past it.
        assertTrue(position >= 1000);
    }

    @Test
    public void playerErrorRebuildsThePlayerForTheSameChannel() throws Exception {
        // This channel's stream URL points at a poster image, which playback fails on.
        ChannelModel broken = new ChannelModel("9", "معطلة", SERVER + "icons/news1.png", SERVER + "posters/news.png");
        PlayerActivity activity = open(broken);
        Player first = player(activity);

        // A different player instance appears once the error has been handled.
        await("a new player", () -> player(activity) != first);
        assertEquals(broken.getStream(), player(activity).getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void tapInTheChannelStripPlaysThatChannel() throws Exception {
        PlayerActivity activity = open(channels.get(0));
        RecyclerView strip = activity.findViewById(ViewIds.playerChannelsRecyclerView);
        // The strip fills asynchronously, and position 1 is the second channel.
        await("the strip", () -> strip.findViewHolderForAdapterPosition(1) != null);

        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        // This is checked right after the click, so the activity must change the media item
        // synchronously.
        assertEquals(channels.get(1).getStream(), player(activity).getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals("الثانية", ((TextView) activity.findViewById(ViewIds.channel_title)).getText().toString());
        await("ready", () -> player(activity).getPlaybackState() == Player.STATE_READY);
    }

    @Test
    public void optionsMenuChoosesVideoAndAudioTracks() throws Exception {
        PlayerActivity activity = open(channels.get(0));
        SimpleExoPlayer player = player(activity);
        await("ready", () -> player.getPlaybackState() == Player.STATE_READY);
        DefaultTrackSelector selector = (DefaultTrackSelector) player.getTrackSelector();
        // Renderer indices are looked up by type, so the test doesn't depend on the renderer
        // order.
        int video = renderer(player, C.TRACK_TYPE_VIDEO);
        int audio = renderer(player, C.TRACK_TYPE_AUDIO);

        // Menu item 1 opens the video dialog. Its three items are the automatic choice and two
        // tracks, and picking item 2 selects track 1.
        assertEquals(3, shadowOf(choose(activity, 1, 2)).getItems().length);
        assertEquals(1, override(selector, video).tracks[0]);
        // Reopening without a pick shows the override as checked at position 2, which is track 1
        // plus the automatic item.
        AlertDialog again = choose(activity, 1, -1);
        assertEquals(2, again.getListView().getCheckedItemPosition());
        again.dismiss();

        // Menu item 0 opens the audio dialog. Item 2 lies in group 1, so each audio track sits in
        // a group of its own.
        assertEquals(3, shadowOf(choose(activity, 0, 2)).getItems().length);
        assertEquals(1, override(selector, audio).groupIndex);
        // Item 0 clears the audio override, and picking item 2 again restores it for the final
        // check.
        choose(activity, 0, 0);
        assertNull(override(selector, audio));
        choose(activity, 0, 2);

        // Selections take effect on the playback thread, so await ties the check to the tracks
        // actually playing: 90 pixels high, and English.
        await("the chosen tracks", () -> player.getCurrentTrackSelections().get(video).getFormat(0).height == 90
                && "en".equals(player.getCurrentTrackSelections().get(audio).getFormat(0).language));
        // Switching tracks must not make playback fail.
        assertNull(player.getPlayerError());
    }

    @Test
    public void closeButtonAndBackFinishThePlayer() throws Exception {
        PlayerActivity closed = open(channels.get(0));
        closed.findViewById(ViewIds.close_button).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(R.anim.slide_out_up, shadowOf(closed).getPendingTransitionExitAnimationResourceId());
        // This activity is ended here because open replaces the controller field, and tearDown
        // would end only the second activity.
        controller.pause().stop().destroy();

        PlayerActivity backed = open(channels.get(1));
        backed.onBackPressed();
        assertTrue(backed.isFinishing());
        assertEquals(R.anim.stay, shadowOf(backed).getPendingTransitionEnterAnimationResourceId());
    }

    private PlayerActivity open(ChannelModel channel) {
        // These are the extra keys the catalogue's tap puts into its intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("PLAYER_EXTRA_CHANNEL", channel)
                .putExtra("PLAYER_EXTRA_ALL_CHANNEL", channels);
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        return controller.get();
    }

    private static SimpleExoPlayer player(PlayerActivity activity) {
        // The PlayerView holds the current player, so each call also sees a rebuilt player.
        return (SimpleExoPlayer) ((PlayerView) activity.findViewById(R.id.simpleExoPlayerView)).getPlayer();
    }

    /** Opens the options menu, picks an item, and in the dialog it opens picks a track (-1: none). */
    private static AlertDialog choose(PlayerActivity activity, int menuItem, int track) throws Exception {
        activity.findViewById(ViewIds.options_button).performClick();
        // The options menu is a popup, not a dialog, so its list is found through the window
        // manager.
        await("the menu", () -> TestSupport.findInWindows(ListView.class) != null);
        // Remembering the latest dialog lets the await tell a new dialog from an old one; it is
        // null the first time.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // A null view with a position clicks the item at that position.
        TestSupport.findInWindows(ListView.class).performItemClick(null, menuItem, 0);
        await("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, dialog);
        // A track of -1 leaves the dialog open with no pick, so its checked item can be read.
        if (track >= 0) {
            shadowOf(dialog).clickOnItem(track);
        }
        return dialog;
    }

    private static DefaultTrackSelector.SelectionOverride override(DefaultTrackSelector selector, int renderer) {
        // The selector's current mapped info supplies the groups that are playing now, and the
        // override is keyed to them.
        MappedTrackInfo info = selector.getCurrentMappedTrackInfo();
        return selector.getParameters().getSelectionOverride(renderer, info.getTrackGroups(renderer));
    }

    private static int renderer(SimpleExoPlayer player, int type) {
        int renderer = 0;
        // Steps through renderer indices until it reaches the first renderer of the given type.
        while (player.getRendererType(renderer) != type) {
            renderer++;
        }
        return renderer;
    }
}
