/*
 * Dismisses the dialog passed to the constructor whenever the view it is attached to is clicked.
 */
package im.xinsheng;

import android.app.Dialog;
import android.view.View;

/**
 * 点击大图关闭对话框。
 */
public class PhotoDismissListener implements View.OnClickListener {

    private final Dialog dialog;

    public PhotoDismissListener(PersonFeedActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
