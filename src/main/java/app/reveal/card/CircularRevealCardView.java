package app.reveal.card;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.cardview.widget.CardView;

import app.reveal.CircularRevealHelper;
import app.reveal.CircularRevealWidget;

/**
 * A card view that hands its circular reveal drawing and state to a helper.
 *
 * @see CircularRevealHelper
 */
public class CircularRevealCardView extends CardView implements CircularRevealWidget {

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
     * When a helper exists, drawing goes to it and super.draw does not run. The card's own drawing
     * happens only when the helper is null.
     */
    @Override
    public void draw(Canvas canvas) {
        // The local copy shadows the field, so the check and the call both use one read of it.
        CircularRevealHelper revealDelegate = this.revealDelegate;
        if (revealDelegate != null) {
            revealDelegate.draw(canvas);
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
        // Without a helper, opacity is whatever CardView reports.
        CircularRevealHelper revealDelegate = this.revealDelegate;
        if (revealDelegate != null) {
            revealDelegate.isOpaque();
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

    protected CircularRevealCardView() {
        super(null);
    }

}
