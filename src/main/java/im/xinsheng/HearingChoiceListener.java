/*
 * Stores the hearing option at the tapped index in MyApp, redraws the info list, then dismisses
 * the dialog.
 */
package im.xinsheng;

import android.content.DialogInterface;

/**
 * 选择听力。
 */
public class HearingChoiceListener implements DialogInterface.OnClickListener {

    private final PersonInfoActivity activity;
    private final String[] hearings;

    public HearingChoiceListener(PersonInfoActivity activity, String[] hearings) {
        this.activity = activity;
        this.hearings = hearings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which must be a valid index into hearings, or this line throws
        // ArrayIndexOutOfBoundsException.
        MyApp.setHearing(hearings[which]);
        activity.infoAdapter.setValues(MyApp.getGender(), MyApp.getAge(), MyApp.getHearing(),
                MyApp.getLocation());
        dialog.dismiss();
    }
}
