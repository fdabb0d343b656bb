/*
 * Application entry point that, at process start, builds a global WatchingLogger around a
 * MiveoKaaSLogger watching one fixed message, wraps it in a verbose Plop tree, and initialises the
 * shared KAAS instance with that logger.
 */
package no.dalnorel.app;

import android.app.Application;

import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.logging.Plop;

import java.util.Collections;

import no.dalnorel.app.util.WatchingLogger;

public class App extends Application {
    /**
     * Shared across threads, hence volatile; both stay null until other code assigns them.
     */
    public volatile static String currentUsername = null;
    public volatile static String currentBid = null;

    @Override
    public void onCreate() {
        super.onCreate();

        WatchingLogger watchingLogger = WatchingLogger.createGlobal(new MiveoKaaSLogger(),
            Collections.singletonList("[BLE][MainState] Finalized"));
        KAAS.Config config = new KAAS.Config(this).setLogger(new Plop.Tree(Plop.Level.VERBOSE, watchingLogger));
        KAAS.shared.init(config);
    }
}
