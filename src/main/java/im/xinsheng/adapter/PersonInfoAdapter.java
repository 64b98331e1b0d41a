/*
 * Shows a two-line list for the info screen. The first line of each row comes from items and the
 * second from values at the same index. setValues rewrites the first four values and then redraws
 * the list.
 */
package im.xinsheng.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * 个人信息列表：每行是项目名（性别、年龄、听力、所在地）和它的值。
 */
public class PersonInfoAdapter extends ArrayAdapter<String> {

    private final String[] values;

    public PersonInfoAdapter(Context context, String[] items, String[] values) {
        // values must hold at least four entries for setValues, and at least as many as items for
        // getView.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent class inflates or recycles the row and fills text1 with the item name, and
        // text2 is then filled here.
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(android.R.id.text2)).setText(values[position]);
        return view;
    }

    // 空值和年龄 0 显示为“未设置”
    public void setValues(String gender, int age, String hearing, String location) {
        values[0] = TextUtils.isEmpty(gender) ? "未设置" : gender;
        values[1] = age == 0 ? "未设置" : String.valueOf(age);
        values[2] = TextUtils.isEmpty(hearing) ? "未设置" : hearing;
        values[3] = TextUtils.isEmpty(location) ? "未设置" : location;
        notifyDataSetChanged();
    }
}
