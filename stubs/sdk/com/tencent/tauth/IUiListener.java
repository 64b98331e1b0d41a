/*
 * Stand-in for the QQ open SDK's (com.tencent.tauth) callback interface, which is not served by
 * any registry. Written from the app's callers: the results of sign-in and share calls.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
