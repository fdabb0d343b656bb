/*
 * Wraps another Logger, forwarding every call to it with the same arguments, and also publishes
 * selected messages as an RxJava stream. Before forwarding, each logging method hands its message
 * string to maybeNotifyWatchers; the overloads taking only a tag and a throwable hand over the tag
 * instead. When that string equals one of the watched strings given at construction, it is emitted
 * to every current subscriber of observeMatchedMessages. Subscribers are tracked in a synchronized
 * identity set shared by subscription, disposal and emission. A process-wide instance can be set
 * once through createGlobal and read with getGlobal, which returns null until then.
 */
package no.dalnorel.app.util;

import androidx.collection.ArraySet;

import com.solraria.kaas.logging.Logger;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class WatchingLogger implements Logger {

    /**
     * Set only by createGlobal; compareAndSet from null lets at most one instance ever be stored,
     * even if several threads call createGlobal at once.
     */
    private static final AtomicReference<WatchingLogger> GLOBAL_INSTANCE = new AtomicReference<>();

    private final Logger inner;
    /**
     * Identity-based, so each emitter counts as a distinct entry whatever its equals does. The
     * synchronized wrapper locks single adds and removes, but iteration must hold the set's own
     * lock, as maybeNotifyWatchers does.
     */
    private final Set<ObservableEmitter<String>> emitters = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
    private final ArraySet<String> watchedMessages;

    public WatchingLogger(Logger inner, Collection<String> watchedMessages) {
        this.inner = Objects.requireNonNull(inner);
        // The collection is copied and the copy is never modified afterwards, so later changes to
        // the caller's collection do not change which messages are watched.
        this.watchedMessages = new ArraySet<>(watchedMessages);
    }

    public static WatchingLogger getGlobal() {
        return GLOBAL_INSTANCE.get();
    }

    /**
     * A second call throws IllegalStateException; the instance built in that call is dropped, and
     * the first one stays global.
     */
    public static WatchingLogger createGlobal(Logger inner, Collection<String> watchedMessages) {
        WatchingLogger result = new WatchingLogger(inner, watchedMessages);
        if (!GLOBAL_INSTANCE.compareAndSet(null, result)) {
            throw new IllegalStateException("Global instance was already created");
        }
        return result;
    }

    /**
     * Each subscriber's emitter is added here and removed when the subscriber disposes.
     */
    public Observable<String> observeMatchedMessages() {
        // The stream never completes or errors on its own, and messages logged before a subscriber
        // joins are not replayed to it.
        return Observable.create(emitter -> {
            emitters.add(emitter);
            emitter.setCancellable(() -> emitters.remove(emitter));
        });
    }

    @Override
    public void v(String tag, String message, Object... objects) {
        // Matching uses the message exactly as passed, before any use of objects, so a watched
        // entry must equal the format text itself.
        maybeNotifyWatchers(message);
        inner.v(tag, message, objects);
    }

    @Override
    public void v(String tag, Throwable throwable, String message, Object... objects) {
        maybeNotifyWatchers(message);
        inner.v(tag, throwable, message, objects);
    }

    @Override
    public void v(String tag, Throwable throwable) {
        // With no message in this overload, the tag is the string checked against the watched set.
        maybeNotifyWatchers(tag);
        inner.v(tag, throwable);
    }

    @Override
    public void d(String tag, String message, Object... objects) {
        maybeNotifyWatchers(message);
        inner.d(tag, message, objects);
    }

    @Override
    public void d(String tag, Throwable throwable, String message, Object... objects) {
        maybeNotifyWatchers(message);
        inner.d(tag, throwable, message, objects);
    }

    @Override
    public void d(String tag, Throwable throwable) {
        maybeNotifyWatchers(tag);
        inner.d(tag, throwable);
    }

    @Override
    public void i(String tag, String message, Object... objects) {
        maybeNotifyWatchers(message);
        inner.i(tag, message, objects);
    }

    @Override
    public void i(String tag, Throwable throwable, String message, Object... objects) {
        maybeNotifyWatchers(message);
        inner.i(tag, throwable, message, objects);
    }

    @Override
    public void i(String tag, Throwable throwable) {
        maybeNotifyWatchers(tag);
        inner.i(tag, throwable);
    }

    @Override
    public void w(String tag, String message, Object... objects) {
        maybeNotifyWatchers(message);
        inner.w(tag, message, objects);
    }

    @Override
    public void w(String tag, Throwable throwable, String message, Object... objects) {
        maybeNotifyWatchers(message);
        inner.w(tag, throwable, message, objects);
    }

    @Override
    public void w(String tag, Throwable throwable) {
        maybeNotifyWatchers(tag);
        inner.w(tag, throwable);
    }

    @Override
    public void e(String tag, String message, Object... objects) {
        maybeNotifyWatchers(message);
        inner.e(tag, message, objects);
    }

    @Override
    public void e(String tag, Throwable throwable, String message, Object... objects) {
        maybeNotifyWatchers(message);
        inner.e(tag, throwable, message, objects);
    }

    @Override
    public void e(String tag, Throwable throwable) {
        maybeNotifyWatchers(tag);
        inner.e(tag, throwable);
    }

    @Override
    public void wtf(String tag, String message, Object... objects) {
        maybeNotifyWatchers(message);
        inner.wtf(tag, message, objects);
    }

    @Override
    public void wtf(String tag, Throwable throwable, String message, Object... objects) {
        maybeNotifyWatchers(message);
        inner.wtf(tag, throwable, message, objects);
    }

    @Override
    public void wtf(String tag, Throwable throwable) {
        maybeNotifyWatchers(tag);
        inner.wtf(tag, throwable);
    }

    /**
     * Runs before the inner logger is called, so onNext reaches subscribers synchronously on the
     * logging thread first.
     */
    private void maybeNotifyWatchers(String message) {
        if (watchedMessages.contains(message)) {
            // Holding this lock is required to iterate the synchronized set, and it also keeps
            // subscribe and dispose waiting until every emitter has been called.
            synchronized (emitters) {
                for (Emitter<String> emitter : emitters) {
                    emitter.onNext(message);
                }
            }
        }
    }
}
