/*
 * Runs the app inside Robolectric on a landscape 640×360 dp screen. The launcher class comes from
 * the manifest's launch intent rather than a fixed name, so the window shows whatever activity the
 * app starts with. Requests in the backend's log for the poster and icons, followed by one second
 * of looper time, decide when the window is drawn. The backend stops in the finally block, even
 * when a wait times out.
 */
package com.brabenia.mubasher;

import static com.brabenia.mubasher.TestSupport.await;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import backend.Backend;

import com.brabenia.mubasher.fragments.StreamingFragment;
import com.brabenia.mubasher.models.CategoryModel;
import com.brabenia.mubasher.models.ChannelModel;
import com.google.android.material.tabs.TabLayout;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test (the test run leaves it out): `mvn -q test -Dtest=StartMubasher` starts the
 * backend stand-in, then the launcher activity in Robolectric, the app's host here, waits until the
 * catalogue shows, prints the tabs and the shown category's channels, writes target/mubasher.png of
 * the window, stops the backend and ends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class StartMubasher {

    @Test
    public void start() throws Exception {
        Backend backend = TestSupport.backend("channels.json");
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The launch intent is resolved from the manifest, so the run starts the same activity
            // a launcher would.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // asSubclass throws ClassCastException if the launcher class isn't an Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

            TabLayout tabs = activity.findViewById(R.id.categories_tab_layout);
            await("the catalogue", () -> tabs.getTabCount() > 0);
            StreamingFragment fragment = (StreamingFragment) ((BaseActivity) activity).getSupportFragmentManager()
                    .findFragmentById(R.id.frame_container);
            // The shown category is the one at the selected tab's position in the fragment's data.
            CategoryModel shown = fragment.getCategoriesData()[tabs.getSelectedTabPosition()];
            // The backend logs paths, so each URL is reduced to its path before the lookup.
            await("the poster and the icons", () -> backend.requests.contains(path(shown.getPoster()))
                    && shown.getChannels().stream().allMatch(channel -> backend.requests.contains(path(channel.getIcon()))));
            // A logged request only shows that an image was asked for. One more second of looper
            // time lets it be decoded and set before the window is drawn.
            long settle = System.currentTimeMillis() + 1000;
            await("the images", () -> System.currentTimeMillis() > settle);

            for (int i = 0; i < tabs.getTabCount(); i++) {
                // The selected tab is marked with an asterisk.
                System.out.println((i == tabs.getSelectedTabPosition() ? "* tab: " : "  tab: ") + tabs.getTabAt(i).getText());
            }
            for (ChannelModel channel : shown.getChannels()) {
                System.out.println("    channel " + channel.getId() + ": " + channel.getName() + "  " + channel.getStream());
            }

            View window = activity.getWindow().getDecorView();
            // The decor view's laid-out size sets the picture size: the configured 640×360 dp, in
            // pixels.
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            // The relative path resolves against the working directory, and the target directory
            // must already exist.
            try (OutputStream out = new FileOutputStream("target/mubasher.png")) {
                // PNG is lossless, so the quality argument of 100 is ignored.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("window: target/mubasher.png");
        } finally {
            backend.stop();
        }
    }

    private static String path(String url) {
        // URI.create throws IllegalArgumentException on a malformed URL.
        return java.net.URI.create(url).getPath();
    }
}
