/*
 * Supplies dependency-free SectionNotificationsManagerPresenter instances to Dagger, with one new
 * presenter made per get call.
 */
package code.ui.main_section_notifcations_manager._self;

import dagger.internal.Factory;

public final class SectionNotificationsManagerPresenter_Factory implements Factory<SectionNotificationsManagerPresenter> {
    /**
     * This class is loaded only when create first reads INSTANCE, so the one shared factory is
     * built lazily and once, under class-initialization locking.
     */
    private static final class InstanceHolder {
        static final SectionNotificationsManagerPresenter_Factory INSTANCE = new SectionNotificationsManagerPresenter_Factory();
    }

    @Override
    public SectionNotificationsManagerPresenter get() {
        return newInstance();
    }

    public static SectionNotificationsManagerPresenter_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static SectionNotificationsManagerPresenter newInstance() {
        return new SectionNotificationsManagerPresenter();
    }
}
