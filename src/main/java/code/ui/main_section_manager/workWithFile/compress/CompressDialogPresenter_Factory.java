/*
 * Supplies CompressDialogPresenter instances to Dagger, and the presenter needs no dependencies.
 * create always returns one shared factory, built on first use through the nested holder class,
 * while every get call makes a new presenter via newInstance.
 */
package code.ui.main_section_manager.workWithFile.compress;

import dagger.internal.Factory;

public final class CompressDialogPresenter_Factory implements Factory<CompressDialogPresenter> {
    private static final class InstanceHolder {
        static final CompressDialogPresenter_Factory INSTANCE = new CompressDialogPresenter_Factory();
    }

    @Override
    public CompressDialogPresenter get() {
        return newInstance();
    }

    public static CompressDialogPresenter_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static CompressDialogPresenter newInstance() {
        return new CompressDialogPresenter();
    }
}
