// Stand-in for the speech SDK's evaluator (com.eightd.libspeechane.Recorder): runs a take of a
// reference sentence through Recording and scores each word from how much of its share of the
// recording holds voice. Messages: {"type":"AudioRecordEnd"}, then {"type":"AudioFailure","final":true}
// when no voice was heard, or {"type":"EvalResult","final":true,"words":[{"text":..,"score":0..100}]}.
package com.eightd.libspeechane;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public class Recorder {
    /** A 20 ms frame louder than this (RMS of 16-bit samples) holds voice. */
    private static final int VOICE_LEVEL = 500;

    private static Recorder instance = null;
    private final LinkedList<String> results = new LinkedList<String>();
    private int session = 0;

    public static synchronized Recorder getInstance() {
        if (instance == null) {
            instance = new Recorder();
        }
        return instance;
    }

    /** Starts a take of text captured into wavPath; throws when the capture cannot start. */
    public void start(Context context, final String text, String wavPath) {
        stop();
        final int id;
        synchronized (this) {
            id = session;
        }
        Recording.getInstance().startRecording(context, wavPath, new Recording.Listener() {
            @Override
            public void onRecordEnd(String path) {
                String result = evaluate(text, path);
                synchronized (Recorder.this) {
                    if (id == session) {
                        results.add("{\"type\":\"AudioRecordEnd\"}");
                        results.add(result);
                    }
                }
            }
        });
    }

    /** The next message of the current take, or null when there is none. */
    public synchronized String getResult() {
        return results.poll();
    }

    /** Drops the current take: its capture stops and no more of its messages arrive. */
    public void stop() {
        synchronized (this) {
            session++;
            results.clear();
        }
        Recording.getInstance().stopRecording();
    }

    static String evaluate(String text, String wavPath) {
        try {
            short[] samples = readWav(wavPath);
            String[] words = text.trim().split("\\s+");
            int frame = Recording.RATE / 50;
            int frames = samples.length / frame;
            boolean[] voiced = new boolean[frames];
            boolean heard = false;
            for (int f = 0; f < frames; f++) {
                double sum = 0;
                for (int i = f * frame; i < (f + 1) * frame; i++) {
                    sum += samples[i] * (double) samples[i];
                }
                voiced[f] = Math.sqrt(sum / frame) > VOICE_LEVEL;
                heard |= voiced[f];
            }
            JSONObject o = new JSONObject();
            o.put("final", true);
            if (!heard || words.length == 0 || words[0].isEmpty()) {
                return o.put("type", "AudioFailure").toString();
            }
            JSONArray list = new JSONArray();
            for (int w = 0; w < words.length; w++) {
                int from = w * frames / words.length;
                int to = (w + 1) * frames / words.length;
                int count = 0;
                for (int f = from; f < to; f++) {
                    if (voiced[f]) {
                        count++;
                    }
                }
                list.put(new JSONObject().put("text", words[w]).put("score", to > from ? count * 100 / (to - from) : 0));
            }
            return o.put("type", "EvalResult").put("words", list).toString();
        } catch (IOException | JSONException e) {
            return "{\"type\":\"AudioFailure\",\"final\":true}";
        }
    }

    private static short[] readWav(String path) throws IOException {
        File f = new File(path);
        byte[] data = new byte[(int) Math.max(0, f.length() - 44)];
        InputStream in = new FileInputStream(f);
        try {
            if (in.skip(44) != 44) {
                throw new IOException("not a wav");
            }
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        short[] samples = new short[data.length / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
        }
        return samples;
    }
}
