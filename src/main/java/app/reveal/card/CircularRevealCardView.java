/*
 * Does the same as the frame layout variant but on a CardView: a CircularRevealHelper, created
 * with this view, holds the reveal state and does the drawing. Reveal getters and setters forward
 * to the helper, and draw and isOpaque route through it when present. The helper's callbacks,
 * actualDraw and actualIsOpaque, reach the CardView's own rendering and opacity beneath the
 * reveal.
 */
package app.reveal.card;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import com.google.android.material.circularreveal.CircularRevealHelper;
import com.google.android.material.circularreveal.CircularRevealWidget;

/**
 * A card view that hands its circular reveal drawing and state to a helper.
 *
 * @see CircularRevealHelper
 */
public class CircularRevealCardView extends CardView implements CircularRevealWidget {

    /**
     * This field is null until super(context, attrs) returns, so any draw or isOpaque call made
     * during CardView construction falls back to the superclass. The other methods dereference it
     * directly.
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

    @Override
    public void draw(Canvas canvas) {
        // This local copy shadows the field on purpose, so the null test and the call see one
        // reference.
        CircularRevealHelper revealDelegate = this.revealDelegate;
        if (revealDelegate != null) {
            revealDelegate.draw(canvas);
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
        // This uses the same null guard as draw, falling back to CardView's own opacity before the
        // helper exists.
        CircularRevealHelper revealDelegate = this.revealDelegate;
        if (revealDelegate != null) {
            return revealDelegate.isOpaque();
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

    public CircularRevealCardView(Context context) {
        this(context, null);
    }

    public CircularRevealCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this gives the helper the view whose actualDraw and actualIsOpaque it calls
        // back.
        revealDelegate = new CircularRevealHelper(this);
    }

    /** Called by the helper to draw the view itself, under the reveal. */
    @Override
    public void actualDraw(Canvas canvas) {
        // This calls super.draw directly, because this class's draw goes to the helper, and the
        // helper calls this method.
        super.draw(canvas);
    }

    /** Called by the helper for the view's own opacity. */
    @Override
    public boolean actualIsOpaque() {
        return super.isOpaque();
    }

}
