/*
 * Builds HideNotificationsPresenter objects for Dagger from a BlockedNotificationsAppDBRepository
 * provider. create keeps the provider in a new factory, and each get fetches a repository and
 * passes it to newInstance.
 */
package code.ui.main_section_notifcations_manager.hide;

import code.data.database.app.BlockedNotificationsAppDBRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HideNotificationsPresenter_Factory implements Factory<HideNotificationsPresenter> {
    private final Provider<BlockedNotificationsAppDBRepository>  repositoryProvider;

    private HideNotificationsPresenter_Factory(final Provider<BlockedNotificationsAppDBRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public HideNotificationsPresenter get() {
        // A repository is fetched afresh for each presenter, so any sharing between presenters
        // depends on the provider's own scoping.
        return newInstance(this.repositoryProvider.get());
    }

    public static HideNotificationsPresenter_Factory create(final Provider<BlockedNotificationsAppDBRepository> repositoryProvider) {
        return new HideNotificationsPresenter_Factory(repositoryProvider);
    }

    public static HideNotificationsPresenter newInstance(final BlockedNotificationsAppDBRepository repository) {
        return new HideNotificationsPresenter(repository);
    }
}
