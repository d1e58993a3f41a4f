/*
 * Wraps a FrameLayout so that a CircularRevealHelper, created with this view, holds all reveal
 * state and takes over drawing and opacity. Each reveal getter and setter forwards to the helper,
 * and draw and isOpaque go through it whenever it exists. The helper calls back into actualDraw
 * and actualIsOpaque to reach the plain FrameLayout behaviour under the reveal.
 */
package app.reveal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.material.circularreveal.CircularRevealHelper;
import com.google.android.material.circularreveal.CircularRevealWidget;

/**
 * A frame layout that hands its circular reveal drawing and state to a helper.
 *
 * @see CircularRevealHelper
 */
public class CircularRevealFrameLayout extends FrameLayout implements CircularRevealWidget {

    /**
     * This field is assigned only after the FrameLayout constructor returns, so it is null while
     * that constructor runs. draw and isOpaque check for null and fall back to the superclass, but
     * the other forwarding methods assume the field is set.
     */
    private CircularRevealHelper revealDelegate;

    @Override
    public void buildCircularRevealCache() {
        revealDelegate.buildCircularRevealCache();
    }

    @Override
    public void destroyCircularRevealCache() {
        revealDelegate.destroyCircularRevealCache();
    }

    /**
     * The lint suppression is needed because, while a helper exists, this method returns without
     * calling super.draw. The superclass drawing still happens, through the helper's call to
     * actualDraw.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void draw(Canvas canvas) {
        // The field is read once into a local so that the null check and the call use the same
        // reference.
        CircularRevealHelper helper = revealDelegate;
        if (helper != null) {
            helper.draw(canvas);
            return;
        }
        super.draw(canvas);
    }

    public Drawable getCircularRevealOverlayDrawable() {
        return revealDelegate.getCircularRevealOverlayDrawable();
    }

    @Override
    public int getCircularRevealScrimColor() {
        return revealDelegate.getCircularRevealScrimColor();
    }

    @Override
    public CircularRevealWidget.RevealInfo getRevealInfo() {
        return revealDelegate.getRevealInfo();
    }

    @Override
    public boolean isOpaque() {
        CircularRevealHelper helper = revealDelegate;
        if (helper != null) {
            return helper.isOpaque();
        }
        return super.isOpaque();
    }

    @Override
    public void setCircularRevealOverlayDrawable(Drawable drawable) {
        revealDelegate.setCircularRevealOverlayDrawable(drawable);
    }

    @Override
    public void setCircularRevealScrimColor(int color) {
        revealDelegate.setCircularRevealScrimColor(color);
    }

    @Override
    public void setRevealInfo(CircularRevealWidget.RevealInfo revealInfo) {
        revealDelegate.setRevealInfo(revealInfo);
    }

    public CircularRevealFrameLayout(Context context) {
        this(context, null);
    }

    public CircularRevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The helper keeps this view so it can call actualDraw and actualIsOpaque. The
        // one-argument constructor also reaches this line through this(context, null), so both
        // constructors get a helper.
        revealDelegate = new CircularRevealHelper(this);
    }

    /** Called by the helper to draw the view itself, under the reveal. */
    @Override
    public void actualDraw(Canvas canvas) {
        // This must be super.draw, not draw. draw hands off to the helper and the helper calls
        // this method, so calling draw here would loop.
        super.draw(canvas);
    }

    /** Called by the helper for the view's own opacity. */
    @Override
    public boolean actualIsOpaque() {
        return super.isOpaque();
    }

}
