/*
 * Stand-in for the QQ open SDK's (com.tencent.tauth) error type, which is not served by any
 * registry. The app only receives it in IUiListener.onError and reads nothing from it.
 */
package com.tencent.tauth;

public class UiError {
}
