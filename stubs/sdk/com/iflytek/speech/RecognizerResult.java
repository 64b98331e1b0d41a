package com.iflytek.speech;

/**
 * Stand-in for the speech engine app's recognition result (com.iflytek.speech): one piece of what
 * was heard, in the engine's JSON form ({"ws":[{"cw":[{"w":...}]}]}).
 */
public class RecognizerResult {

    private final String mJson;

    RecognizerResult(String json) {
        mJson = json;
    }

    public String getResultString() {
        return mJson;
    }
}
