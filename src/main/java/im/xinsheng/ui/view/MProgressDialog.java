/*
 * A loading dialog with its own style that inflates a layout holding a ProgressWheel and forwards
 * progress values to it.
 */
package im.xinsheng.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import im.xinsheng.R;

public class MProgressDialog extends Dialog {

    private ProgressWheel pw;

    public MProgressDialog(Context context) {
        super(context, R.style.Dialog_LoadingCircle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_progress);
        pw = (ProgressWheel) findViewById(R.id.progressBarTwo);
    }

    /**
     * pw is only assigned in onCreate, so calling this before the dialog is created throws a
     * NullPointerException.
     */
    public void setProgress(int p) {
        pw.setProgress(p);
    }
}
