/*
 * Binds each feeds row to a list item. The item shows the author, the text, a date formatted in
 * GMT+8, the avatar, a thumbnail sized so its longer side is 160 dp, a favor count and a heart
 * icon. Tapping the thumbnail opens the full image in a dialog. Tapping the favor button logs an
 * analytics event and starts FavorService with the row's feed id and count, choosing a post or
 * delete action from the row's favored flag. Each button carries its own row's values in its tag,
 * so the handler acts on the row that was tapped, not the row bound last.
 */
package im.xinsheng.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import im.xinsheng.R;
import im.xinsheng.service.FavorService;
import im.xinsheng.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FeedSimpleCursorAdapter extends SimpleCursorAdapter {

    private int layout;
    private final LayoutInflater inflater;
    /**
     * Scratch copies of the tapped row's tag values; all rows share them, and each favor click
     * overwrites them.
     */
    private String clickFeedId;
    private int clickFavorCount;
    private int clickIsFavored;

    public FeedSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
                                   int flags) {
        super(context, layout, c, from, to, flags);
        this.layout = layout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layout,null);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        int columnAvatarUrl = cursor.getColumnIndex(FeedContract.COLUMN_NAME_AVATAR_URL);
        int columnNickname = cursor.getColumnIndex(FeedContract.COLUMN_NAME_NICK_NAME);
        int columnThumbnailUrl = cursor.getColumnIndex(FeedContract.COLUMN_NAME_THUMBNAIL_URL);
        int columnText = cursor.getColumnIndex(FeedContract.COLUMN_NAME_TEXT);
        int columnFeedDate = cursor.getColumnIndex(FeedContract.COLUMN_NAME_DATE);
        int columnImageUrl = cursor.getColumnIndex(FeedContract.COLUMN_NAME_IMAGE_URL);
        int columnHeight = cursor.getColumnIndex(FeedContract.COLUMN_NAME_IMAGE_HEIGHT);
        int columnWidth = cursor.getColumnIndex(FeedContract.COLUMN_NAME_IMAGE_WIDTH);
        int columnFavorCount = cursor.getColumnIndex(FeedContract.COLUMN_NAME_FAVORED_COUNT);
        int columnIsFavored = cursor.getColumnIndex(FeedContract.COLUMN_NAME_IS_FAVORED);

        String avatarUrl = cursor.getString(columnAvatarUrl);
        String nickname = cursor.getString(columnNickname);
        String thumbnailUrl = cursor.getString(columnThumbnailUrl);
        String text = cursor.getString(columnText);
        long feedDate = cursor.getLong(columnFeedDate);
        final String imageUrl = cursor.getString(columnImageUrl);
        int imageWidth = cursor.getInt(columnWidth);
        int imageHeight = cursor.getInt(columnHeight);
        int favorCount = cursor.getInt(columnFavorCount);
        // Only 1 counts as favored; the same flag picks the heart icon here and the post or delete
        // action on click.
        boolean isFavored = cursor.getInt(columnIsFavored) == 1;

        TextView nickNameText = (TextView) view.findViewById(R.id.feed_nick_name_view);
        TextView textText = (TextView) view.findViewById(R.id.feed_text_view);
        TextView dateText = (TextView) view.findViewById(R.id.feed_time_view);
        ImageView userPhoto = (ImageView) view.findViewById(R.id.feed_user_photo_image);
        ImageView thumbnail = (ImageView) view.findViewById(R.id.feed_image_view);

        // Scales the thumbnail so its longer side is 160 dp and the other side keeps the aspect
        // ratio, using integer division. Example: an 800x600 image gets width 160 dp and height
        // 600*160/800 = 120 dp. A square image takes the width branch and becomes 160x160 dp.
        int longSide = imageHeight > imageWidth ? imageHeight : imageWidth;
        if (longSide == imageWidth) {
            thumbnail.getLayoutParams().width = Utils.dpToPx(160, context);
            thumbnail.getLayoutParams().height = Utils.dpToPx((imageHeight * 160) / imageWidth,
                    context);
        } else {
            thumbnail.getLayoutParams().height = Utils.dpToPx(160, context);
            thumbnail.getLayoutParams().width = Utils.dpToPx((imageWidth * 160) / imageHeight,
                    context);
        }
        nickNameText.setText(nickname);
        // Blank or whitespace-only text hides the view; visibility is set in both branches because
        // a recycled item view may still be GONE from an earlier row.
        if (TextUtils.isEmpty(text.trim())) {
            textText.setVisibility(View.GONE);
        }else {
            textText.setVisibility(View.VISIBLE);
            textText.setText(text);
        }
        // Times show in GMT+8 whatever the device's time zone; for example, epoch 0 renders as
        // 01-01 08:00.
        DateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        dateText.setText(format.format(new Date(feedDate)));
        Glide.with(context.getApplicationContext()).load(avatarUrl).into(userPhoto);
        Glide.with(context.getApplicationContext()).load(thumbnailUrl).into(thumbnail);

        // Loads the full-size imageUrl, not the thumbnail, into a full-screen dialog without a
        // title; tapping the image dismisses it.
        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View largeImageEntryView = LayoutInflater.from(context).inflate(R.layout
                        .feed_dialog_photo_entry, null);
                final Dialog dialogFullScreen = new Dialog(context, R.style.DialogFullscreen);
                dialogFullScreen.requestWindowFeature(Window.FEATURE_NO_TITLE);
                ImageView lageImageView = (ImageView) largeImageEntryView.findViewById(R.id
                        .feed_large_image_view);
                Glide.with(context.getApplicationContext()).load(imageUrl).into(lageImageView);
                dialogFullScreen.setContentView(largeImageEntryView);
                dialogFullScreen.show();
                largeImageEntryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogFullScreen.dismiss();
                    }
                });
            }
        });

        Button favorButton = (Button) view.findViewById(R.id.feed_favor_button);
        ImageView favorImage = (ImageView) view.findViewById(R.id.feed_favor_image_view);
        TextView favorCountText = (TextView) view.findViewById(R.id
                .feed_favor_count_text_view);
        // Appending an empty string turns the int into text; setText with an int would instead
        // look up a string resource id.
        favorCountText.setText(favorCount + "");
        if (isFavored) {
            favorImage.setBackgroundResource(R.mipmap.heart_red);
        }else {
            favorImage.setBackgroundResource(R.mipmap.heart_gray);
        }
        // Packs the feed id, favored count and favored flag into one semicolon-separated string,
        // such as abc;12;1. The tag stays with the button, so the click handler reads the values
        // of the row this button was last bound to, even after the cursor has moved on.
        favorButton.setTag(cursor.getString(cursor.getColumnIndex(FeedContract.COLUMN_NAME_FEED_ID))+";"+cursor.getString(cursor.getColumnIndex(FeedContract.COLUMN_NAME_FAVORED_COUNT))+";"+cursor.getString(cursor.getColumnIndex(FeedContract.COLUMN_NAME_IS_FAVORED)));
        favorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = (String) v.getTag();
                clickFeedId = str.split(";")[0];
                // Count and flag are parsed back to ints because the tag stores every field as
                // text.
                clickFavorCount = Integer.parseInt(str.split(";")[1]);
                clickIsFavored = Integer.parseInt(str.split(";")[2]);
                Intent favorIntent = new Intent(context, FavorService.class);
                favorIntent.putExtra("feedId", clickFeedId);
                favorIntent.putExtra("favorCount", clickFavorCount);
                // A flag of 0 means the feed is not yet favored, so the tap logs loveFeed and
                // posts a favor; any other value logs cancelFeed and removes it.
                if(clickIsFavored == 0){
                    MobclickAgent.onEvent(context,"loveFeed");
                    favorIntent.setAction("im.xinsheng.postfavor");
                }else{
                    MobclickAgent.onEvent(context,"cancelFeed");
                    favorIntent.setAction("im.xinsheng.deletefavor");
                }
                // Only the intent is sent; no view in this item is changed by the click.
                context.startService(favorIntent);
            }
        });

    }
}
