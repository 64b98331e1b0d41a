/*
 * Supplies rows for a list of fixed entries, each row a label and an icon taken from two parallel
 * arrays at the same position. getView reuses a recycled row when one is given and sets its text
 * and icon on every call. The row labelled 喜爱 may also get a count badge read from MyApp.
 */
package im.xinsheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import im.xinsheng.MyApp;
import im.xinsheng.R;
import im.xinsheng.utils.Utils;

public class ListItemAdapter extends BaseAdapter {
    /**
     * Parallel arrays: itemViewText's length sets the row count, so imageId needs at least that
     * many entries.
     */
    private final String[] itemViewText;
    private final int[] imageId;
    private Context context;
    public ListItemAdapter(String[] itemViewText, int[] imageId, Context context) {
        this.itemViewText = itemViewText;
        this.imageId = imageId;
        this.context = context;
    }

    @Override
    public int getCount() {
        return itemViewText.length;
    }

    @Override
    public Object getItem(int position) {
        // No item objects or stable ids are provided; rows are told apart by position only.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItemView;
        // The inflater is fetched from the context on every call.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null){
            listItemView = inflater.inflate(R.layout.discovery_list_view_item, null);
        }else {
            // A recycled row is rebound in place; its text and icon are overwritten below, so no
            // earlier entry's values show.
            listItemView = convertView;
        }
        TextView textView = (TextView) listItemView.findViewById(R.id.discovery_list_item_text);
        ImageView imageView = (ImageView) listItemView.findViewById(R.id.discovery_list_item_image);
        textView.setText(itemViewText[position]);
        imageView.setImageResource(imageId[position]);
        // The badge is keyed on the label text, so renaming "喜爱" in the caller's array drops
        // it. It is added to a new row only, while the favor count from MyApp is positive.
        if(convertView == null && "喜爱".equals(itemViewText[position])) {
            if(MyApp.getmFavorCount() > 0){
                BadgeView badgeView = new BadgeView(context, textView);
                badgeView.setText("" + MyApp.getmFavorCount());
                badgeView.setBadgeMargin(Utils.pxToDip(35, context), Utils.pxToDip(4, context));
                badgeView.toggle();
            }
        }
        return listItemView;
    }
}
