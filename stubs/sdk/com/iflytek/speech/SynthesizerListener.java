package com.iflytek.speech;

import android.os.RemoteException;

/**
 * Stand-in for the speech engine app's speaking callback (com.iflytek.speech). The engine is
 * another app, so every call may fail as a remote call does.
 */
public interface SynthesizerListener {

    void onSpeakBegin() throws RemoteException;

    void onSpeakPaused() throws RemoteException;

    void onSpeakResumed() throws RemoteException;

    void onBufferProgress(int percent) throws RemoteException;

    void onSpeakProgress(int percent) throws RemoteException;

    void onCompleted(int code) throws RemoteException;

    abstract class Stub implements SynthesizerListener {
    }
}
