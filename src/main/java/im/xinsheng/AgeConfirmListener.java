/*
 * Confirms the age dialog: parses the typed age, stores it in MyApp, then redraws the info list
 * from the values in MyApp.
 */
package im.xinsheng;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * 确认年龄：空的或不是数字时记为 0（未设置）。
 */
public class AgeConfirmListener implements DialogInterface.OnClickListener {

    private final PersonInfoActivity activity;
    private final EditText editText;

    public AgeConfirmListener(PersonInfoActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int age;
        // The text is trimmed first, so " 25 " parses as 25; "abc" or empty text throws and
        // becomes 0, which the adapter shows as unset.
        try {
            age = Integer.parseInt(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            age = 0;
        }
        MyApp.setAge(age);
        activity.infoAdapter.setValues(MyApp.getGender(), MyApp.getAge(), MyApp.getHearing(),
                MyApp.getLocation());
    }
}
