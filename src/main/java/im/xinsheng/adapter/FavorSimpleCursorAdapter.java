/*
 * Binds each favors row to a list item that shows who liked a photo, how long ago, their avatar
 * and the photo's thumbnail. bindView looks up the row's columns by the FavorContract names,
 * formats the age with getTimeInterval and loads both images with Glide.
 */
package im.xinsheng.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import im.xinsheng.R;

import java.util.Date;

public class FavorSimpleCursorAdapter extends SimpleCursorAdapter {

    private int layout;
    private LayoutInflater inflater;

    public FavorSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
                                    int flags) {
        super(context, layout, c, from, to, flags);
        this.layout = layout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates the layout passed to the constructor; bindView fills it in for each row.
        return inflater.inflate(layout,null);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        int columnAvatarUrl = cursor.getColumnIndex(FavorContract.COLUMN_NAME_AVATAR_URL);
        int columnNickname = cursor.getColumnIndex(FavorContract.COLUMN_NAME_NICK_NAME);
        int columnFeedDate = cursor.getColumnIndex(FavorContract.COLUMN_NAME_DATE);
        int columnThumbnailUrl = cursor.getColumnIndex(FavorContract.COLUMN_NAME_THUMBNAIL_URL);

        String avatarUrl = cursor.getString(columnAvatarUrl);
        String nickname = cursor.getString(columnNickname);
        // The date column holds epoch milliseconds, which are subtracted from the current clock
        // below.
        long feedDate = cursor.getLong(columnFeedDate);
        String thumbnailUrl = cursor.getString(columnThumbnailUrl);

        TextView userName = (TextView) view.findViewById(R.id.favor_user_name);
        TextView favorDate = (TextView) view.findViewById(R.id.favor_date);
        ImageView userPhoto = (ImageView) view.findViewById(R.id.favor_user_photo);
        ImageView image = (ImageView) view.findViewById(R.id.favor_image);

        Date currentDate = new Date();
        long diff = currentDate.getTime() - feedDate;
        userName.setText(nickname);
        favorDate.setText(getTimeInterval(diff) + "喜欢了你的照片");
        // Using the application context ties Glide's requests to the app rather than to an
        // activity's lifecycle.
        Glide.with(context.getApplicationContext()).load(avatarUrl).into(userPhoto);
        Glide.with(context.getApplicationContext()).load(thumbnailUrl).into(image);
    }

    /**
     * Picks the largest whole unit among days, hours and minutes, with integer division truncating
     * toward zero. Example: diff 5,400,000 ms (90 minutes) gives DAY 0, HOUR 1 and MINUTE 90, so
     * the result is 在1小时前. A diff smaller than 60,000 ms in size, including a slightly negative
     * one, returns 刚刚.
     */
    private String getTimeInterval(long diff) {
        int DAY = (int) (diff / (24 * 60 * 60 * 1000));
        int HOUR = (int) (diff / (60 * 60 * 1000));
        int MINUTE = (int) (diff / (60 * 1000));
        if (DAY == 0) {
            if (HOUR == 0) {
                if (MINUTE == 0) {
                    return "刚刚";
                } else {
                    return "在" + MINUTE + "分钟前";
                }
            } else {
                return "在" + HOUR + "小时前";
            }
        } else {
            return "在" + DAY + "天前";
        }
    }
}
