package cn.jpush.android.api;

/**
 * Stand-in for the JPush push service SDK (not served by any registry): only the action that its
 * service broadcasts when the user opens a notification.
 */
public class JPushInterface {

    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
}
