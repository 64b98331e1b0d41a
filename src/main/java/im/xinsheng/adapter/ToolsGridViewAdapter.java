/*
 * Supplies grid cells that each show a label and an icon from two parallel arrays at the same
 * position. The label array's length sets the cell count, and a recycled cell is rebound in place.
 */
package im.xinsheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.xinsheng.R;

public class ToolsGridViewAdapter extends BaseAdapter {
    private final String[] gridViewText;
    /**
     * Must hold at least as many icon resource ids as gridViewText has labels, or getView fails
     * for the later positions.
     */
    private final int[] imageId;
    private Context context;

    public ToolsGridViewAdapter(Context context, String[] gridViewText, int[] imageId) {
        this.context = context;
        this.imageId = imageId;
        this.gridViewText = gridViewText;
    }

    @Override
    public int getCount() {
        return gridViewText.length;
    }

    @Override
    public Object getItem(int position) {
        // No item objects or ids are provided; cells are told apart by position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View gridView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(convertView == null) {
            gridView = inflater.inflate(R.layout.tools_grid_single, null);
        }else{
            // Text and icon are set again below on every call, so a recycled cell never shows an
            // earlier position's values.
            gridView = convertView;
        }
        TextView textView = (TextView) gridView.findViewById(R.id.tool_textView);
        ImageView imageView = (ImageView) gridView.findViewById(R.id.tool_imageView);
        textView.setText(gridViewText[position]);
        imageView.setImageResource(imageId[position]);
        return gridView;
    }
}
