/*
 * Runs favor and unfavor requests on the IntentService worker thread, one intent at a time, so the
 * blocking OkHttp execute calls stay off the main thread. Each action posts JSON carrying the
 * account id and token. On HTTP 200 it updates the matching row in the local feed table to the new
 * favored flag and count. A broadcast with the same action string always follows, and EXTRA_STATE
 * is set to STATE_OK on success or STATE_OUT_TIME on IOException.
 */
package im.xinsheng.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteException;

import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import im.xinsheng.MyApp;
import im.xinsheng.XinShengConstants;
import im.xinsheng.adapter.FeedContract;
import im.xinsheng.data.PostFavor;
import im.xinsheng.data.XSUserInfo;

import java.io.IOException;

public class FavorService extends IntentService {
    public static final String POST_FAVOR_ACTION = "im.xinsheng.postfavor";
    public static final String DELETE_FAVOR_ACTION = "im.xinsheng.deletefavor";
    public static final String EXTRA_FEED_ID = "feedId";
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_FAVOR_COUNT = "favorCount";
    /**
     * These are the result codes put in EXTRA_STATE. FeedService uses the same values 1 and 3 with
     * the same meanings.
     */
    public static final int STATE_OK = 1;
    public static final int STATE_OUT_TIME = 3;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client is reused for every request this service instance makes.
     */
    OkHttpClient client = new OkHttpClient();

    public FavorService() {
        super("PostFavorService");
    }

    /**
     * Sends the JSON body synchronously and returns the raw response. Callers must close its body.
     */
    private Response post(String url, String json) throws IOException {
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        return client.newCall(request).execute();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        Response response;
        if (POST_FAVOR_ACTION.equals(action)){
            String feedId = intent.getStringExtra(EXTRA_FEED_ID);
            // The caller sends the count as it was before this change, so 5 becomes 6 on success.
            // A missing extra is read as 0.
            int favorCount = intent.getIntExtra(EXTRA_FAVOR_COUNT,0);
            Intent postFavorIntent = new Intent(POST_FAVOR_ACTION);
            String json = getPostFavorJson(feedId);
            try {
                response = post(XinShengConstants.FAVOR_URL, json);
                // Any status other than 200 leaves EXTRA_STATE unset and the local row untouched.
                if (response.code() == 200) {
                    postFavorIntent.putExtra(EXTRA_STATE, STATE_OK);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("isfavored",1);
                    contentValues.put("favoredcount",favorCount+1);
                    // If this update throws SQLiteException, the handler below swallows it and the
                    // broadcast still carries STATE_OK, because the state was put first.
                    getContentResolver().update(FeedContract.FEEDS_TABLE_CONTENTURI,contentValues,
                            "feedid=?",new String[]{String.valueOf(feedId)});
                }
                // Closing the body releases the connection even though nothing was read from it.
                response.body().close();
            } catch (IOException e) {
                e.printStackTrace();
                postFavorIntent.putExtra(EXTRA_STATE, STATE_OUT_TIME);
            } catch (SQLiteException notListed) {
                // 个人主页的动态不一定在本地动态表里
            } finally {
                // Sent from finally, so callers get a reply for success, for non-200 responses and
                // for caught failures alike.
                sendBroadcast(postFavorIntent);
            }
        } else if (DELETE_FAVOR_ACTION.equals(action)) {
            String feedId = intent.getExtras().getString(EXTRA_FEED_ID);
            int favorCount = intent.getIntExtra(EXTRA_FAVOR_COUNT,0);
            Intent deleteFavorIntent = new Intent(DELETE_FAVOR_ACTION);
            String json = getXsUserInfoJson();
            try {
                // Unlike the post path, the feed id travels in the URL, and the body holds only
                // the account credentials.
                response = post(XinShengConstants.FEEDS_URL+"/"+feedId+"/favor/deletion", json);
                if(response.code()==200){
                    deleteFavorIntent.putExtra(EXTRA_STATE, STATE_OK);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("isfavored",0);
                    // Decrements the caller's count from before the change, so 6 becomes 5.
                    contentValues.put("favoredcount",favorCount-1);
                    getContentResolver().update(FeedContract.FEEDS_TABLE_CONTENTURI,contentValues,
                            "feedid=?",new String[]{String.valueOf(feedId)});
                }
                response.body().close();
            } catch (IOException e) {
                e.printStackTrace();
                deleteFavorIntent.putExtra(EXTRA_STATE, STATE_OUT_TIME);
            } catch (SQLiteException notListed) {
                // 个人主页的动态不一定在本地动态表里
            }finally {
                sendBroadcast(deleteFavorIntent);
            }
        }
    }

    private String getXsUserInfoJson(){
        XSUserInfo xsUserInfo = new XSUserInfo();
        xsUserInfo.setXsToken(MyApp.getXinshengToken());
        xsUserInfo.setXsId(MyApp.getmXinShengId());
        Gson gson = new Gson();
        return gson.toJson(xsUserInfo,XSUserInfo.class);
    }

    private String getPostFavorJson(String feedId){
        PostFavor postFavor = new PostFavor();
        postFavor.setXsId(MyApp.getmXinShengId());
        postFavor.setXsToken(MyApp.getXinshengToken());
        postFavor.setFeedId(feedId);
        Gson gson = new Gson();
        return gson.toJson(postFavor,PostFavor.class);
    }
}
