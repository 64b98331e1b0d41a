/*
 * Handles the save button by starting PersonService with the save action and no extras attached.
 * The values to send are the ones already held in MyApp.
 */
package im.xinsheng;

import android.content.Intent;
import android.view.View;

import im.xinsheng.service.PersonService;

/**
 * 保存：把 MyApp 里的信息交给 PersonService 发送。
 */
public class InfoSaveClickListener implements View.OnClickListener {

    private final PersonInfoActivity activity;

    public InfoSaveClickListener(PersonInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent saveIntent = new Intent(activity, PersonService.class);
        // PersonInfoReceiver checks for this same action string when it shows the save toast.
        saveIntent.setAction("im.xinsheng.savepersoninfo");
        activity.startService(saveIntent);
    }
}
