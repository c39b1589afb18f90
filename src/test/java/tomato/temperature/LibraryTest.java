/*
 * Exercises the library's own read thread and preference store rather than the app's copies of
 * them. The thread is fed a fake dongle frame and its CSV log is checked. It is then fed a
 * microphone that only returns errors, and must still end on interrupt. The library preference
 * object is written both one value at a time and as a batch, and the stored file is checked as
 * well as the cache.
 */
package tomato.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.media.AudioRecord;

import com.alronor.temperandroid.partrontemperlib.sharedpref.TemperaturePreference;
import com.alronor.temperandroid.partrontemperlib.temperature.TempReadThread;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import tomato.temperature.host.Dongle;

/** The library package: its read thread and its preferences. */
public class LibraryTest extends AppTest {

    @Test
    public void libraryThreadLogsTheComputedTemperatures() throws Exception {
        // The log lands in the app's external files directory; the test only polls for the file to
        // exist, so it reads whatever the thread has flushed by then.
        File log = new File(app.getExternalFilesDir(null), "realtime_log.csv");
        Dongle.playing(Dongle.currentFrame(-3.5, 36.5, 22.0, 3));
        // The real-time log switch is static, so it is reset in the finally block; otherwise every
        // later thread in the run would keep writing the log.
        TempReadThread.UseRealTimeLog = true;
        TempReadThread thread = new TempReadThread();
        thread.start();
        try {
            waitUntil(log::exists, 10000);
        } finally {
            // Interrupt, then a join bounded to two seconds, so a thread that is slow to stop does
            // not block the suite or spill into the next test.
            thread.interrupt();
            thread.join(2000);
            TempReadThread.UseRealTimeLog = false;
        }
        List<String> lines = Files.readAllLines(log.toPath());
        String[] fields = lines.get(0).split(",");
        // time, coefficient count, 2 coefficients, raw object, raw ambient, object, ambient, ...
        assertEquals(15, fields.length);
        // Field 6 is the object value and field 7 the ambient value: the first and third arguments
        // given to currentFrame, -3.5 and 22.0, come back unchanged as text.
        assertEquals("-3.5", fields[6]);
        assertEquals("22.0", fields[7]);
    }

    @Test
    public void libraryThreadStopsWhileTheRecorderFails() throws Exception {
        // Every read from the fake microphone now returns ERROR_INVALID_OPERATION, so the thread
        // never gets a sample.
        microphoneReads(() -> AudioRecord.ERROR_INVALID_OPERATION);
        TempReadThread thread = new TempReadThread();
        thread.start();
        // The 300 ms pause lets the thread run into the failing reads before the interrupt, so the
        // test covers stopping from inside that loop.
        Thread.sleep(300);
        thread.interrupt();
        thread.join(2000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void libraryPreferencesKeepTheirValues() {
        // Each setter writes through at once, which is why the file named "temperature" already
        // holds 7000 under "m_threshold" on the next lines.
        TemperaturePreference.get().set_THRESHOLD(7000);
        TemperaturePreference.get().setKeyTempUnit(1);
        assertEquals(7000, TemperaturePreference.get().get_THRESHOLD());
        assertEquals(1, TemperaturePreference.get().getTempUnit());
        assertEquals(7000, app.getSharedPreferences("temperature", 0).getInt("m_threshold", 0));

        // a batch survives a remove in between; a removed key is gone from the cache too
        TemperaturePreference preferences = TemperaturePreference.get();
        // With auto-commit off, the put and the remove below only queue up, and the single commit
        // writes both.
        preferences.setAutoCommit(false);
        preferences.put("batched", 5);
        preferences.remove("m_threshold");
        preferences.commit();
        assertEquals(5, app.getSharedPreferences("temperature", 0).getInt("batched", 0));
        // After the remove, get falls back to the given default of -1, which shows that 7000 was
        // dropped from the in-memory cache and not only from the file.
        assertEquals(-1, (int) preferences.get("m_threshold", -1));
    }
}
