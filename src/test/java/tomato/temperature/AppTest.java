package tomato.temperature;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import tomato.temperature.Common.PTDCommon;
import tomato.temperature.connect.ConnectState;
import tomato.temperature.sharedpref.TemperaturePreference;
import tomato.temperature.temperature.TempReadThread;

/**
 * Base of the app tests: Robolectric keeps the app's static state between tests, so it is reset
 * here, and every activity a test starts is destroyed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    @Before
    public void resetSharedState() {
        app = RuntimeEnvironment.getApplication();
        TemperaturePreference.get().clear();
        com.alronor.temperandroid.partrontemperlib.sharedpref.TemperaturePreference.get().clear();
        PTDCommon.KFDA = false;
        PTDCommon.PTD200_FORCE = false;
        PTDCommon.THRESH = 2000;
        PTDCommon.ConnectionStatus = false;
        PTDCommon.displayTemperatureStatus = false;
        PTDCommon.surfaceMeasureStatus = false;
        PTDCommon.RECORING_USED_BY = false;
        PTDCommon.TEMPREADTHREAD_STATUS = PTDCommon.TEMPREADTHREAD_UNKNOWN;
        PTDCommon.MTP1_READY = false;
        PTDCommon.MTP2_READY = false;
        PTDCommon.firmware_version = 0;
        PTDCommon.timerwork = 0;
        TempReadThread.smconfig = 0;
        TempReadThread.coefficients_cnt = 2;
        TemperatureMainBodyFragment.tempValue = 0;
    }

    @After
    public void destroyActivities() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the app itself
            }
            idle();
        }
        ShadowAudioRecord.clearSource();
    }

    /** Pauses, stops and destroys a started activity, as when the user leaves it. */
    protected void close(Activity activity) {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
                controllers.remove(controller);
                idle();
                return;
            }
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** The main screen, with the permissions allowed as a user would. */
    protected MainActivity startMain(Intent intent) {
        shadowOf(app).grantPermissions(MainActivity.StoragePermissions);
        return start(MainActivity.class, intent);
    }

    protected MainActivity startMain() {
        return startMain(new Intent(app, MainActivity.class));
    }

    /**
     * Starts a body round with the volume-down key on a connected main screen, then hands it the
     * human readings as the read thread would (firmware 3 dongle).
     */
    protected static void bodyRound(MainActivity main, float... humanReadings) {
        main.onCapsuleConnectState(ConnectState.SUCCESS);
        idle();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        PTDCommon.firmware_version = 3;
        humanReadings(main, humanReadings);
    }

    protected static void humanReadings(MainActivity main, float... values) {
        for (float value : values) {
            main.returnIBleInforInterfaceCb(30f, 25f, 0f, value);
        }
    }

    /** From now on each microphone read gives what this returns (an error code), or throws as it does. */
    protected static void microphoneReads(IntSupplier read) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                return read.getAsInt();
            }
        });
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper in real time until the condition holds, at most realMillis, then once
     * more, so what a thread posted before reaching that state has run.
     */
    protected static void waitUntil(BooleanSupplier condition, long realMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + realMillis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
        idle();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
