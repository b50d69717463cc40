/*
 * Defines the base MVP pair every screen extends. A View lends its activity, context and lifecycle
 * owner, and a Presenter is typed by the view it attaches to and is told of each lifecycle step.
 */
package code.ui.base;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LifecycleOwner;

import code.utils.interfaces.IBaseView;

/**
 * The two sides of every screen's MVP contract.
 */
public interface BaseContract {

    interface View extends IBaseView {

        /**
         * Gives the hosting activity to the presenter side. PresenterActivity returns itself here.
         */
        BaseActivity getBaseActivity();

        /**
         * Null for a fragment that is not attached.
         */
        Context getContext();

        LifecycleOwner getLifecycleOwner();
    }

    /**
     * Callbacks mirror the activity lifecycle. PresenterActivity calls each one after the activity's
     * own super call.
     */
    interface Presenter<V> {

        void attachView(V view);

        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onDestroy();

        /**
         * data may be null when the started activity returned no Intent.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
