/*
 * Supplies ExtractDialogPresenter instances to Dagger with no dependencies. create returns one
 * shared factory, made on first use by the nested holder, and each get builds a new presenter.
 */
package code.ui.main_section_manager.workWithFile.extract;

import dagger.internal.Factory;

public final class ExtractDialogPresenter_Factory implements Factory<ExtractDialogPresenter> {
    private static final class InstanceHolder {
        static final ExtractDialogPresenter_Factory INSTANCE = new ExtractDialogPresenter_Factory();
    }

    @Override
    public ExtractDialogPresenter get() {
        return newInstance();
    }

    public static ExtractDialogPresenter_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static ExtractDialogPresenter newInstance() {
        return new ExtractDialogPresenter();
    }
}
