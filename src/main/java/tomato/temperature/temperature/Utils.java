package tomato.temperature.temperature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tomato.temperature.Common.PTDCommon;
import tomato.temperature.R;
import tomato.temperature.TemperatureApplication;
import tomato.temperature.sharedpref.TemperaturePreference;

/**
 * Helpers shared by the screens and the read threads: rounding and unit text, the dongle's power
 * signal, the alarm tone, screenshots, the real-time log and permissions.
 */
public class Utils {
    private static final String TAG = "Utils";

    /** The power signal: a 4 kHz square wave, 12 samples a period at 48 kHz, one second looped. */
    private static final int POWER_RATE = 48000;
    private static final int POWER_PERIOD = 12;
    /** The alarm tone: 250 ms of 1 kHz, then 250 ms of silence. */
    private static final int ALARM_RATE = 44100;
    private static final int ALARM_PART = ALARM_RATE / 4;

    private static Context soundContext;
    private static MediaPlayer powerPlayer;
    private static AudioTrack powerTrack;
    private static AudioTrack alarmTrack;
    private static byte[] alarmBeep;

    /**
     * Rounds half up to the given number of decimals. NaN and infinities come back unchanged.
     */
    public static float roundUp2(double value, int digits) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return (float) value;
        }
        return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * The temperature in the chosen unit (0 Celsius, 1 Fahrenheit) with one decimal. The decimal
     * mark is always '.', since the chart parses this text back into a number.
     */
    public static String rtnTempUnitvalue(float celsius, boolean withUnit) {
        int unit = TemperaturePreference.get().getTempUnit();
        float value = unit == 1 ? celsius * 9f / 5f + 32f : celsius;
        String text = String.format(Locale.US, "%.1f", roundUp2(value, 1));
        if (!withUnit) {
            return text;
        }
        return text + (unit == 1 ? "˚F" : "˚C");
    }

    /**
     * Reads a 16-bit two's complement value: 0xFFFF gives -1, 0x8000 gives -32768.
     */
    public static float plusOrMinus(float raw) {
        int value = (int) raw & 0xFFFF;
        return value >= 0x8000 ? value - 0x10000 : value;
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Decodes a picture scaled down by a power of two, so that it is still at least the requested
     * size.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getFirmwareVer() {
        return String.valueOf(PTDCommon.firmware_version);
    }

    /**
     * Saves the view as a PNG in the Pictures folder, tells the gallery and returns the file.
     */
    public static File screenshot(Context context, View view) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        String name = "temperature_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".png";
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file;
    }

    /**
     * Appends one line to realtime_log.csv in the app's external files folder.
     */
    public static void writeLog(String line) {
        File file = new File(TemperatureApplication.getAppContext().getExternalFilesDir(null), "realtime_log.csv");
        try {
            FileWriter writer = new FileWriter(file, true);
            try {
                writer.write(line + "\n");
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "writeLog", e);
        }
    }

    public void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (!hasStoragePermission(activity, permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public boolean hasStoragePermission(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Prepares the power signal of the sound kind chosen at start: the raw square_4000_1min file
     * when PTDCommon.SOUNDSEL is 1, else a generated square wave.
     */
    public static void setplaySound2(Context context) {
        soundContext = context;
        if (PTDCommon.SOUNDSEL == 1) {
            powerPlayer = MediaPlayer.create(context, R.raw.square_4000_1min);
            if (powerPlayer != null) {
                powerPlayer.setLooping(true);
            }
        } else {
            short[] wave = new short[POWER_RATE];
            for (int i = 0; i < wave.length; i++) {
                wave[i] = (i % POWER_PERIOD) < POWER_PERIOD / 2 ? Short.MAX_VALUE : -Short.MAX_VALUE;
            }
            powerTrack = new AudioTrack(AudioManager.STREAM_MUSIC, POWER_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, wave.length * 2, AudioTrack.MODE_STATIC);
            byte[] bytes = pcm16(wave);
            powerTrack.write(bytes, 0, bytes.length);
            powerTrack.setLoopPoints(0, wave.length, -1);
        }
    }

    /**
     * Plays the power signal from startMs milliseconds on.
     */
    public static void playSound2(int startMs) {
        if (powerPlayer != null) {
            powerPlayer.seekTo(startMs);
            powerPlayer.start();
        } else if (powerTrack != null && powerTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            powerTrack.setPlaybackHeadPosition((int) ((long) startMs * POWER_RATE / 1000 % POWER_RATE));
            powerTrack.play();
        }
    }

    public static void stopSound2() {
        if (powerPlayer != null && powerPlayer.isPlaying()) {
            powerPlayer.pause();
        }
        if (powerTrack != null && powerTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            powerTrack.pause();
        }
    }

    public static void setVolumeMax() {
        Context context = soundContext != null ? soundContext : TemperatureApplication.getAppContext();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    /**
     * Starts the alarm tone if it is not playing and writes its beep; the writes pace the caller.
     */
    public static void playSound() {
        if (alarmTrack == null) {
            short[] beep = new short[ALARM_PART];
            for (int i = 0; i < beep.length; i++) {
                beep[i] = (short) (Math.sin(2 * Math.PI * 1000 * i / ALARM_RATE) * 16000);
            }
            alarmBeep = pcm16(beep);
            alarmTrack = new AudioTrack(AudioManager.STREAM_ALARM, ALARM_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, ALARM_PART * 2, AudioTrack.MODE_STREAM);
            alarmTrack.play();
        }
        alarmTrack.write(alarmBeep, 0, alarmBeep.length);
    }

    /**
     * Writes the pause that follows each beep.
     */
    public static void playwrite() {
        if (alarmTrack != null) {
            alarmTrack.write(new byte[ALARM_PART * 2], 0, ALARM_PART * 2);
        }
    }

    /** 16-bit PCM samples as the little-endian bytes an AudioTrack takes. */
    private static byte[] pcm16(short[] samples) {
        ByteBuffer buffer = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.asShortBuffer().put(samples);
        return buffer.array();
    }

    public static void stopSound() {
        if (alarmTrack != null) {
            alarmTrack.stop();
            alarmTrack.release();
            alarmTrack = null;
        }
    }
}
