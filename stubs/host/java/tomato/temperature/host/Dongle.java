// Host stand-in (stubs/host): the thermometer dongle in the headset jack. It answers the app's
// AudioRecord reads (Robolectric's ShadowAudioRecord source) with the frames it is given, coded as
// the pulse lengths that parsePcm decodes, paced like a microphone at 44.1 kHz; plug() and unplug()
// send the HEADSET_PLUG broadcast sticky, as Android does, and after unplug() the microphone hears
// silence until playing() is called again.
package tomato.temperature.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/**
 * Each frame is sent as: a preamble of short cycles (3 + 3 samples), one sync cycle of 40 samples
 * (the only cycle from 35 to 45 samples), the bits after nibble 0's leading 1 as one full cycle
 * each (1: 32 samples, 0: 14 samples), a short high that closes the last cycle, and a pause of
 * silence. The frames given are sent in turn, over and over. Levels are +-12000, well beyond the
 * app's threshold.
 */
public class Dongle implements ShadowAudioRecord.AudioRecordSource {
    public static final int RATE = 44100;
    private static final short LEVEL = 12000;
    private static final int PREAMBLE_CYCLES = 120;
    private static final int PAUSE = 1500;

    /** The one the microphone hears; a read still running on another hears silence. */
    private static volatile Dongle heard;

    private final List<short[]> signals = new ArrayList<>();
    private int signalIndex;
    private int position;
    private long startNanos = -1;
    private long samplesSent;

    private Dongle(byte[]... frames) {
        for (byte[] frame : frames) {
            signals.add(encode(frame));
        }
    }

    /** Makes the microphone hear these frames, in turn, from now on. */
    public static Dongle playing(byte[]... frames) {
        Dongle dongle = new Dongle(frames);
        heard = dongle;
        ShadowAudioRecord.setSource(dongle);
        return dongle;
    }

    public static void plug(Context context) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
    }

    /** The jack reports the unplug a moment after the signal stops, once the last read has been handed on. */
    public static void unplug(Context context) {
        playing();
        LockSupport.parkNanos(100_000_000L);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
    }

    /** Type 4 frame: object, human, ambient (deg C, x100) and the firmware. */
    public static byte[] currentFrame(double object, double human, double ambient, int firmware) {
        byte[] frame = new byte[17];
        frame[0] = 9;
        frame[1] = 4;
        putNibbles(frame, 4, 4, (int) Math.round(object * 100));
        putNibbles(frame, 8, 4, (int) Math.round(human * 100));
        putNibbles(frame, 12, 4, (int) Math.round(ambient * 100));
        frame[16] = (byte) firmware;
        return frame;
    }

    /** Type 1 or 2 frame: a calibration page of 14 coefficients (see TemperLib). */
    public static byte[] coefficientFrame(int type, int[] coefficients) {
        byte[] frame = new byte[70];
        frame[0] = 9;
        frame[1] = (byte) type;
        for (int k = 0; k < coefficients.length; k++) {
            putNibbles(frame, 2 + 4 * k, 4, coefficients[k]);
        }
        return frame;
    }

    /** Type 3 frame: thermopile and ambient ADC values and the firmware (see TemperLib). */
    public static byte[] measureFrame(int objectAdc, int ambientAdc, int firmware) {
        byte[] frame = new byte[24];
        frame[0] = 9;
        frame[1] = 3;
        putNibbles(frame, 2, 4, objectAdc);
        putNibbles(frame, 6, 4, ambientAdc);
        putNibbles(frame, 22, 2, firmware);
        return frame;
    }

    /** Least significant nibble first; negative values as two's complement. */
    private static void putNibbles(byte[] frame, int first, int count, int value) {
        for (int i = 0; i < count; i++) {
            frame[first + i] = (byte) ((value >> (4 * i)) & 0x0F);
        }
    }

    /** The samples the dongle sends for one frame, pause included. */
    public static short[] encode(byte[] frame) {
        List<Short> samples = new ArrayList<>();
        for (int i = 0; i < PREAMBLE_CYCLES; i++) {
            cycle(samples, 3);
        }
        cycle(samples, 20);
        for (int bit = 1; bit < frame.length * 4; bit++) {
            boolean one = ((frame[bit / 4] >> (3 - bit % 4)) & 1) == 1;
            cycle(samples, one ? 16 : 7);
        }
        level(samples, LEVEL, 3);
        level(samples, (short) 0, PAUSE);
        short[] signal = new short[samples.size()];
        for (int i = 0; i < signal.length; i++) {
            signal[i] = samples.get(i);
        }
        return signal;
    }

    private static void cycle(List<Short> samples, int half) {
        level(samples, LEVEL, half);
        level(samples, (short) -LEVEL, half);
    }

    private static void level(List<Short> samples, short value, int count) {
        for (int i = 0; i < count; i++) {
            samples.add(value);
        }
    }

    @Override
    public synchronized int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
        pace(sizeInShorts);
        boolean silent = signals.isEmpty() || this != heard;
        for (int i = 0; i < sizeInShorts; i++) {
            short[] signal = silent ? null : signals.get(signalIndex);
            if (signal == null) {
                audioData[offsetInShorts + i] = 0;
                continue;
            }
            audioData[offsetInShorts + i] = signal[position++];
            if (position == signal.length) {
                position = 0;
                signalIndex = (signalIndex + 1) % signals.size();
            }
        }
        return sizeInShorts;
    }

    /** Waits until a microphone would have recorded this many more samples; an interrupt stops waiting. */
    private void pace(int count) {
        if (startNanos < 0) {
            startNanos = System.nanoTime();
        }
        samplesSent += count;
        long due = startNanos + samplesSent * 1_000_000_000L / RATE;
        long wait;
        while ((wait = due - System.nanoTime()) > 0 && !Thread.currentThread().isInterrupted()) {
            LockSupport.parkNanos(wait);
        }
    }
}
