package com.alronor.temperandroid.partrontemperlib.temperature;

import java.util.ArrayDeque;

/**
 * The temperature maths of the read threads and the pages.
 *
 * <p>Frames are nibble arrays as parsePcm returns them: nibble 0 is 9, nibble 1 the type, and
 * multi-nibble values are sent least significant nibble first.
 * <ul>
 * <li>Type 4 (current firmware): object, human and ambient temperature x100 as 16-bit two's
 * complement in nibbles 4-7, 8-11 and 12-15, the firmware in nibble 16.</li>
 * <li>Types 1 and 2 (older firmware): calibration pages 1 and 2. Nibbles 2-69 are 34 bytes, each
 * from two nibbles, low nibble first ({@link #P_make_data}). Bytes 2k and 2k+1 are coefficient k
 * (k = 0..13) as a 16-bit two's complement value, low byte first ({@link #P_Coeff_calc_2}); bytes
 * 28-33 are reserved. Page 1 calibrates the surface mode (one coefficient set, smconfig -80), page
 * 2 the body mode (smconfig -79).</li>
 * <li>Type 3 (older firmware): a measurement. Nibbles 2-5 the thermopile ADC value (16-bit two's
 * complement), nibbles 6-9 the ambient sensor ADC value (16-bit unsigned), nibbles 22-23 the
 * firmware (nibble 22 low, 23 high); the others reserved ({@link #P_make_raw_data}).</li>
 * </ul>
 *
 * <p>Calibration model of the older firmware, with the coefficients c of one page:
 * <ul>
 * <li>ambient (deg C) = 25 + (ambientAdc - c[0]) / c[1]: c[0] is the ADC value at 25 deg C, c[1]
 * the ADC counts per deg C;</li>
 * <li>object (K) = (ambient(K)^4 + (objectAdc - c[3]) / c[2] * 1e6)^(1/4), then + c[4] / 100 deg
 * C: the thermopile gives c[2] counts per 1e6 K^4 of radiance difference, c[3] is its offset and
 * c[4] an offset in hundredths of a degree.</li>
 * </ul>
 *
 * <p>Emissivity: a surface of emissivity ems at Ts, with the ambient at Ta, is seen by a sensor
 * calibrated on a black body as Tmeas^4 = ems * Ts^4 + (1 - ems) * Ta^4, so Ts^4 = (Tmeas^4 - (1 -
 * ems) * Ta^4) / ems (temperatures in kelvin). Ems 1 gives the measured temperature back.
 */
public class TemperLib {
    private static final double KELVIN = 273.15;
    private static final int SLOPE_WINDOW = 5;

    private final ArrayDeque<Float> ambientHistory = new ArrayDeque<>();
    private final ArrayDeque<Float> degreeHistory = new ArrayDeque<>();
    private final ArrayDeque<Float> slopeHistory = new ArrayDeque<>();
    private Float lastAmbientAverage;

    private static float movingAverage(ArrayDeque<Float> history, float value, int window) {
        history.addLast(value);
        while (history.size() > Math.max(1, window)) {
            history.removeFirst();
        }
        float sum = 0;
        for (float v : history) {
            sum += v;
        }
        return sum / history.size();
    }

    /** Average of the last window ambient readings, this one included. */
    public float P_MAVR_AmbDegree(float ambient, int window) {
        return movingAverage(ambientHistory, ambient, window);
    }

    /** Average of the last window object (or human) readings, this one included. */
    public float P_MAVR_Degree(float degree, int window) {
        return movingAverage(degreeHistory, degree, window);
    }

    /** Change of the averaged ambient since the previous reading; 0 for the first. */
    public double P_MAVRGetSlopeByDegree(float ambientAverage) {
        double slope = lastAmbientAverage == null ? 0 : ambientAverage - lastAmbientAverage;
        lastAmbientAverage = ambientAverage;
        return slope;
    }

    /** Average of the last SLOPE_WINDOW slopes. */
    public double P_MAVR_slope(float slope) {
        return movingAverage(slopeHistory, slope, SLOPE_WINDOW);
    }

    /** True while the slope stays within +-limit, that is while the ambient is steady. */
    public boolean P_slope_abs(float limit, float slope) {
        return Math.abs(slope) <= limit;
    }

    /** Radiance (K^4) of a temperature in deg C. */
    public double P_get_sTmeas(double temperature) {
        return Math.pow(temperature + KELVIN, 4);
    }

    /** Radiance of the surface itself: the reflected part of the ambient removed. */
    public double P_get_sTs(double ems, double sTmeas, double ambient) {
        return (sTmeas - (1 - ems) * Math.pow(ambient + KELVIN, 4)) / ems;
    }

    /** Temperature (deg C) back from a radiance. */
    public double P_get_finalTargetTemp(double sTs) {
        return Math.pow(sTs, 0.25) - KELVIN;
    }

    /**
     * Final body temperature step. The forehead runs colder than the body, the more so the colder
     * it is: readings of 36.0 and above are kept, a lower reading is raised by a quarter of its
     * distance to 36.0 (34.0 gives 34.5).
     */
    public double P_FT_Algorithm(double temperature) {
        if (temperature >= 36.0) {
            return temperature;
        }
        return temperature + (36.0 - temperature) * 0.25;
    }

    /** Calibration page: 34 bytes from nibbles 2-69, low nibble first. */
    public static void P_make_data(byte[] frame, int[] data) {
        for (int k = 0; k < data.length; k++) {
            data[k] = (frame[2 + 2 * k] & 0x0F) | (frame[3 + 2 * k] & 0x0F) << 4;
        }
    }

    /** Coefficient k from bytes 2k (low) and 2k+1 (high), 16-bit two's complement. */
    public static void P_Coeff_calc_2(int[] data, int[] coefficients) {
        for (int k = 0; k < coefficients.length; k++) {
            coefficients[k] = (short) (data[2 * k] | data[2 * k + 1] << 8);
        }
    }

    /** Measurement frame: raw[0] thermopile ADC (signed), raw[1] ambient ADC (unsigned). */
    public static void P_make_raw_data(byte[] frame, double[] raw) {
        raw[0] = (short) nibbles(frame, 2, 4);
        raw[1] = nibbles(frame, 6, 4);
    }

    private static int nibbles(byte[] frame, int first, int count) {
        int value = 0;
        for (int i = first + count - 1; i >= first; i--) {
            value = value << 4 | (frame[i] & 0x0F);
        }
        return value;
    }

    /** Object temperature (deg C) from the ADC values with one coefficient set. */
    public static double P_ApplyTPCoefficientsToRawData(int[] coefficients, double objectAdc, double ambientAdc) {
        double ambientKelvin = P_GetCorrectedTemp_TP(coefficients, ambientAdc) + KELVIN;
        double radiance = Math.pow(ambientKelvin, 4) + (objectAdc - coefficients[3]) / coefficients[2] * 1e6;
        return Math.pow(radiance, 0.25) - KELVIN + coefficients[4] / 100.0;
    }

    /** Ambient temperature (deg C) from its ADC value. */
    public static double P_GetCorrectedTemp_TP(int[] coefficients, double ambientAdc) {
        return 25 + (ambientAdc - coefficients[0]) / coefficients[1];
    }
}
