/*
 * Shows each Msg's body as one row in a single layout, whoever said it. It keeps the caller's list
 * rather than a copy, so new results appear once the caller adds them and asks for a redraw.
 */
package im.xinsheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.xinsheng.R;
import im.xinsheng.data.Msg;

import java.util.ArrayList;

/**
 * 字幕列表: 每条识别结果一行
 */
public class SubtitleAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Msg> msgs;

    public SubtitleAdapter(Context context, ArrayList<Msg> msgs) {
        this.context = context;
        this.msgs = msgs;
    }

    @Override
    public int getCount() {
        return msgs.size();
    }

    @Override
    public Object getItem(int position) {
        return msgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, since every row has the same layout; only its text is
        // replaced.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.subtitle_row, parent, false);
        }
        TextView textView = (TextView) row.findViewById(R.id.subtitle_text);
        textView.setText(msgs.get(position).body);
        return row;
    }
}
