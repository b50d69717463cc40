/*
 * Presenter that reports its simple class name as its tag and, on stop, clears its disposable
 * container before the base stop logic runs.
 */
package code.ui.main_section_setting.notifications;

import code.ui.base.BaseContract;
import code.ui.base.BasePresenter;

import io.reactivex.disposables.CompositeDisposable;

public final class NotificationsPresenter extends BasePresenter<BaseContract.View>
    implements NotificationsContract.Presenter {

  private final String simpleName = NotificationsPresenter.class.getSimpleName();
  private CompositeDisposable disposables = new CompositeDisposable();

  @Override
  public String getTAG() {
    return simpleName;
  }

  @Override
  public void onStop() {
    // clear() disposes the current subscriptions but leaves the container usable for later ones.
    disposables.clear();
    super.onStop();
  }
}
