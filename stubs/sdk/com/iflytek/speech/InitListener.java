package com.iflytek.speech;

/**
 * Stand-in for the speech engine app's init callback (com.iflytek.speech): code 0 when the engine
 * (the com.iflytek.speechcloud app) is on the device, an error code otherwise.
 */
public interface InitListener {

    void onInit(ISpeechModule module, int code);
}
