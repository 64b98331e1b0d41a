/*
 * Button handler that cancels the age dialog without storing anything.
 */
package im.xinsheng;

import android.content.DialogInterface;

/**
 * 取消修改年龄。
 */
public class AgeCancelListener implements DialogInterface.OnClickListener {

    public AgeCancelListener(PersonInfoActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
