/*
 * Stores the chosen gender in MyApp, then redraws the info list and closes the dialog. Index 1
 * maps to female and any other index to male.
 */
package im.xinsheng;

import android.content.DialogInterface;

/**
 * 选择性别：0 男，1 女。
 */
public class GenderChoiceListener implements DialogInterface.OnClickListener {

    private final PersonInfoActivity activity;

    public GenderChoiceListener(PersonInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MyApp.setGender(which == 1 ? "女" : "男");
        activity.infoAdapter.setValues(MyApp.getGender(), MyApp.getAge(), MyApp.getHearing(),
                MyApp.getLocation());
        dialog.dismiss();
    }
}
