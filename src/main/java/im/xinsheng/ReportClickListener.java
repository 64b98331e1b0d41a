/*
 * Handles the report button: it sends nothing itself and only asks the activity to show the
 * confirmation dialog.
 */
package im.xinsheng;

import android.view.View;

/**
 * 举报按钮：先弹出确认对话框。
 */
public class ReportClickListener implements View.OnClickListener {

    private final PersonActivity activity;

    public ReportClickListener(PersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showReportDialog();
    }
}
