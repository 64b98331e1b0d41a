/*
 * Static helpers for dp and pixel conversion, Bluetooth headset status and turning a gallery Uri
 * into a file path; each reads the current system state on every call.
 */
package im.xinsheng.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class Utils {

    /**
     * 像素转为dip
     */
    public static int pxToDip(int px, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 100 px at density 1.5 gives 66.67 +
        // 0.5, so 67.
        return (int) (px / density + 0.5f);
    }

    /**
     * dip转为像素
     */
    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * 是否连接了蓝牙耳机
     */
    public static boolean isConnectedToDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // False without an adapter, with Bluetooth off, or with the headset profile in any state
        // other than connected.
        return adapter != null && adapter.isEnabled()
                && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * 图库返回的Uri转为文件路径
     */
    public static String convertUriToStringPath(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other schemes are queried for the DATA column; a failed query or no rows gives null.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
