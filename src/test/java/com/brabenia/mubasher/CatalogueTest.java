/*
 * Robolectric tests of the main activity against a local backend started from a data file. They
 * cover the start fragment with its Arabic right-to-left configuration, the category tabs and
 * posters, the channel grid with its focus scaling, the empty and unreachable cases with their
 * retry buttons, a malformed answer, and a tap that opens the player. start brings the backend up
 * before the activity. await drives the main looper until the asynchronous loading shows, and the
 * backend's request log proves which images were fetched.
 */
package com.brabenia.mubasher;

import static com.brabenia.mubasher.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import backend.Backend;

import com.brabenia.mubasher.fragments.StreamingFragment;
import com.brabenia.mubasher.models.ChannelModel;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** The start, the catalogue and its failures, the grid, opening a channel. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * Set by start or inside a test and stopped after each test. It stays null when a test runs
     * without a backend.
     */
    private Backend backend;

    @Before
    public void forgetPicasso() throws ReflectiveOperationException {
        // Each test must begin with no Picasso instance left over from an earlier one.
        TestSupport.forgetPicasso();
    }

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void startShowsStreamingFragmentInArabic() {
        // setup() runs create, start, resume and visible, so the fragment is attached before the
        // asserts run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        FrameLayout container = activity.findViewById(ViewIds.frame_container);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(fragment instanceof StreamingFragment);
        // The fragment's root view must be a direct child of the container, not nested deeper.
        assertSame(container, fragment.getView().getParent());
        Configuration configuration = activity.getResources().getConfiguration();
        // Robolectric's default configuration is not Arabic, so the activity itself must switch
        // the language and, with it, the layout direction.
        assertEquals("ar", configuration.getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, configuration.getLayoutDirection());
    }

    @Test
    public void catalogueGivesOneTabPerCategoryAndTabsSwitchThePoster() throws Exception {
        MainActivity activity = start("channels.json");
        TabLayout tabs = activity.findViewById(R.id.categories_tab_layout);

        // The tabs appear only after the backend answers, hence await rather than an immediate
        // assert.
        await("the tabs", () -> tabs.getTabCount() == 2);
        assertEquals("أخبار", tabs.getTabAt(0).getText().toString());
        assertEquals("رياضة", tabs.getTabAt(1).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.channels_view_pager).getVisibility());
        // The backend logs request paths, so a path in the log proves the poster was fetched, not
        // that it was drawn.
        await("the first poster", () -> backend.requests.contains("/posters/news.png"));

        // Selecting the second tab must load that category's poster.
        tabs.getTabAt(1).select();
        await("the second poster", () -> backend.requests.contains("/posters/sports.png"));
    }

    @Test
    public void gridShowsTheCategoryChannelsAndScalesOnFocus() throws Exception {
        MainActivity activity = start("channels.json");
        RecyclerView grid = firstGrid(activity);

        assertEquals(2, grid.getAdapter().getItemCount());
        // 320 dp wide over 130 dp columns, rounded: 2 columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        await("the icons", () -> backend.requests.contains("/icons/news1.png") && backend.requests.contains("/icons/news2.png"));

        View cell = grid.findViewHolderForAdapterPosition(0).itemView;
        // The listener is called directly instead of moving focus, so only its animation is
        // checked.
        cell.getOnFocusChangeListener().onFocusChange(cell, true);
        // endScale reads the animation's last frame, so the check doesn't wait for the animation
        // to play.
        assertEquals(1.1f, endScale(cell.getAnimation()), 0.001f);
        cell.getOnFocusChangeListener().onFocusChange(cell, false);
        assertEquals(1.0f, endScale(cell.getAnimation()), 0.001f);
    }

    @Test
    public void emptyCatalogueShowsTheEmptyViewWhoseButtonLoadsAgain() throws Exception {
        MainActivity activity = start("empty.json");
        View empty = activity.findViewById(R.id.empty_view);
        await("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        // Once the empty result arrives, the loading view is hidden rather than gone.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loading_view).getVisibility());

        activity.findViewById(R.id.empty_view_recheck).performClick();
        // Counting exact catalogue paths shows that the button made a second request instead of
        // reusing the first answer.
        await("a second load", () -> backend.requests.stream().filter("/channel/all/"::equals).count() == 2);
        await("the empty view again", () -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void unreachableBackendShowsNoInternetViewWhoseButtonLoadsAgain() throws Exception {
        // No backend runs, so the catalogue request fails.
        MainActivity activity = start(null);
        View noInternet = activity.findViewById(R.id.no_internet_view);
        await("the no-internet view", () -> noInternet.getVisibility() == View.VISIBLE);

        // A backend started only now can serve nothing but the retry, so the tabs prove that the
        // button loaded again.
        backend = TestSupport.backend("channels.json");
        activity.findViewById(R.id.no_internet_view_reconnect).performClick();
        TabLayout tabs = activity.findViewById(R.id.categories_tab_layout);
        await("the tabs", () -> tabs.getTabCount() == 2);
        assertEquals(View.INVISIBLE, noInternet.getVisibility());
    }

    @Test
    public void malformedAnswerShowsEmptyViewAndAnAlertThatCloses() throws Exception {
        MainActivity activity = start("malformed.json");
        // getLatestAlertDialog stays null until an alert is shown, which happens only after the
        // answer arrives.
        await("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(activity.getString(R.string.connection_status), shadowOf(alert).getTitle().toString());
        assertEquals(activity.getString(R.string.connection_issue_backend), shadowOf(alert).getMessage().toString());

        // The await lets the dismissal triggered by the negative button run on the main looper.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await("the alert to close", () -> !alert.isShowing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tapOnAChannelOpensThePlayer() throws Exception {
        MainActivity activity = start("channels.json");
        // Position 1 is the second cell. The intent must then carry that channel, with id "2", and
        // the category's full list of two.
        firstGrid(activity).findViewHolderForAdapterPosition(1).itemView.performClick();

        // Robolectric records a started activity instead of launching it, and
        // getNextStartedActivity returns that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", ((ChannelModel) intent.getSerializableExtra("PLAYER_EXTRA_CHANNEL")).getId());
        assertEquals(2, ((ArrayList<ChannelModel>) intent.getSerializableExtra("PLAYER_EXTRA_ALL_CHANNEL")).size());
    }

    /**
     * A null data file starts the activity with no backend. Otherwise the backend runs before
     * setup, so the first request reaches it.
     */
    private MainActivity start(String dataFile) throws Exception {
        if (dataFile != null) {
            backend = TestSupport.backend(dataFile);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The grid of the first category, once its cells are laid out. */
    private static RecyclerView firstGrid(MainActivity activity) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.channels_view_pager);
        // Pages are added asynchronously. Each page is the grid itself, and a holder at position 1
        // means both cells are laid out.
        await("the first grid", () -> pager.getChildCount() > 0
                && ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(1) != null);
        return (RecyclerView) pager.getChildAt(0);
    }

    private static float endScale(Animation animation) {
        Transformation transformation = new Transformation();
        // initialize supplies view and parent sizes for the pivot; the X scale factor doesn't
        // depend on them.
        animation.initialize(100, 100, 100, 100);
        // The call at time 0 fixes the start time. The next call, at twice the duration, lies past
        // the end and so yields the final transform.
        animation.getTransformation(0, transformation);
        animation.getTransformation(animation.getDuration() * 2, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        // For example, this returns 1.1 after the cell gains focus.
        return values[Matrix.MSCALE_X];
    }
}
