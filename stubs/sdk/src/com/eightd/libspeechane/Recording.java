// Stand-in for the speech SDK's audio capture (com.eightd.libspeechane.Recording): records the
// microphone into a 16 kHz mono 16-bit WAV file and tells its listener when the capture has ended.
package com.eightd.libspeechane;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Recording {
    public static final int RATE = 16000;

    /** Told on the thread that stopped the capture, once the WAV file is complete. */
    public interface Listener {
        void onRecordEnd(String wavPath);
    }

    private static Recording instance = null;
    private AudioRecord record = null;
    private Thread thread = null;
    private volatile boolean running = false;
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    private String wavPath = null;
    private Listener listener = null;

    public static synchronized Recording getInstance() {
        if (instance == null) {
            instance = new Recording();
        }
        return instance;
    }

    /** Starts capturing; throws when the microphone cannot be had. */
    public synchronized void startRecording(Context context, String path, Listener l) {
        stopRecording();
        if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("RECORD_AUDIO not granted");
        }
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), RATE / 5);
        final AudioRecord r = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size * 2);
        if (r.getState() != AudioRecord.STATE_INITIALIZED) {
            r.release();
            throw new IllegalStateException("microphone unavailable");
        }
        r.startRecording();
        record = r;
        wavPath = path;
        listener = l;
        pcm.reset();
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[RATE / 5];
                long start = System.nanoTime();
                long bytes = 0;
                while (running) {
                    // no more than real time has delivered (a device's read waits for it anyway)
                    long due = (System.nanoTime() - start) * RATE / 1000000000L * 2;
                    if (due - bytes < 2) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            return;
                        }
                        continue;
                    }
                    int n = r.read(buf, 0, (int) Math.min(buf.length, (due - bytes) & ~1L));
                    if (n <= 0) {
                        return;
                    }
                    synchronized (pcm) {
                        pcm.write(buf, 0, n);
                    }
                    bytes += n;
                }
            }
        }, "recording");
        thread.start();
    }

    /** Ends the capture and writes the WAV; does nothing when idle. */
    public void stopRecording() {
        Listener l;
        String path;
        synchronized (this) {
            if (!running) {
                return;
            }
            running = false;
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            record.stop();
            record.release();
            record = null;
            byte[] data;
            synchronized (pcm) {
                data = pcm.toByteArray();
            }
            try {
                writeWav(new File(wavPath), data);
            } catch (IOException e) {
                e.printStackTrace();
            }
            l = listener;
            path = wavPath;
            listener = null;
        }
        if (l != null) {
            l.onRecordEnd(path);
        }
    }

    public boolean isRecording() {
        return running;
    }

    private static void writeWav(File f, byte[] data) throws IOException {
        f.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(f);
        try {
            out.write(new byte[] { 'R', 'I', 'F', 'F' });
            writeInt(out, 36 + data.length);
            out.write(new byte[] { 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ' });
            writeInt(out, 16);
            writeShort(out, 1);
            writeShort(out, 1);
            writeInt(out, RATE);
            writeInt(out, RATE * 2);
            writeShort(out, 2);
            writeShort(out, 16);
            out.write(new byte[] { 'd', 'a', 't', 'a' });
            writeInt(out, data.length);
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static void writeInt(OutputStream out, int v) throws IOException {
        writeShort(out, v & 0xffff);
        writeShort(out, (v >>> 16) & 0xffff);
    }

    private static void writeShort(OutputStream out, int v) throws IOException {
        out.write(v & 0xff);
        out.write((v >>> 8) & 0xff);
    }
}
