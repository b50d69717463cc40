/*
 * Keeps an application context and builds the objects other code shares: a thread pool, a
 * main-thread handle and a serializer. The constructor also has process-wide side effects, so
 * building the module changes global state.
 */
package code.di.base;

import android.content.Context;

import code.jobs.task.base.MainThread;
import code.jobs.task.base.UIThread;
import code.network.serialization.GsonSerializer;
import code.network.serialization.Serializer;
import code.utils.Res;

import io.reactivex.internal.functions.Functions;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class BaseAppModule<T extends Context> {

    protected T context;

    public BaseAppModule(T context) {
        this.context = context;
        // The new Res is not kept, so any lasting effect comes from what Res's constructor does
        // with the context.
        new Res(context);
        // RxJava routes errors it cannot deliver to this handler, and the empty consumer drops
        // them.
        RxJavaPlugins.setErrorHandler(Functions.emptyConsumer());
    }

    public Context getContext() {
        return context;
    }

    public Executor createExecutor() {
        // At most eight tasks run at once, and any extra ones wait in the pool's queue.
        return Executors.newFixedThreadPool(8);
    }

    public MainThread createMainThread() {
        return new UIThread();
    }

    public Serializer provideSerializer(GsonSerializer jsonSerializer) {
        return jsonSerializer;
    }
}
