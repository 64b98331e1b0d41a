/*
 * Fetches the user's favors and the favored count from the server on the service's worker thread,
 * keyed by the action of each incoming intent. Both requests send the id and token held in MyApp
 * as headers. A favors reply with no date (date 0) empties the local favor table before rows are
 * inserted, while a reply with a date only appends rows; either way the date of the last favor is
 * kept in MyApp and the favor count is reset. A count reply parses a Reminder and stores its
 * favored count in MyApp. Each handled intent ends with a broadcast of the same action carrying a
 * state code.
 */
package im.xinsheng.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import im.xinsheng.MyApp;
import im.xinsheng.XinShengConstants;
import im.xinsheng.adapter.FavorContract;
import im.xinsheng.adapter.convert.FavorConvertAdapter;
import im.xinsheng.adapter.convert.ReminderConvertAdapter;
import im.xinsheng.data.Favor;
import im.xinsheng.data.Reminder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetFavorsService extends IntentService {

    /**
     * These action strings are matched in onHandleIntent and reused as the action of the reply
     * broadcast.
     */
    public static final String GET_FAVOR_COUNT_ACTION = "im.xinsheng.getfavorcount";
    public static final String GET_FAVORS_ACTION = "im.xinsheng.getfavors";

    public static final String XS_ID = "xsId";
    public static final String XS_TOKEN = "xsToken";
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_DATE = "date";

    /**
     * Values put under EXTRA_STATE: 1 for HTTP 200, 4 for any other status, 2 when an IOException
     * is thrown.
     */
    public static final int STATE_OK = 1;
    public static final int STATE_OUT_TIME = 2;
    public static final int ERROR = 4;

    /**
     * A single client per service instance, used by both request helpers.
     */
    OkHttpClient client = new OkHttpClient();

    public GetFavorsService() {
        super("GetFavorsService");
    }

    /**
     * A date of 0 means no "date" header is sent; otherwise the long is sent as its decimal text,
     * e.g. 12345 becomes the header value "12345".
     */
    private Response getFavors(long date) throws IOException {
        Request request;
        if (date == 0) {
            request = new Request.Builder()
                    .url(XinShengConstants.FAVOR_URL)
                    .addHeader(XS_ID, MyApp.getmXinShengId())
                    .addHeader(XS_TOKEN, MyApp.getXinshengToken()).build();
        } else {
            request = new Request.Builder()
                    .url(XinShengConstants.FAVOR_URL)
                    .addHeader(XS_ID, MyApp.getmXinShengId())
                    .addHeader(XS_TOKEN, MyApp.getXinshengToken()).addHeader(EXTRA_DATE, date + "").build();
        }
        // execute() blocks, which works here because onHandleIntent runs off the main thread.
        return client.newCall(request).execute();
    }
    private Response getFavorCount() throws IOException {
        Request request =new Request.Builder()
                .url(XinShengConstants.REMINDER)
        .addHeader(XS_ID, MyApp.getmXinShengId())
        .addHeader(XS_TOKEN,MyApp.getXinshengToken()).build();
        return client.newCall(request).execute();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        if (GET_FAVORS_ACTION.equals(action)) {
            // A missing extra yields 0, which selects the refresh path below.
            final long date = intent.getLongExtra(EXTRA_DATE, 0);
            final Intent getFavorsIntent = new Intent(GET_FAVORS_ACTION);
            try {
                Response response = getFavors(date);
                if (response.code() == 200) {
                    String result = response.body().string();
                    // OK is recorded as soon as the status is 200, before the body is parsed.
                    getFavorsIntent.putExtra(EXTRA_STATE, STATE_OK);
                    if (date == 0) {
                        // On refresh the table is cleared first, so the inserted rows replace the
                        // stored list instead of adding to it.
                        getContentResolver().delete(FavorContract.FAVOR_TABLE_CONTENTURI, null, null);
                        FavorConvertAdapter adapter = new FavorConvertAdapter();
                        // An empty body or "[]" skips parsing, leaving both the table and the
                        // stored last time unchanged.
                        if (!TextUtils.isEmpty(result)&&!"[]".equals(result)) {
                            List<Favor> favors = adapter.convertJsonToFavors(result);
                            // The date of the final element in the parsed list becomes the stored
                            // last time.
                            MyApp.setmFavorLastTime(favors.get(favors.size()-1).getDate());
                            List<ContentValues> mValueList = createContentValues(favors);
                            // bulkInsert takes an array, so the list is copied into one of exactly
                            // matching size.
                            ContentValues[] mNewValueArray = new ContentValues[mValueList.size()];
                            mValueList.toArray(mNewValueArray);
                            getContentResolver().bulkInsert(FavorContract.FAVOR_TABLE_CONTENTURI, mNewValueArray);
                        }

                    } else {
                        // With a date given, the existing rows are kept and the new ones are
                        // appended.
                        FavorConvertAdapter adapter = new FavorConvertAdapter();
                        if (!TextUtils.isEmpty(result)&&!"[]".equals(result)) {
                            List<Favor> favors = adapter.convertJsonToFavors(result);
                            MyApp.setmFavorLastTime(favors.get(favors.size()-1).getDate());
                            List<ContentValues> mValueList = createContentValues(favors);
                            ContentValues[] mNewValueArray = new ContentValues[mValueList.size()];
                            mValueList.toArray(mNewValueArray);
                            getContentResolver().bulkInsert(FavorContract.FAVOR_TABLE_CONTENTURI, mNewValueArray);
                        }
                    }
                    // Reached for every 200 reply, including one with no favors.
                    MyApp.setmFavorCount(0);
                } else {
                    getFavorsIntent.putExtra(EXTRA_STATE, ERROR);
                }
                response.body().close();
            } catch (IOException e) {
                e.printStackTrace();
                // Network failures and any IOException from reading the body are all reported as
                // STATE_OUT_TIME.
                getFavorsIntent.putExtra(EXTRA_STATE, STATE_OUT_TIME);
            } finally {
                // Running the broadcast in finally sends it after a 200, a non-200 status and an
                // IOException alike.
                sendBroadcast(getFavorsIntent);
            }
        }else if (GET_FAVOR_COUNT_ACTION.equals(action)){
            final Intent getFavorCountIntent = new Intent(GET_FAVOR_COUNT_ACTION);
            try {
                Response response =getFavorCount();
                if (response.code() == 200) {
                    String result = response.body().string();
                    ReminderConvertAdapter adapter =new ReminderConvertAdapter();
                    Reminder reminder = adapter.convertJsonToReminder(result);
                    // Only the favored count of the Reminder is kept.
                    MyApp.setmFavorCount(reminder.getFavoredCount());
                    getFavorCountIntent.putExtra(EXTRA_STATE, STATE_OK);

                }else {
                    getFavorCountIntent.putExtra(EXTRA_STATE, ERROR);
                }
                response.body().close();
            }catch (IOException e){
                e.printStackTrace();
                getFavorCountIntent.putExtra(EXTRA_STATE, STATE_OUT_TIME);
            }finally {
                sendBroadcast(getFavorCountIntent);
            }
        }
    }

    /**
     * Builds one row per Favor, in list order, with literal column names; the date is stored as
     * epoch milliseconds via getTime().
     */
    private List<ContentValues> createContentValues(List<Favor> favors) {
        List<ContentValues> result = new ArrayList<ContentValues>();
        for (Favor favor : favors) {
            ContentValues mNewValues = new ContentValues();
            mNewValues.put("favorid", favor.getFeedId());
            mNewValues.put("avatarurl", favor.getAvatar());
            mNewValues.put("nikename", favor.getNickname());
            mNewValues.put("date", favor.getDate().getTime());
            mNewValues.put("thumbnailurl", favor.getFeedImageUrl());
            result.add(mNewValues);
        }
        return result;

    }

}
