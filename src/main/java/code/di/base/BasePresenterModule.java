/*
 * Holds the single host a presenter graph is built for, typed through generics so subclasses keep
 * the concrete Activity, Fragment or service class. Each constructor sets one field and leaves the
 * other five null, so code reading the module must look for the one non-null host.
 */
package code.di.base;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * Base for the presenter module: keeps the host the presenter graph is built for. Exactly one
 * host is set, the one the constructor was given; V is a host of no Android kind.
 */
public abstract class BasePresenterModule<A extends Activity, F extends Fragment, D extends DialogFragment,
        S extends Service, IS extends IntentService, V, R extends BroadcastReceiver> {

    protected A activity;
    protected F fragment;
    protected D dialog;
    protected S service;
    protected IS intentService;
    /**
     * No field or constructor here takes a V, so this class never stores a host of that kind
     * itself.
     */
    protected R receiver;

    public BasePresenterModule(A activity) {
        this.activity = activity;
    }

    public BasePresenterModule(F fragment) {
        this.fragment = fragment;
    }

    public BasePresenterModule(D dialog) {
        this.dialog = dialog;
    }

    public BasePresenterModule(S service) {
        this.service = service;
    }

    public BasePresenterModule(IS intentService) {
        this.intentService = intentService;
    }

    public BasePresenterModule(R receiver) {
        this.receiver = receiver;
    }
}
