/*
 * Checks that two circular-reveal containers keep the scrim colour they are given and paint it
 * over their own white background. Each view is drawn into a 20×20 bitmap and its centre pixel is
 * read. Native graphics mode is what makes Robolectric rasterise real pixels here.
 */
package app.reveal;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import app.reveal.card.CircularRevealCardView;

import com.google.android.material.circularreveal.CircularRevealWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Each widget hands its scrim colour and its drawing to the helper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircularRevealWidgetsTest {

    /**
     * Alpha 0x80 is 128 of 255, so over white the blue channel stays 255 and red and green fall to
     * 255 × (255 − 128) / 255 ≈ 127.
     */
    private static final int HALF_BLUE = 0x800000FF;

    @Test
    public void frameLayoutDrawsItsScrimOverItsContent() {
        CircularRevealFrameLayout layout = new CircularRevealFrameLayout(RuntimeEnvironment.getApplication());
        layout.setBackgroundColor(Color.WHITE);
        assertScrimOverWhite(layout, layout);
    }

    @Test
    public void cardViewDrawsItsScrimOverItsContent() {
        CircularRevealCardView card = new CircularRevealCardView(RuntimeEnvironment.getApplication());
        card.setCardBackgroundColor(Color.WHITE);
        // No elevation and no corner radius, so the card paints a plain white square like the
        // frame layout.
        card.setCardElevation(0);
        card.setRadius(0);
        assertScrimOverWhite(card, card);
    }

    private static void assertScrimOverWhite(View view, CircularRevealWidget widget) {
        widget.setCircularRevealScrimColor(HALF_BLUE);
        assertEquals(HALF_BLUE, widget.getCircularRevealScrimColor());
        // Exact specs and a layout at the same size give the view 20×20 bounds; without them it
        // would have zero size.
        view.measure(View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 20, 20);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);

        view.draw(new Canvas(bitmap));

        int pixel = bitmap.getPixel(10, 10);
        assertEquals(255, Color.blue(pixel));
        // The tolerance of 2 absorbs rounding in the blend, which may land on 127 or 128.
        assertEquals(127, Color.red(pixel), 2);
        assertEquals(127, Color.green(pixel), 2);
    }
}
