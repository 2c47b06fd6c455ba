package com.jalrorix.dscsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashHandsOverToLoginAfterThreeSeconds() {
        StubServer.ensureRunning();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(MainActivity.class.getName(), Ui.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void olderInstalledVersionIsOfferedTheUpdateAndLaterGoesOn() throws Exception {
        StubServer.ensureRunning();
        // the installed app is older than version.json's version_code
        PackageInfo installed = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        installed.setLongVersionCode(0);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StubServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Available", shadowOf(update).getTitle().toString());
        assertEquals("A new version is available.", shadowOf(update).getMessage().toString());

        // the timer does nothing while the dialog shows; "Later" goes on to the login screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = Ui.nextStarted(splash);
        assertNotNull(next.getComponent());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
