/*
 * Builds a dialog menu pinned to the bottom of the screen. setCancelButtonTitle, addItems and
 * setItemClickListener only store values; onCreate, which Dialog runs once on the first show(),
 * reads them to build a vertical LinearLayout of item rows followed by a cancel row, so everything
 * must be configured before showMenu. Tapping an item dismisses the dialog and then reports its
 * zero-based index; cancel only dismisses.
 */
package im.xinsheng.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xinsheng.R;
import im.xinsheng.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 从屏幕底部弹出的菜单：若干选项和一个取消按钮，颜色取自当前主题（ActionSheetStyleIOS7）。
 */
public class ActionSheet extends Dialog {

    /**
     * A title's index here is the position reported to onItemClick; rows keep the order addItems
     * received them, duplicates included.
     */
    private final List<String> items = new ArrayList<String>();
    private String cancelTitle;
    private MenuItemClickListener itemClickListener;

    public ActionSheet(Context context) {
        super(context);
    }

    public void setCancelButtonTitle(String title) {
        cancelTitle = title;
    }

    public void addItems(String... titles) {
        for (String title : titles) {
            items.add(title);
        }
    }

    public void setItemClickListener(MenuItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setCancelableOnTouchMenuOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    public void showMenu() {
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Colors come from the theme's ActionSheet attributes, falling back to light gray, blue
        // and red; the TypedArray is recycled as soon as the three values are copied out.
        TypedArray a = getContext().obtainStyledAttributes(R.styleable.ActionSheet);
        int background = a.getColor(R.styleable.ActionSheet_actionSheetBackground, Color.LTGRAY);
        int itemColor = a.getColor(R.styleable.ActionSheet_actionSheetItemColor, Color.BLUE);
        int cancelColor = a.getColor(R.styleable.ActionSheet_actionSheetCancelColor, Color.RED);
        a.recycle();

        LinearLayout menu = new LinearLayout(getContext());
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(background);
        // 8dp in pixels, used for the panel padding on all sides and again as the gap above the
        // cancel row.
        int padding = Utils.dpToPx(8, getContext());
        menu.setPadding(padding, padding, padding, padding);
        for (int i = 0; i < items.size(); i++) {
            // Copied into a final local because the anonymous listener cannot capture the changing
            // loop variable i.
            final int position = i;
            TextView item = createButton(items.get(i), itemColor);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    itemClickListener.onItemClick(position);
                }
            });
            menu.addView(item);
        }
        // createButton gives the row LinearLayout.LayoutParams, so the following cast holds and
        // only the top margin changes.
        TextView cancel = createButton(cancelTitle, cancelColor);
        ((LinearLayout.LayoutParams) cancel.getLayoutParams()).topMargin = padding;
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        menu.addView(cancel);
        setContentView(menu);

        Window window = getWindow();
        // Transparent window background, bottom gravity, full width and wrapped height leave only
        // the menu panel visible along the bottom edge.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * One full-width row, 48dp high, with centered 18sp text in the given color on white; used for
     * items and cancel alike.
     */
    private TextView createButton(String title, int color) {
        TextView button = new TextView(getContext());
        button.setText(title);
        button.setTextColor(color);
        button.setTextSize(18);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(Color.WHITE);
        button.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(48, getContext())));
        return button;
    }

    /**
     * 选项点击监听，position 为选项的序号（从 0 开始）
     */
    public interface MenuItemClickListener {
        void onItemClick(int itemPosition);
    }
}
