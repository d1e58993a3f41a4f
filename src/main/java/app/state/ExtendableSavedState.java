/*
 * Saves a parent state plus a map from string keys to Bundles. writeToParcel writes the parent
 * state, then the entry count, then the keys and the bundles as two parallel arrays. The private
 * parcel constructor reads them back in that same order and rebuilds the map pair by pair. The
 * public constructor starts with an empty map that callers fill before the state is written.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

/**
 * A {@link Parcelable} implementation that includes the content of a state
 * extension in addition to the content of the superclass.
 */
public class ExtendableSavedState extends AbsSavedState {

    /**
     * The reference is final, but the map's contents stay mutable. Every entry present when
     * writeToParcel runs gets written out.
     */
    public final SimpleArrayMap<String, Bundle> states;

    private ExtendableSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        // The count is read first so both arrays can be sized to it. With zero, both arrays are
        // empty and the map stays empty.
        int count = source.readInt();
        String[] keys = new String[count];
        // This fills the pre-sized array, so it relies on count matching the length that
        // writeStringArray wrote.
        source.readStringArray(keys);
        Bundle[] bundles = new Bundle[count];
        source.readTypedArray(bundles, Bundle.CREATOR);
        states = new SimpleArrayMap<>(count);
        for (int i = 0; i < count; ++i) {
            // A repeated key would keep the last bundle, but the writer takes its keys from a map,
            // so each key appears once.
            states.put(keys[i], bundles[i]);
        }
    }

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        states = new SimpleArrayMap<>();
    }

    /**
     * The ClassLoaderCreator form passes the parcel's class loader on to AbsSavedState for the
     * parent state. The one-argument overload passes null instead.
     */
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {

        @Override
        public ExtendableSavedState createFromParcel(Parcel source) {
            return new ExtendableSavedState(source, null);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel source, ClassLoader loader) {
            return new ExtendableSavedState(source, loader);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }

    };

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ExtendableSavedState");
        builder.append('{');
        // The identity hash in hex tells instances apart in log output, whatever equals says.
        builder.append(Integer.toHexString(System.identityHashCode(this)));
        builder.append(" states=");
        builder.append(states);
        builder.append('}');
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent state goes first because the reading constructor calls super(source, loader)
        // before it reads the count.
        super.writeToParcel(dest, flags);
        int count = states.size();
        dest.writeInt(count);
        String[] keys = new String[count];
        Bundle[] bundles = new Bundle[count];
        // Using the same index i for key and value keeps the two arrays aligned. The reader relies
        // on this when it pairs keys[i] with bundles[i].
        for (int i = 0; i < count; ++i) {
            keys[i] = states.keyAt(i);
            bundles[i] = states.valueAt(i);
        }
        dest.writeStringArray(keys);
        dest.writeTypedArray(bundles, 0);
    }

}
