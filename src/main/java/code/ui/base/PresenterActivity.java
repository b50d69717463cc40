/*
 * Base for activities whose lifecycle drives a presenter. onCreate() runs the superclass setup,
 * then calls the subclass's inject() with a component built for this activity, then setupViews(),
 * then creates a Handler. Each later lifecycle callback calls the superclass first and then
 * forwards the event to whatever getPresenter() returns, skipping it when that is null. Activity
 * results are forwarded too, after their request code is normalised.
 */
package code.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.CallSuper;

import code.SuperCleanerApp;
import code.di.PresenterComponent;
import code.di.PresenterModule;
import code.utils.consts.ActivityRequestCode;
import code.utils.interfaces.IBaseView;
import code.utils.interfaces.ITag;
import code.utils.permissions.PermissionManager;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.ArraysKt;

public abstract class PresenterActivity extends BaseActivity implements BaseContract$View, IBaseView, ITag {

    /**
     * Set in onCreate() to a Handler bound to the looper of the thread running onCreate().
     */
    private Handler handler;
    public Map<Integer, View> views2 = new LinkedHashMap<>();

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    @CallSuper
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setupViews() and before any later lifecycle callback, so by the time those
        // run the subclass has already received its component.
        inject(SuperCleanerApp.g.a().a(new PresenterModule(this)));
        setupViews();
        setHandler(new Handler());
    }

    @Override
    @CallSuper
    protected void onStart() {
        super.onStart();
        BaseContract$Presenter<?> presenter = getPresenter();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public BaseActivity getActivity2() {
        return this;
    }

    @Override
    @CallSuper
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes above the highest known code are truncated to their lower 16 bits
        if (requestCode > ((ActivityRequestCode) ArraysKt.Q(ActivityRequestCode.values())).getCode()) {
            requestCode &= 65535;
        }
        BaseContract$Presenter<?> presenter = getPresenter();
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    @CallSuper
    protected void onResume() {
        super.onResume();
        BaseContract$Presenter<?> presenter = getPresenter();
        if (presenter != null) {
            presenter.onResume();
        }
        // Runs after the presenter's onResume, and also runs when there is no presenter.
        PermissionManager.j.h();
    }

    @Override
    @CallSuper
    protected void onPause() {
        super.onPause();
        BaseContract$Presenter<?> presenter = getPresenter();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    @CallSuper
    protected void onStop() {
        super.onStop();
        BaseContract$Presenter<?> presenter = getPresenter();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    @CallSuper
    protected void onDestroy() {
        super.onDestroy();
        BaseContract$Presenter<?> presenter = getPresenter();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    /**
     * May return null; every lifecycle forwarder above checks for that and then skips the
     * presenter call.
     */
    protected abstract BaseContract$Presenter<?> getPresenter();

    public abstract void inject(PresenterComponent presenterComponent);

    protected abstract void setupViews();
}
