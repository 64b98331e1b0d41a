/*
 * On confirmation, starts PersonService with the report action and puts the reported user's id in
 * the userId extra. The outcome is not awaited here.
 */
package im.xinsheng;

import android.content.DialogInterface;
import android.content.Intent;

import im.xinsheng.service.PersonService;

/**
 * 确认举报：交给 PersonService 发送。
 */
public class ReportConfirmListener implements DialogInterface.OnClickListener {

    private final PersonActivity activity;

    public ReportConfirmListener(PersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent reportIntent = new Intent(activity, PersonService.class);
        reportIntent.setAction("im.xinsheng.reportperson");
        reportIntent.putExtra("userId", activity.userId);
        activity.startService(reportIntent);
    }
}
