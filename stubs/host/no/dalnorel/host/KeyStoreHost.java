/*
 * Test host hook, not a stand-in of its own: Robolectric calls it (service file
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin) before it creates
 * each test's Application, whose onCreate already needs the keystore, and installs
 * FakeAndroidKeyStore. Its entries outlive a test, as SecurityFactory's controller does, which may
 * still hold keys wrapped with them.
 */
package no.dalnorel.host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public final class KeyStoreHost implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        FakeAndroidKeyStore.install();
    }
}
