/*
 * Round-trips an ExtendableSavedState through a Parcel the way the system does when it saves view
 * state. Two named Bundles must come back under the same names with their values, and a state
 * without entries must come back with none.
 */
package app.state;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Named extension bundles survive a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class ExtendableSavedStateTest {

    @Test
    public void namedBundlesSurviveAParcelAndAnEmptyStateStaysEmpty() {
        ExtendableSavedState state = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        Bundle tabs = new Bundle();
        tabs.putInt("selected", 2);
        Bundle player = new Bundle();
        player.putString("channel", "news");
        state.states.put("tabs", tabs);
        state.states.put("player", player);

        ExtendableSavedState read = throughParcel(state);
        assertEquals(2, read.states.size());
        assertEquals(2, read.states.get("tabs").getInt("selected"));
        assertEquals("news", read.states.get("player").getString("channel"));

        assertEquals(0, throughParcel(new ExtendableSavedState(AbsSavedState.EMPTY_STATE)).states.size());
    }

    private static ExtendableSavedState throughParcel(ExtendableSavedState state) {
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Writing leaves the position at the end; rewinding to 0 lets CREATOR read from the first
        // byte.
        parcel.setDataPosition(0);
        ExtendableSavedState read = ExtendableSavedState.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after CREATOR has read it.
        parcel.recycle();
        return read;
    }
}
