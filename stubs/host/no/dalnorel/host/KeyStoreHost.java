/*
 * Test host hook, not a stand-in of its own: Robolectric calls it (service file
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin) before it creates
 * each test's Application, whose onCreate already needs the keystore. It installs
 * FakeAndroidKeyStore and empties it, so every test starts on a new phone.
 */
package no.dalnorel.host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public final class KeyStoreHost implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        FakeAndroidKeyStore.install();
        FakeAndroidKeyStore.reset();
    }
}
