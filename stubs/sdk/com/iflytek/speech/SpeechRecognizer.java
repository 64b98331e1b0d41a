package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the speech engine app's recognizer (com.iflytek.speech; the engine is the separate
 * com.iflytek.speechcloud app, which no registry serves). A listening session hears what the
 * stand-in's microphone ({@link #setMicrophone}) holds, one clause at a time, and answers its
 * listener on the main looper as the engine app's replies arrive: onBeginOfSpeech, a volume for
 * each clause heard, and after the end-of-speech silence (vad_eos) or stopListening,
 * onEndOfSpeech and one result a clause in the engine's JSON form, the last with isLast. With
 * nothing said it answers onError(10118) after the begin-of-speech wait (vad_bos) or at
 * stopListening. Punctuation is kept when the "params" parameter holds asr_ptt=1.
 */
public class SpeechRecognizer implements ISpeechModule {

    private static final int ERROR_NO_SPEECH = 10118;
    /** How long one clause takes to say. */
    private static final long CLAUSE_MS = 300;
    private static final String PUNCTUATION = "，。！？；、,.!?;";
    private static final Pattern WORD = Pattern.compile("[A-Za-z0-9']+ ?|\\S");

    private static String sWords;
    private static int sVolume;

    /** The stand-in's microphone: what the user says next (null: nothing) and how loud (0-30). */
    public static void setMicrophone(String words, int volume) {
        sWords = words;
        sVolume = volume;
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new HashMap<String, String>();
    private Session mSession;

    public SpeechRecognizer(Context context, final InitListener listener) {
        mContext = context;
        final int code = SpeechUtility.initCode(context);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(SpeechRecognizer.this, code);
            }
        });
    }

    public void setParameter(String key, String value) {
        mParams.put(key, value);
    }

    public int startListening(RecognizerListener listener) {
        if (!SpeechUtility.isComponentInstalled(mContext)) {
            return SpeechUtility.ERROR_COMPONENT_NOT_INSTALLED;
        }
        end();
        final Session session = new Session(listener, sWords, sVolume);
        sWords = null;
        mSession = session;
        session.call(Call.BEGIN, 0, null, false, session.start);
        for (int i = 0; i < session.clauses.size(); i++) {
            session.call(Call.VOLUME, session.volume, null, false, session.start + (i + 1) * CLAUSE_MS);
        }
        long endAt = session.clauses.isEmpty()
                ? session.start + param("vad_bos", 4000)
                : session.start + session.clauses.size() * CLAUSE_MS + param("vad_eos", 1000);
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                finish(session);
            }
        }, session, endAt);
        return 0;
    }

    /** Ends the recording now; what was heard so far is recognized. */
    public void stopListening(RecognizerListener listener) {
        if (mSession != null) {
            finish(mSession);
        }
    }

    /** Ends the session with no answer. */
    public void cancel(RecognizerListener listener) {
        end();
    }

    public void destory() {
        end();
    }

    private void end() {
        if (mSession != null) {
            mHandler.removeCallbacksAndMessages(mSession);
            mSession = null;
        }
    }

    private void finish(Session session) {
        end();
        long now = SystemClock.uptimeMillis();
        int heard = (int) Math.min(session.clauses.size(), (now - session.start) / CLAUSE_MS);
        if (heard == 0) {
            session.call(Call.ERROR, ERROR_NO_SPEECH, null, false, now);
            return;
        }
        session.call(Call.END, 0, null, false, now);
        boolean punctuation = !"0".equals(paramOf("params", "asr_ptt", "1"));
        for (int i = 0; i < heard; i++) {
            session.call(Call.RESULT, 0, toJson(session.clauses.get(i), i + 1, punctuation), i == heard - 1, now);
        }
    }

    private long param(String key, long def) {
        try {
            return Long.parseLong(mParams.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A value inside a parameter of the form "k1=v1,k2=v2". */
    private String paramOf(String key, String name, String def) {
        String all = mParams.get(key);
        if (all != null) {
            for (String pair : all.split(",")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && kv[0].trim().equals(name)) {
                    return kv[1].trim();
                }
            }
        }
        return def;
    }

    private static List<String> splitClauses(String words) {
        List<String> clauses = new ArrayList<String>();
        if (words == null) {
            return clauses;
        }
        StringBuilder clause = new StringBuilder();
        for (int i = 0; i < words.length(); i++) {
            char c = words.charAt(i);
            clause.append(c);
            boolean lastOfRun = i + 1 == words.length() || PUNCTUATION.indexOf(words.charAt(i + 1)) < 0;
            if (PUNCTUATION.indexOf(c) >= 0 && lastOfRun) {
                clauses.add(clause.toString());
                clause.setLength(0);
            }
        }
        if (clause.toString().trim().length() > 0) {
            clauses.add(clause.toString());
        }
        return clauses;
    }

    /** One clause as the engine writes it: a ws entry a word, its best candidate in cw. */
    private static String toJson(String clause, int sn, boolean punctuation) {
        try {
            JSONArray ws = new JSONArray();
            Matcher m = WORD.matcher(clause);
            while (m.find()) {
                String w = m.group();
                if (!punctuation && PUNCTUATION.indexOf(w.charAt(0)) >= 0) {
                    continue;
                }
                JSONObject cw = new JSONObject().put("sc", 0).put("w", w);
                ws.put(new JSONObject().put("bg", 0).put("cw", new JSONArray().put(cw)));
            }
            return new JSONObject().put("sn", sn).put("bg", 0).put("ed", 0).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private enum Call { BEGIN, VOLUME, END, RESULT, ERROR }

    private class Session {
        final RecognizerListener listener;
        final List<String> clauses;
        final int volume;
        final long start = SystemClock.uptimeMillis();

        Session(RecognizerListener listener, String words, int volume) {
            this.listener = listener;
            this.clauses = splitClauses(words);
            this.volume = volume;
        }

        /** Posts one answer to the listener for the given time; cancel drops those not yet run. */
        void call(Call call, int arg, String json, boolean isLast, long time) {
            mHandler.postAtTime(new Answer(this, call, arg, json, isLast), this, time);
        }
    }

    private class Answer implements Runnable {
        final Session session;
        final Call call;
        final int arg;
        final String json;
        final boolean isLast;

        Answer(Session session, Call call, int arg, String json, boolean isLast) {
            this.session = session;
            this.call = call;
            this.arg = arg;
            this.json = json;
            this.isLast = isLast;
        }

        @Override
        public void run() {
            RecognizerListener l = session.listener;
            try {
                switch (call) {
                    case BEGIN: l.onBeginOfSpeech(); break;
                    case VOLUME: l.onVolumeChanged(arg); break;
                    case END: l.onEndOfSpeech(); break;
                    case RESULT: l.onResult(new RecognizerResult(json), isLast); break;
                    case ERROR: l.onError(arg); break;
                }
            } catch (RemoteException e) {
                // the caller's side went away: nothing more to tell it
            }
        }
    }
}
