/*
 * Handles three background requests to the feed server, each chosen by intent action and answered
 * by a broadcast with the same action: fetching a page of feeds into the local feed table, posting
 * a new feed, and fetching a Qiniu upload token. Requests authenticate with the account id and
 * token from MyApp, sent as headers for GETs and inside the JSON body for POSTs. A feed fetch
 * without a date extra replaces the table, and one with a date appends to it. Each fetch that
 * returns feeds stores the date of the last feed returned in MyApp.
 */
package im.xinsheng.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import im.xinsheng.MyApp;
import im.xinsheng.XinShengConstants;
import im.xinsheng.adapter.FeedContract;
import im.xinsheng.adapter.convert.FeedConvertAdapter;
import im.xinsheng.data.Feed;
import im.xinsheng.data.PostFeed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FeedService extends IntentService {

    /**
     * The broadcast actions are the same strings as the request actions, so a receiver registers
     * for the action it sent.
     */
    public static final String GET_FEEDS_ACTION = "im.xinsheng.getfeeds";
    public static final String POST_FEED_ACTION = "im.xinsheng.postfeed";
    public static final String GET_QINIU_TOKEN_ACTION = "im.xinsheng.getqiniutoken";
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_QINIU_TOKEN = "qiniuToken";
    /**
     * These also serve as the HTTP header names for the account credentials.
     */
    public static final String XS_ID = "xsId";
    public static final String XS_TOKEN = "xsToken";
    public static final String EXTRA_DATE = "date";
    public static final String EXTRA_QINIU_KEY = "key";
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_HEIGHT = "imageHeight";
    public static final String EXTRA_WIDTH = "imageWidth";
    /**
     * These are the EXTRA_STATE values: STATE_OVERDUE is sent for HTTP 401, STATE_OUT_TIME for
     * IOException and ERROR for any other non-200 status.
     */
    public static final int STATE_OK = 1;
    public static final int STATE_OVERDUE = 2;
    public static final int STATE_OUT_TIME = 3;
    public static final int ERROR = 4;
    /**
     * These are the EXTRA_TYPE values, telling receivers whether the table was replaced (TYPE_NEW)
     * or appended to (TYPE_OLD).
     */
    public static final int TYPE_NEW = 1;
    public static final int TYPE_OLD = 2;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    OkHttpClient client = new OkHttpClient();

    public FeedService() {
        super("FeedService");

    }

    /**
     * A date of 0 leaves out the date header. Any other value is sent as its decimal string, so
     * 1400000000000 becomes "1400000000000".
     */
    private Response getFeeds(long date) throws IOException {
        Request request;
        if (date == 0){
            request = new Request.Builder()
                    .url(XinShengConstants.FEEDS_URL)
                    .addHeader(XS_ID, MyApp.getmXinShengId())
                    .addHeader(XS_TOKEN, MyApp.getXinshengToken())
                    .build();

        } else {
            request = new Request.Builder()
                    .url(XinShengConstants.FEEDS_URL)
                    .addHeader(XS_ID, MyApp.getmXinShengId())
                    .addHeader(XS_TOKEN, MyApp.getXinshengToken())
                    .addHeader(EXTRA_DATE, date+"")
                    .build();
        }
        return client.newCall(request).execute();
    }

    /**
     * Authenticated GET for the upload token. The body is returned unread so the caller can pass
     * it on as a string.
     */
    private Response getQiniuToken() throws IOException {
        Request request = new Request.Builder()
                .url(XinShengConstants.GET_UPTOKENS_URL)
                .addHeader(XS_ID,MyApp.getmXinShengId())
                .addHeader(XS_TOKEN,MyApp.getXinshengToken())
                .build();
        return client.newCall(request).execute();
    }

    /**
     * Unlike the GETs, this request carries no credential headers, so callers put the credentials
     * in the JSON body.
     */
    private Response post(String url, String json) throws IOException {
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        return client.newCall(request).execute();
    }

    private String buildPostFeedJson(String height, String width, String key, String text) {
        return "{\"imageHeight\":\"" + height + "\",\"imageWidth\":\"" + width + "\",\"key\":\"" + key + "\",\"text\":\"" + text + "\",\"xsId\":\"" + MyApp.getmXinShengId() + "\",\"xsToken\":\"" + MyApp.getXinshengToken() + "\"}\"";
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        Response response;
        if (GET_FEEDS_ACTION.equals(action)) {
            // A missing date extra reads as 0, which selects the branch that replaces the table
            // rather than appending to it.
            final long date = intent.getLongExtra(EXTRA_DATE,0);
            Intent broadcastIntent = new Intent(GET_FEEDS_ACTION);
            int code;
            try {
                response = getFeeds(date);
                code = response.code();
                if (code == 200) {
                    // string() reads the whole body, which can be consumed only once, so the text
                    // is kept in result.
                    String result = response.body().string();
                    broadcastIntent.putExtra(EXTRA_STATE, STATE_OK);
                    // An empty body or an empty JSON array still reports STATE_OK but leaves the
                    // table and the stored last time unchanged. This check also keeps
                    // feeds.get(size - 1) below from running on an empty list.
                    if (!TextUtils.isEmpty(result) && !"[]".equals(result)) {
                        FeedConvertAdapter feedConvertAdapter = new FeedConvertAdapter();
                        List<Feed> feeds;
                        if (date == 0){
                            broadcastIntent.putExtra(EXTRA_TYPE,TYPE_NEW);
                            feeds = feedConvertAdapter.convertJsonToFeeds(result);
                            // Stores the date of the last feed in the response; if three feeds
                            // arrive, it is the third one's date.
                            MyApp.setmFeedLastTime(feeds.get(feeds.size() - 1).getDate());
                            // Clearing before the insert makes this path replace the whole table
                            // instead of mixing with rows stored earlier.
                            getContentResolver().delete(FeedContract.FEEDS_TABLE_CONTENTURI,null,null);
                            List<ContentValues> mValueList=createContentValues(feeds);
                            // bulkInsert takes an array, so the list is copied into one of exactly
                            // its size.
                            ContentValues[] bulkToInsert = new ContentValues[mValueList.size()];
                            mValueList.toArray(bulkToInsert);
                            getContentResolver().bulkInsert(FeedContract.FEEDS_TABLE_CONTENTURI, bulkToInsert);
                        } else {
                            broadcastIntent.putExtra(EXTRA_TYPE,TYPE_OLD);
                            feeds = feedConvertAdapter.convertJsonToFeeds(result);
                            // Makes the same last-time update as the replace path, moving it to
                            // the last feed of this page.
                            MyApp.setmFeedLastTime(feeds.get(feeds.size() - 1).getDate());
                            List<ContentValues> mValueList=createContentValues(feeds);
                            ContentValues[] bulkToInsert = new ContentValues[mValueList.size()];
                            mValueList.toArray(bulkToInsert);
                            // Older pages are added without deleting, so the table grows with each
                            // page loaded.
                            getContentResolver().bulkInsert(FeedContract.FEEDS_TABLE_CONTENTURI, bulkToInsert);
                        }

                    }
                } else if (code == 401) {
                    broadcastIntent.putExtra(EXTRA_STATE, STATE_OVERDUE);
                } else {
                    broadcastIntent.putExtra(EXTRA_STATE, ERROR);
                }
                // This close also covers the non-200 branches, whose body is never read.
                response.body().close();
            } catch (IOException e) {
                e.printStackTrace();
                broadcastIntent.putExtra(EXTRA_STATE, STATE_OUT_TIME);
            } finally {
                sendBroadcast(broadcastIntent);
            }
        } else if (POST_FEED_ACTION.equals(action)) {
            Intent postFeedIntent = new Intent(POST_FEED_ACTION);
            // The body is built from the intent's key, text and size extras plus the stored
            // account credentials.
            String json = getFeedJson(intent);
            try {
                response = post(XinShengConstants.FEEDS_URL, json);
                if (response.code() == 200) {
                    postFeedIntent.putExtra(EXTRA_STATE, STATE_OK);
                } else {
                    postFeedIntent.putExtra(EXTRA_STATE, ERROR);
                }
                response.body().close();
            } catch (IOException e) {
                e.printStackTrace();
                postFeedIntent.putExtra(EXTRA_STATE, STATE_OUT_TIME);
            } finally {
                sendBroadcast(postFeedIntent);
            }
        } else if (GET_QINIU_TOKEN_ACTION.equals(action)) {
            Intent broadcastIntent = new Intent(GET_QINIU_TOKEN_ACTION);
            try {
                response = getQiniuToken();
                if (response.code() == 200) {
                    // The whole response body is passed on as the token string without parsing.
                    broadcastIntent.putExtra(EXTRA_QINIU_TOKEN,response.body().string());
                    broadcastIntent.putExtra(EXTRA_STATE, STATE_OK);
                } else {
                    broadcastIntent.putExtra(EXTRA_STATE, ERROR);
                }
                response.body().close();
            } catch (IOException e) {
                e.printStackTrace();
                broadcastIntent.putExtra(EXTRA_STATE, STATE_OUT_TIME);
            } finally {
                sendBroadcast(broadcastIntent);
            }
        }
    }

    /**
     * Image sizes are sent as strings, and missing size extras become "0". A missing key or text
     * stays null, and Gson leaves null fields out of the JSON by default.
     */
    private String getFeedJson(Intent intent) {

        PostFeed postFeed = new PostFeed();
        postFeed.setXsToken(MyApp.getXinshengToken());
        postFeed.setXsId(MyApp.getmXinShengId());
        postFeed.setKey(intent.getStringExtra(EXTRA_QINIU_KEY));
        postFeed.setText(intent.getStringExtra(EXTRA_TEXT));
        postFeed.setImageHeight(intent.getIntExtra(EXTRA_HEIGHT,0)+"");
        postFeed.setImageWidth(intent.getIntExtra(EXTRA_WIDTH,0)+"");
        Gson gson = new Gson();
        return gson.toJson(postFeed,PostFeed.class);
    }

    /**
     * Maps each Feed to a row keyed by the table's column names. The date is stored as epoch
     * milliseconds and the favored flag as 1 or 0, the same values FavorService writes when it
     * toggles a favor.
     */
    private List<ContentValues> createContentValues(List<Feed> feeds){
        List<ContentValues> result = new ArrayList<ContentValues>();
        for (Feed feed : feeds){
            ContentValues mNewValues = new ContentValues();
            mNewValues.put("feedid", feed.getFeedId());
            mNewValues.put("avatarurl", feed.getAvatar());
            mNewValues.put("nikename", feed.getNickname());
            mNewValues.put("text", feed.getText());
            mNewValues.put("thumbnailurl", feed.getThumbnailUrl());
            mNewValues.put("imageurl", feed.getImageUrl());
            mNewValues.put("imageheight", feed.getImageHeight());
            mNewValues.put("imagewidth", feed.getImageWidth());
            mNewValues.put("date", feed.getDate().getTime());
            mNewValues.put("favoredcount", feed.getFavoredCount());
            mNewValues.put("isfavored", feed.isFavored()?1:0);
            result.add(mNewValues);
        }
        return result;
    }
}
