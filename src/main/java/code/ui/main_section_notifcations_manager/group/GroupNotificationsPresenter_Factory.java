/*
 * Builds GroupNotificationsPresenter objects for Dagger from a BlockedNotificationsAppDBRepository
 * provider. create stores the provider in a new factory, and each get fetches a repository and
 * passes it to newInstance.
 */
package code.ui.main_section_notifcations_manager.group;

import code.data.database.app.BlockedNotificationsAppDBRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GroupNotificationsPresenter_Factory implements Factory<GroupNotificationsPresenter> {
    private final Provider<BlockedNotificationsAppDBRepository>  repositoryProvider;

    private GroupNotificationsPresenter_Factory(final Provider<BlockedNotificationsAppDBRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public GroupNotificationsPresenter get() {
        // The provider is queried on every get, so whether presenters share one repository depends
        // on that provider's own scoping.
        return newInstance(this.repositoryProvider.get());
    }

    public static GroupNotificationsPresenter_Factory create(final Provider<BlockedNotificationsAppDBRepository> repositoryProvider) {
        return new GroupNotificationsPresenter_Factory(repositoryProvider);
    }

    public static GroupNotificationsPresenter newInstance(final BlockedNotificationsAppDBRepository repository) {
        return new GroupNotificationsPresenter(repository);
    }
}
