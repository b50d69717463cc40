/*
 * Runs an RxJava Observable built by a subclass on a scheduler made from the injected Executor,
 * and keeps the current subscription in a single field. Every execute variant goes through
 * prepareObservable, which disposes the previous subscription and stores the params before
 * subscribing. The callback variants then move delivery onto the main-thread scheduler.
 */
package code.jobs.task.base;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;

@Deprecated
public abstract class ObservableTask<Params, Result> {
    private MainThread mainThread;
    private Executor executor;

    private Disposable disposable;
    private Params params;

    public ObservableTask(MainThread mainThread, Executor executor) {
        this.mainThread = mainThread;
        this.executor = executor;
    }

    private Observable<Result> prepareObservable(Params params) {
        // Cancelling first means a new run replaces the old one instead of overlapping it.
        cancel(); this.params = params;
        return createObservable(params).subscribeOn(getSubscribeScheduler());
    }

    protected abstract Observable<Result> createObservable(Params params);

    public void cancel() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose(); disposable = null;
        }
    }

    public void execute(Params params) {
        // The empty error lambda gives errors a handler, so RxJava does not route them to its
        // global error handler, and results are ignored.
        disposable = prepareObservable(params).subscribe(result -> { }, error -> { });
    }

    public void executeWithCallback(Params params, Consumer<Result> consumer) {
        disposable = prepareObservable(params).materialize().observeOn(getObserveScheduler())
                .dematerialize(notification -> notification).subscribe(consumer, error -> { });
    }

    public void executeWithCallbacks(Params params, Consumer<Result> consumer, Consumer<Throwable> throwable) {
        disposable = prepareObservable(params).materialize().observeOn(getObserveScheduler())
                .dematerialize(notification -> notification).subscribe(consumer, throwable);
    }

    protected Scheduler getSubscribeScheduler() {
        return Schedulers.from(executor);
    }

    protected Scheduler getObserveScheduler() {
        return mainThread.getScheduler();
    }

    /**
     * True before any run and after cancel; otherwise it follows the subscription's own disposed
     * flag.
     */
    public boolean isFinished() {
        return disposable == null || disposable.isDisposed();
    }
}
