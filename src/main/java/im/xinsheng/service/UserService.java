/*
 * Exchanges a QQ open id and token for the app's own credentials. The two extras are wrapped in a
 * QQInfo, serialized with Gson and posted as JSON. On HTTP 200 the parsed xsId and xsToken are
 * stored in MyApp, where GetFavorsService reads them for its request headers. A
 * GET_USER_INFO_ACTION broadcast then reports the state code: 1 for 200, 4 for another status, 2
 * for an IOException.
 */
package im.xinsheng.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import im.xinsheng.MyApp;
import im.xinsheng.XinShengConstants;
import im.xinsheng.adapter.convert.UserInfoConvertAdapter;
import im.xinsheng.data.QQInfo;
import im.xinsheng.data.UserInfo;

import java.io.IOException;

public class UserService extends IntentService {

    public static final String EXTRA_QQ_TOKEN = "qqToken";
    public static final String EXTRA_QQ_OPEN_ID = "qqOpenId";

    public static final String EXTRA_STATE = "state";
    public static final String GET_USER_INFO_ACTION = "im.xinsheng.getuserinfo";
    public static final int STATE_OK = 1;
    public static final int STATE_OUT_TIME = 2;
    public static final int ERROR = 4;
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    OkHttpClient client = new OkHttpClient();

    public UserService() {
        super("UserInfoService");
    }

    /**
     * Sends a blocking POST with the JSON string as a UTF-8 application/json body.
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
        QQInfo qqInfo = new QQInfo();

        // A missing extra leaves the field null, and Gson omits null fields from its output by
        // default.
        qqInfo.setQqOpenId(intent.getStringExtra(EXTRA_QQ_OPEN_ID));
        qqInfo.setQqToken(intent.getStringExtra(EXTRA_QQ_TOKEN));
        Gson gson = new Gson();

        String json = gson.toJson(qqInfo, QQInfo.class);
        Intent getUserInfoIntent = new Intent(GET_USER_INFO_ACTION);
        try {
            Response response = post(XinShengConstants.GET_USER_INFO_URL, json);
            if (response.code() == 200) {
                String result = response.body().string();
                // The credentials are written to MyApp before the OK state is set and broadcast.
                saveUserInfo(result);
                getUserInfoIntent.putExtra(EXTRA_STATE, STATE_OK);
            } else {
                getUserInfoIntent.putExtra(EXTRA_STATE, ERROR);
            }
            response.body().close();
        } catch (IOException e) {
            e.printStackTrace();
            getUserInfoIntent.putExtra(EXTRA_STATE, STATE_OUT_TIME);
        } finally {
            // Sent from finally, so there is one broadcast on success, on a non-200 status and on
            // an IOException alike.
            sendBroadcast(getUserInfoIntent);
        }
    }

    /**
     * 保存用户信息
     */
    private void saveUserInfo(String result) {
        // Parses the reply body into a UserInfo and replaces both stored credentials with its
        // values.
        UserInfoConvertAdapter adapter = new UserInfoConvertAdapter();
        UserInfo userInfo = adapter.convertJsonToUserInfo(result);
        MyApp.setmXinShengId(userInfo.getXsId());
        MyApp.setmXinshengToken(userInfo.getXsToken());

    }
}
