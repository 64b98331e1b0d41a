/*
 * Adapts a conversation to a list view. Each Msg becomes a row whose layout depends on isSelf: one
 * layout for my messages, another for the other person's. Two view types keep each recycled row
 * matched to its layout.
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
 * 对话列表: 我说的话靠右, 对方说的话靠左
 */
public class MsgAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Msg> msgs;

    public MsgAdapter(Context context, ArrayList<Msg> msgs) {
        this.context = context;
        // The caller's list is kept, not a copy, so items the caller adds later show on the next
        // redraw.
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Own messages are type 0 and others are type 1, matching the count of 2 above. This is
        // what lets getView reuse convertView without checking its layout.
        return msgs.get(position).isSelf ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Msg msg = msgs.get(position);
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(
                    msg.isSelf ? R.layout.msg_row_mine : R.layout.msg_row_other, parent, false);
        }
        // The text view id must belong to the layout chosen for the same isSelf value.
        TextView textView = (TextView) row.findViewById(msg.isSelf ? R.id.msg_mine_text : R.id.msg_other_text);
        textView.setText(msg.body);
        return row;
    }
}
