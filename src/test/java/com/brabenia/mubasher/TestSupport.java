/*
 * Holds static, stateless helpers shared by the tests and the start. Asynchronous app work is
 * observed through await, which runs due main-looper tasks in 50 ms steps of simulated time and
 * sleeps briefly so real background threads, such as calls to the backend, can finish. The other
 * helpers prepare the process before an activity starts, by clearing Picasso's static instance or
 * registering codecs, or search the live window list for views that lie outside the activity.
 */
package com.brabenia.mubasher;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import backend.Backend;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/** What the tests and the start share: the backend stand-in, waiting on the main looper, decoders. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The backend stand-in, started with a data file of stubs/backend. */
    public static Backend backend(String dataFile) throws Exception {
        // The data path is relative to the working directory, and start returns the running
        // backend.
        return new Backend(Paths.get("stubs", "backend", dataFile)).start();
    }

    /**
     * Picasso keeps one instance a process, but Robolectric ends its threads after each test: each
     * test starts with none, as a new process would.
     */
    static void forgetPicasso() throws ReflectiveOperationException {
        // The private static field is reached by reflection; NoSuchFieldException follows if
        // Picasso lacks a field of that name.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // A null receiver addresses the static field.
        singleton.set(null, null);
    }

    /** Runs the main looper, as the device would, until the condition holds. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The 20-second deadline is in real time, not looper time, so a condition that never holds
        // fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 20_000;
        // The condition is checked first, so one that already holds returns without running the
        // looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // idleFor advances the main looper's clock by 50 ms and runs whatever falls due, such
            // as posted delays and animation frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep gives background threads time to post their results to the looper.
            Thread.sleep(10);
        }
    }

    /** Robolectric has no decoders: the device's stand-in gets one for each format of the stream. */
    static void registerDecoders() {
        String[] mimeTypes = {MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_AUDIO_AAC};
        for (String mimeType : mimeTypes) {
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, mimeType);
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(format)
                    .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]);
            // Only the video codec declares a colour format.
            if (mimeType.startsWith("video")) {
                capabilities.setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
            }
            String name = "stand-in." + mimeType;
            // The list entry lets the player's codec lookup find the codec, and addDecoder
            // supplies its behaviour under the same name.
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(capabilities.build()).build());
            // Input and output buffers are 1 << 17 = 131072 bytes each, and every input buffer is
            // copied unchanged to the output.
            ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(1 << 17, 1 << 17, (in, out) -> out.put(in)));
        }
    }

    /** The first view of a type in the app's windows, popups and dialogs included. */
    static <T extends View> T findInWindows(Class<T> type) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Roots are searched in the window manager's order and the first match wins, so when
        // several windows match, that order decides the result.
        for (String name : windows.getViewRootNames()) {
            T found = find(windows.getRootView(name), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked before its children, which makes the search depth-first and
        // pre-order.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
