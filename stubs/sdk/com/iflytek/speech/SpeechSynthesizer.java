/*
 * Imitates the speech engine's text-to-speech API but produces no sound, unlike the real
 * synthesizer, which plays synthesized audio. Here startSpeaking only schedules timed listener
 * callbacks, tagged with a per-utterance token so that stopSpeaking can drop the ones not yet run.
 */
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the speech engine app's synthesizer (com.iflytek.speech; the engine is the separate
 * com.iflytek.speechcloud app, which no registry serves). It keeps its parameters, holds the voice
 * packs it ships with (reported by "local_speakers" as name:title;name:title, none when the engine
 * app is missing) and speaks a text one character at a time at the "speed" parameter, answering
 * its listener on the main looper: onSpeakBegin, onSpeakProgress from 0 to 100, onCompleted(0);
 * isSpeaking is true meanwhile.
 */
public class SpeechSynthesizer implements ISpeechModule {

    private static final int ERROR_EMPTY_TEXT = 20009;
    private static final int ERROR_NO_VOICE = 20010;
    private static final String[][] VOICE_PACKS = {{"xiaoyan", "晓燕"}, {"xiaofeng", "晓峰"}};

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new HashMap<String, String>();
    private Object mSpeech;

    public SpeechSynthesizer(Context context, final InitListener listener) {
        mContext = context;
        final int code = SpeechUtility.initCode(context);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(SpeechSynthesizer.this, code);
            }
        });
    }

    public void setParameter(String key, String value) {
        mParams.put(key, value);
    }

    public String getParameter(String key) {
        if ("local_speakers".equals(key)) {
            return localSpeakers();
        }
        return mParams.get(key);
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        if (!SpeechUtility.isComponentInstalled(mContext)) {
            return SpeechUtility.ERROR_COMPONENT_NOT_INSTALLED;
        }
        if (text == null || text.length() == 0) {
            return ERROR_EMPTY_TEXT;
        }
        String voice = mParams.get("voice_name");
        if (voice != null && !localSpeakers().contains(voice + ":")) {
            return ERROR_NO_VOICE;
        }
        stopSpeaking(listener);
        final Object speech = new Object();
        mSpeech = speech;
        long start = SystemClock.uptimeMillis();
        // These timings are invented by this stub rather than following any audio. For example,
        // speed 50 gives 300 - 100 = 200 ms per character and speed 100 gives 100 ms, so a
        // 4-character text completes after 800 ms at the default speed.
        long perChar = 300 - 2 * Math.max(0, Math.min(100, param("speed", 50)));
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onSpeakBegin();
                } catch (RemoteException e) {
                    // the caller's side went away
                }
            }
        }, speech, start);
        for (int i = 0; i <= text.length(); i++) {
            final int percent = i * 100 / text.length();
            final boolean done = i == text.length();
            mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onSpeakProgress(percent);
                        if (done) {
                            mSpeech = null;
                            listener.onCompleted(0);
                        }
                    } catch (RemoteException e) {
                        // the caller's side went away
                    }
                }
            }, speech, start + i * perChar);
        }
        return 0;
    }

    public boolean isSpeaking() {
        return mSpeech != null;
    }

    public void stopSpeaking(SynthesizerListener listener) {
        if (mSpeech != null) {
            mHandler.removeCallbacksAndMessages(mSpeech);
            mSpeech = null;
        }
    }

    public void destory() {
        stopSpeaking(null);
    }

    private String localSpeakers() {
        StringBuilder packs = new StringBuilder();
        if (SpeechUtility.isComponentInstalled(mContext)) {
            for (String[] pack : VOICE_PACKS) {
                packs.append(packs.length() > 0 ? ";" : "").append(pack[0]).append(':').append(pack[1]);
            }
        }
        return packs.toString();
    }

    private long param(String key, long def) {
        try {
            return Long.parseLong(mParams.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
