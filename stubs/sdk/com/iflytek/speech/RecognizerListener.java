package com.iflytek.speech;

import android.os.RemoteException;

/**
 * Stand-in for the speech engine app's recognition callback (com.iflytek.speech). The engine is
 * another app, so every call may fail as a remote call does.
 */
public interface RecognizerListener {

    void onBeginOfSpeech() throws RemoteException;

    void onEndOfSpeech() throws RemoteException;

    void onVolumeChanged(int volume) throws RemoteException;

    void onResult(RecognizerResult result, boolean isLast) throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    abstract class Stub implements RecognizerListener {
    }
}
