package com.iflytek.speech;

/**
 * Stand-in for the speech engine app's module type (com.iflytek.speech, reached through the
 * separate com.iflytek.speechcloud app; no registry serves it): what InitListener.onInit names as
 * the recognizer or synthesizer that finished its init.
 */
public interface ISpeechModule {
}
