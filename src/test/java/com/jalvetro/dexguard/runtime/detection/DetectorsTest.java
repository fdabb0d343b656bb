package com.jalvetro.dexguard.runtime.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** The safety checks KAAS.init runs: the Robolectric phone passes, an unsafe phone does not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DetectorsTest {
    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void cleanPhonePassesEveryCheck() {
        assertEquals(0, RootDetector.isDeviceRooted(application));
        assertEquals(0, EmulatorDetector.isRunningInEmulator(application));
        assertEquals(0, DebugDetector.isDebuggable(application));
        assertEquals(0, DebugDetector.isDebuggerConnected());
    }

    @Test
    public void unsafePhoneIsDetected() {
        application.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertNotEquals(0, DebugDetector.isDebuggable(application));

        ShadowBuild.setTags("release-keys,test-keys");
        assertNotEquals(0, RootDetector.isDeviceRooted(application));

        ShadowBuild.setHardware("ranchu");
        assertNotEquals(0, EmulatorDetector.isRunningInEmulator(application));
    }
}
