/*
 * Cancels the delete-feed confirmation dialog and sends nothing to the server.
 */
package im.xinsheng;

import android.content.DialogInterface;

/**
 * 不删除动态。
 */
public class DeleteFeedCancelListener implements DialogInterface.OnClickListener {

    public DeleteFeedCancelListener(PersonFeedActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
