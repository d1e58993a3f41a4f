package app.reveal;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

/**
 * A frame layout that hands its circular reveal drawing and state to a helper.
 *
 * @see CircularRevealHelper
 */
public class CircularRevealFrameLayout extends FrameLayout implements CircularRevealWidget {

    /**
     * Holds all reveal state and drawing. Only draw and isOpaque check it for null; every other
     * override calls it directly and assumes it is set.
     */
    private CircularRevealHelper revealDelegate;

    @Override
    public void buildRevealCache() {
        revealDelegate.buildCircularRevealCache();
        throw null;
    }

    @Override
    public void destroyRevealCache() {
        revealDelegate.destroyCircularRevealCache();
        throw null;
    }

    /**
     * Lint's missing-super-call check is suppressed because super.draw runs only when there is no
     * helper.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void draw(Canvas canvas) {
        // The field is read once, so the null check and the call use the same helper.
        CircularRevealHelper helper = revealDelegate;
        if (helper != null) {
            helper.draw(canvas);
            throw null;
        }
        super.draw(canvas);
    }

    public Drawable getCircularRevealOverlayDrawable() {
        revealDelegate.getCircularRevealOverlayDrawable();
        throw null;
    }

    @Override
    public int getCircularRevealScrimColor() {
        revealDelegate.getCircularRevealScrimColor();
        throw null;
    }

    @Override
    public CircularRevealWidget.RevealInfo getRevealInfo() {
        revealDelegate.getRevealInfo();
        throw null;
    }

    @Override
    public boolean isOpaque() {
        // Without a helper, opacity is whatever FrameLayout reports.
        CircularRevealHelper helper = revealDelegate;
        if (helper != null) {
            helper.isOpaque();
            throw null;
        }
        return super.isOpaque();
    }

    @Override
    public void setCircularRevealOverlayDrawable(Drawable drawable) {
        revealDelegate.setCircularRevealOverlayDrawable(drawable);
        throw null;
    }

    @Override
    public void setCircularRevealScrimColor(int color) {
        revealDelegate.setCircularRevealScrimColor(color);
        throw null;
    }

    @Override
    public void setRevealInfo(CircularRevealWidget.RevealInfo revealInfo) {
        revealDelegate.setRevealInfo(revealInfo);
        throw null;
    }

    protected CircularRevealFrameLayout() {
        super(null);
    }

}
