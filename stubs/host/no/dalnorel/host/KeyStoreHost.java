/*
 * Test host hook, not a stand-in of its own: Robolectric calls it (service file
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin) before it creates
 * each test's Application, whose onCreate already needs the keystore, and installs
 * FakeAndroidKeyStore. Its entries outlive a test, as SecurityFactory's controller does, which may
 * still hold keys wrapped with them.
 *
 * Robolectric runs every test in one JVM but gives each a new Application, whose onCreate starts
 * the process-wide singletons again (WatchingLogger's global, KAAS, and the security and repository
 * factories KAAS builds on). A real process starts them once, so each test starts them afresh here.
 */
package no.dalnorel.host;

import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.security.SecurityFactory;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.logging.Plop;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import no.dalnorel.app.util.WatchingLogger;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

public final class KeyStoreHost implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        FakeAndroidKeyStore.install();
        try {
            KAAS.shared.clear();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        Plop.cleanTrees();
        ReflectionHelpers.<AtomicReference<?>>getStaticField(WatchingLogger.class, "GLOBAL_INSTANCE").set(null);
        ReflectionHelpers.setField(SecurityFactory.INSTANCE, "securityController", null);
        ReflectionHelpers.<AtomicBoolean>getField(RepositoryFactory.INSTANCE, "initialized").set(false);
        RepositoryDatabase database = ReflectionHelpers.getField(RepositoryDatabaseInstance.INSTANCE, "repositoryDatabase");
        if (database != null) {
            database.close();
        }
    }
}
