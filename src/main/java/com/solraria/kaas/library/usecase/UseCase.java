package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.exception.ApiUnauthorizedException;
import com.solraria.kaas.library.Callable;
import com.solraria.kaas.library.Callback;
import com.solraria.kaas.library.LibraryUtils;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.PostExecutionThread;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

/**
 * This is the base for all use cases. Subclasses override buildSingle or buildFlowable, and
 * single or flowable wraps the result with session closing, logging and threading.
 */
public abstract class UseCase<T, Params>
{
    private final ThreadExecutor      executor;
    private final PostExecutionThread scheduler;
    private final CloseSession        closeSession;

    /**
     * Initialize executor and scheduler to interact with repository thread and push to main thread.
     *
     * @param executor  Executor where we will execute the calls to repository.
     * @param scheduler Scheduler to push to main thread.
     */
    protected UseCase(final ThreadExecutor executor, final PostExecutionThread scheduler)
    {
        this.executor = executor;
        this.scheduler = scheduler;
        // With no closeSession, ApiUnauthorizedException is passed through like any other error.
        this.closeSession = null;
    }

    /**
     * Initialize here closeSession and executor to interact with repository.
     *
     * @param executor  Executor where we execute the calls to repository.
     * @param scheduler Scheduler to push to main thread.
     * @param closeSession Closes the session when the API reports an unauthorized call.
     */
    protected UseCase(final ThreadExecutor executor, final PostExecutionThread scheduler, final CloseSession closeSession)
    {
        this.executor = executor;
        this.scheduler = scheduler;
        this.closeSession = closeSession;
    }

    protected abstract String getName();

    /**
     * Implement this method to specify what callable will use.
     *
     * @param params Simple params to execute the callable.
     * @return RxJava Flowable to use.
     */
    protected Flowable<T> buildFlowable(Params params)
    {
        throw new UnsupportedOperationException("Method not found in implementation");
    }

    /**
     * Implement this method to specify what callable will use.
     *
     * @param params Simple params to execute the callable.
     * @return RxJava Single to use.
     */
    protected Single<T> buildSingle(final Params params)
    {
        throw new UnsupportedOperationException("Method not found in implementation");
    }

    public Callable<T, Single<T>> single(final Params params)
    {
        // The order matters. Error conversion comes first, so the logs show the converted error.
        // compose comes last, so the whole chain, including logging, subscribes on the executor
        // and delivers on the post-execution scheduler.
        return new SingleCallable(buildSingle(params).onErrorResumeNext(this::onSingleError)
                                                      .doOnError(throwable -> logError(params, throwable))
                                                      .doOnSuccess(t -> logSuccess(params, t))
                                                      .doOnDispose(() -> logAborted(params))
                                                      .compose(this::applySingle));
    }

    /**
     * This is the same wrapping as single, but for multi-value streams. Every emitted item is
     * logged as a success.
     */
    public Callable<T, Flowable<T>> flowable(final Params params)
    {
        return new FlowableCallable(buildFlowable(params).onErrorResumeNext(this::onFlowableError)
                                                          .doOnError(throwable -> logError(params, throwable))
                                                          .doOnNext(t -> logSuccess(params, t))
                                                          .doOnCancel(() -> logAborted(params))
                                                          .compose(this::applyFlowable));
    }

    private SingleSource<T> onSingleError(final Throwable throwable) throws Exception
    {
        // The session is closed only for an unauthorized API error, and only when a closeSession
        // was injected.
        if (throwable instanceof ApiUnauthorizedException && LibraryUtils.isNotNull(closeSession))
        {
            // Even after a successful close, the caller gets SessionClosedException and must
            // open the session again. If closing itself fails, its error is passed on
            // instead.
            return closeSession.buildSingle(null)
                            .flatMap(aBoolean -> Single.error(new SessionClosedException("SDK session is closed, " +
                                                                                         "call KAAS#openSession() first")));
        }
        else
        {
            return Single.error(throwable);
        }
    }

    private Publisher<T> onFlowableError(final Throwable throwable) throws Exception
    {
        if (throwable instanceof ApiUnauthorizedException && LibraryUtils.isNotNull(closeSession))
        {
            return closeSession.buildSingle(null)
                            .toFlowable()
                            .flatMap(aBoolean -> Flowable.error(new SessionClosedException("SDK session is closed, " +
                                                                                           "call KAAS#openSession() first")));
        }
        else
        {
            return Flowable.error(throwable);
        }
    }

    private SingleSource<T> applySingle(final Single<T> single)
    {
        // The work runs on the executor's threads, and results arrive on the scheduler from
        // PostExecutionThread.
        return single.subscribeOn(Schedulers.from(executor)).observeOn(scheduler.getScheduler());
    }

    private Publisher<T> applyFlowable(final Flowable<T> flowable)
    {
        return flowable.subscribeOn(Schedulers.from(executor)).observeOn(scheduler.getScheduler());
    }

    private void logSuccess(final Params params, final T t) throws Exception
    {
        Plop.tag(getName());
        if (LibraryUtils.isNotNull(params))
        {
            Plop.i("Success.\nParams: %s.\nResult: %s", params.toString(), t.toString());
        }
        else
        {
            Plop.i("Success.\nResult: %s", t.toString());
        }
    }

    private void logError(final Params params, final Throwable throwable) throws Exception
    {
        Plop.tag(getName());
        if (LibraryUtils.isNotNull(params))
        {
            Plop.e(throwable, "Error: %s.\nParams: %s", throwable.getClass().getCanonicalName(), params.toString());
        }
        else
        {
            Plop.e(throwable, "Error: %s.", throwable.getClass().getCanonicalName());
        }
    }

    private void logAborted(final Params params) throws Exception
    {
        Plop.tag(getName());
        if (LibraryUtils.isNotNull(params))
        {
            Plop.w("Aborted.\nParams: %s", params.toString());
        }
        else
        {
            Plop.w("Aborted");
        }
    }

    /**
     * Callable over a Single, tracking its execution state.
     */
    final class SingleCallable implements Callable
    {
        private final Single<T> single;
        private Disposable           disposable;
        private State                state;

        SingleCallable(Single<T> single)
        {
            this.state  = State.PENDING;
            this.single = single;
        }

        @Override
        public final T sync() throws Throwable
        {
            checkStateNotRunning(state);
            // This blocks the calling thread until the Single finishes. The state becomes RUNNING
            // on subscribe and COMPLETED on success, error or dispose.
            return single.doOnSubscribe(this::onSubscribe)
                         .doFinally(this::onTerminate)
                         .blockingGet();
        }

        @Override
        public final void async(final Callback callback)
        {
            if (LibraryUtils.isNull(callback))
            {
                throw new IllegalArgumentException("callback is null");
            }
            checkStateNotRunning(state);
            // RUNNING is set before subscribing, so a second async call made during subscription
            // sees the running state.
            state = State.RUNNING;
            disposable = single.doFinally(this::onComplete)
                               .subscribe(callback::onSuccess, callback::onError);
        }

        @Override
        public final State getState()
        {
            return state;
        }

        @Override
        public final void cancel()
        {
            // The state becomes COMPLETED even if the run was never started.
            state = State.COMPLETED;
            if (LibraryUtils.isNotNull(disposable))
            {
                if (!disposable.isDisposed())
                {
                    disposable.dispose();
                }
                disposable = null;
            }
        }

        @Override
        public final Object reactivex()
        {
            checkStateNotRunning(state);
            // Nothing runs here. The state changes only when the caller subscribes to the returned
            // Single.
            return single.doOnSubscribe(this::onSubscribeRunning)
                         .doFinally(this::onFinally);
        }

        private void onSubscribe(final Disposable disposable) throws Exception
        {
            this.disposable = disposable;
            state           = State.RUNNING;
        }

        private void onTerminate() throws Exception
        {
            state = State.COMPLETED;
        }

        private void onSubscribeRunning(final Disposable disposable) throws Exception
        {
            this.disposable = disposable;
            state           = State.RUNNING;
        }

        private void onComplete() throws Exception
        {
            state = State.COMPLETED;
        }

        private void onFinally() throws Exception
        {
            state = State.COMPLETED;
        }
    }

    /**
     * Callable over a Flowable, tracking its execution state.
     */
    final class FlowableCallable implements Callable
    {
        private final Flowable<T> flowable;
        private Disposable              disposable;
        private Subscription subscription;
        private State                   state;

        FlowableCallable(Flowable<T> flowable)
        {
            this.state    = State.PENDING;
            this.flowable = flowable;
        }

        @Override
        public final T sync() throws Throwable
        {
            // A Flowable can emit many values, so there is no single blocking result.
            throw new UnsupportedOperationException("This method may emit multiple values, use asynchronous execution");
        }

        @Override
        public final void async(final Callback callback)
        {
            if (LibraryUtils.isNull(callback))
            {
                throw new IllegalArgumentException("callback is null");
            }
            checkStateNotRunning(state);
            state = State.RUNNING;
            disposable = flowable.doFinally(this::onFinally)
                                 .subscribe(callback::onSuccess, callback::onError);

        }

        @Override
        public final State getState()
        {
            return state;
        }

        @Override
        public final void cancel()
        {
            state = State.COMPLETED;
            // async() fills disposable and reactivex() fills subscription. cancel handles
            // whichever path was used.
            if (LibraryUtils.isNotNull(disposable))
            {
                if (!disposable.isDisposed())
                {
                    disposable.dispose();
                }
                disposable = null;
            }
            if (LibraryUtils.isNotNull(subscription))
            {
                subscription.cancel();
                subscription = null;
            }
        }

        @Override
        public final Object reactivex()
        {
            checkStateNotRunning(state);
            // Nothing runs until the caller subscribes. The subscription is kept so cancel() can
            // stop it.
            return flowable.doOnSubscribe(this::onSubscribe)
                           .doFinally(this::onComplete);
        }

        private void onSubscribe(final Subscription subscription) throws Exception
        {
            this.subscription = subscription;
            state             = State.RUNNING;
        }

        private void onComplete() throws Exception
        {
            state = State.COMPLETED;
        }

        private void onFinally() throws Exception
        {
            state = State.COMPLETED;
        }
    }
}
