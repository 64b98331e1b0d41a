/*
 * Shows a fixed layout and does nothing beyond inflating it.
 */
package im.xinsheng;

import android.app.Activity;
import android.os.Bundle;

/**
 * 显示应用的二维码图片。
 */
public class QrcodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
    }
}
