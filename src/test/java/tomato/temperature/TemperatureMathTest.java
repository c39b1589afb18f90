/*
 * Pins down the numeric core with plain calls. It checks the emissivity correction chain and the
 * adjustment of body values, the moving averages and their slopes, decoding of the older
 * coefficient and measurement frames, demodulation of the audio signal into frame nibbles, and the
 * rounding and unit text. The averaging helpers keep state inside one TemperLib instance. JUnit
 * creates a new test object for each method, so each test starts from an empty history.
 */
package tomato.temperature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alronor.temperandroid.partrontemperlib.temperature.TemperLib;

import org.junit.Test;

import java.util.Arrays;
import java.util.Locale;

import tomato.temperature.host.Dongle;
import tomato.temperature.sharedpref.TemperaturePreference;
import tomato.temperature.temperature.TempReadThread;
import tomato.temperature.temperature.Utils;

/** The maths and decoding that both pages and both read threads rest on. */
public class TemperatureMathTest extends AppTest {
    /**
     * The instance keeps the moving-average history, so the order of calls in a test determines
     * the results.
     */
    private final TemperLib lib = new TemperLib();

    @Test
    public void emissivityChainGivesTheSurfaceTemperature() {
        double sTmeas = lib.P_get_sTmeas(30.0);
        // Emissivity 1.0 gives back the measured 30.0; metal's 0.32 yields 39.872 from the same
        // reading and ambient.
        assertEquals(30.0, lib.P_get_finalTargetTemp(lib.P_get_sTs(1.0, sTmeas, 25.0)), 1e-9);
        // metal (0.32) reflects the colder room, so the surface is warmer than measured
        assertEquals(39.872, lib.P_get_finalTargetTemp(lib.P_get_sTs(0.32, sTmeas, 25.0)), 0.001);
        assertEquals(37.0, lib.P_FT_Algorithm(37.0), 1e-9);
        // 37.0 passes through P_FT_Algorithm unchanged while 34.0 becomes 34.5.
        assertEquals(34.5, lib.P_FT_Algorithm(34.0), 1e-9);
    }

    @Test
    public void movingAveragesAndAmbientSlope() {
        float[] averages = new float[4];
        double[] slopes = new double[4];
        float[] readings = {10f, 20f, 30f, 40f};
        for (int i = 0; i < readings.length; i++) {
            // Window 3 averages over the readings seen so far: 10, then (10+20)/2 = 15, then
            // (10+20+30)/3 = 20, then (20+30+40)/3 = 30 once the oldest reading drops out. Each
            // slope is the change from the previous average: 0, 5, 5, 10.
            averages[i] = lib.P_MAVR_AmbDegree(readings[i], 3);
            slopes[i] = lib.P_MAVRGetSlopeByDegree(averages[i]);
        }
        assertArrayEquals(new float[]{10f, 15f, 20f, 30f}, averages, 1e-6f);
        assertArrayEquals(new double[]{0, 5, 5, 10}, slopes, 1e-6);
        assertEquals(0.0, lib.P_MAVR_slope(0f), 1e-9);
        assertEquals(1.0, lib.P_MAVR_slope(2f), 1e-9);
        assertTrue(lib.P_slope_abs(0.002f, -0.0015f));
        assertFalse(lib.P_slope_abs(0.002f, 0.003f));
    }

    @Test
    public void olderFramesCarryCoefficientsAndAdcValues() {
        // Fourteen coefficients are sent; after the frame is unpacked into 34 data words and
        // decoded, they must come back exactly, including the negative values.
        int[] sent = {20000, 100, 10, -12, 25, 0, 0, 0, 0, 0, 0, 0, 0, -1};
        int[] data = new int[34];
        int[] coefficients = new int[14];
        TemperLib.P_make_data(Dongle.coefficientFrame(2, sent), data);
        TemperLib.P_Coeff_calc_2(data, coefficients);
        assertArrayEquals(sent, coefficients);

        double[] raw = new double[2];
        // The measurement frame decodes to the raw object ADC (-300) and raw ambient ADC (20250)
        // as doubles, with no scaling.
        TemperLib.P_make_raw_data(Dongle.measureFrame(-300, 20250, 1), raw);
        assertArrayEquals(new double[]{-300, 20250}, raw, 0);
        assertEquals(27.5, TemperLib.P_GetCorrectedTemp_TP(coefficients, 20250), 1e-9);

        int objectAdc = (int) Math.round(-12 + 10 * (Math.pow(310.15, 4) - Math.pow(300.65, 4)) / 1e6);
        // 37.0 from the thermopile, plus c[4] = 0.25
        assertEquals(37.25, TemperLib.P_ApplyTPCoefficientsToRawData(coefficients, objectAdc, 20250), 0.01);
    }

    @Test
    public void pulseCodeDecodesIntoTheFrameNibbles() {
        byte[] frame = Dongle.currentFrame(-5.25, 36.5, 23.5, 3);
        // The frame is encoded into a PCM signal and decoded again by the app's own read thread;
        // the decoded buffer can be longer, so only its first frame-length bytes are compared.
        short[] signal = Dongle.encode(frame);
        byte[] decoded = new TempReadThread(app).parsePcm(signal, signal.length);
        assertArrayEquals(frame, Arrays.copyOf(decoded, frame.length));
        // Decoded bytes 4 to 7 each hold one nibble, byte 7 being the highest; plusOrMinus turns
        // the assembled value into -525, the -5.25 of the frame in hundredths.
        int object = ((decoded[7] << 4 | decoded[6]) << 4 | decoded[5]) << 4 | decoded[4];
        assertEquals(-525f, Utils.plusOrMinus(object), 0f);
    }

    @Test
    public void unitTextRoundsHalfUpWithAPoint() {
        // roundUp2 rounds half up: 2.345 at two places gives 2.35.
        assertEquals(2.35f, Utils.roundUp2(2.345, 2), 0f);
        Locale before = Locale.getDefault();
        // The German locale writes a comma as the decimal mark, so "36.5" shows the text always
        // uses a point; the old locale is restored in finally so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("36.5", Utils.rtnTempUnitvalue(36.46f, false));
            TemperaturePreference.get().setKeyTempUnit(1);
            // With unit preference 1 and the suffix flag set, 37.0 °C is shown as 98.6˚F.
            assertEquals("98.6˚F", Utils.rtnTempUnitvalue(37.0f, true));
        } finally {
            Locale.setDefault(before);
        }
    }
}
