/*
 * Decodes an image at a power-of-two reduced size and saves it as JPEG in the app's cache
 * directory; a first bounds-only decode supplies the dimensions that pick the sample size.
 */
package im.xinsheng.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import im.xinsheng.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 压缩要上传的照片
 */
public class CompressPhoto {

    // 压缩后长边的最大像素
    private static final int MAX_SIDE = 1280;
    // JPEG 质量
    private static final int QUALITY = 80;

    /**
     * 把照片缩小到长边不超过 MAX_SIDE，存为 JPEG，返回新文件的路径
     */
    public static String compress(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Doubles inSampleSize while the long side divided by it still exceeds MAX_SIDE: a
        // 4000-pixel side gives 2000 at 2 and 1000 at 4, so 4 is used.
        while (longSide / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        // Named compress_ plus the input file name, so the same name from two folders maps to one
        // cache file, the later write replacing the earlier.
        File out = new File(MyApp.getContext().getCacheDir(),
                "compress_" + new File(path).getName());
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            bitmap.recycle();
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return out.getPath();
    }
}
