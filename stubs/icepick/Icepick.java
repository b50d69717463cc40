// Stand-in for Icepick (frankiesardo:icepick), which no registry serves. Icepick saves and restores
// the fields a class marks with @State through an annotation-processor generated "<Class>$$Icepick"
// helper. No class of this app marks a field with @State, so there is nothing to save or restore:
// both calls keep the library's contract and leave the bundle as it is.
package icepick;

import android.os.Bundle;

public final class Icepick {

    private Icepick() {
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        // No @State fields: nothing to write into the bundle.
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        // No @State fields: nothing to read back.
    }
}
