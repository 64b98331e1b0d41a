/*
 * Copies a bundled asset byte for byte to the external storage root under the same name, then
 * sends an ACTION_VIEW intent typed as an Android package so the system installer opens it.
 */
package im.xinsheng.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ApkInstaller {

    /**
     * 把assets中的apk复制到外部存储，交给系统安装程序安装。复制失败时返回false。
     */
    public static boolean installFromAssets(Context context, String assetsApk) {
        File apk = new File(Environment.getExternalStorageDirectory(), assetsApk);
        try {
            InputStream in = context.getAssets().open(assetsApk);
            OutputStream out = new FileOutputStream(apk);
            // Read in 8 KB chunks; write uses count, not the buffer length, because the last read
            // usually fills only part of the buffer.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // true means the installer was asked to open the file, not that installation succeeded.
        return true;
    }
}
