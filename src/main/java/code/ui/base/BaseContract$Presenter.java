package code.ui.base;

import android.content.Intent;

/**
 * Callbacks mirror the activity lifecycle. PresenterActivity calls each one after the activity's
 * own super call.
 */
public interface BaseContract$Presenter<V> {

    void attachView(V view);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

}
