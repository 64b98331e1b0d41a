/*
 * Runs the profile-screen network calls on an IntentService worker thread, one queued intent at a
 * time. Each of four actions builds a request with OkHttp, maps the HTTP status to a numeric
 * "state", and broadcasts an intent with the same action string back to listeners. Session
 * credentials come from MyApp static getters: as headers on GET requests, or serialized by Gson
 * into the JSON body for PATCH and POST requests. An intent with any other action produces no
 * broadcast.
 */
package im.xinsheng.service;

import android.app.IntentService;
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
import im.xinsheng.data.PersonInfo;

import java.io.IOException;

public class PersonService extends IntentService {

    /**
     * Content type for the PATCH and POST bodies, which are Gson-produced JSON strings.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client per service instance, shared by every request this service sends.
     */
    OkHttpClient httpClient = new OkHttpClient();

    public PersonService() {
        super("PersonService");
    }

    // Broadcast "state": 1 success, 2 not logged in, 3 network failure, 4 other error,
    // 6 not allowed, 7 already reported. "type": 1 first page, 2 further page.
    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if ("im.xinsheng.getpersonfeeds".equals(action)){
            Intent i = new Intent("im.xinsheng.getpersonfeeds");
            String userId = intent.getStringExtra("userId");
            // A missing "date" extra reads as 0, which selects the first page here and in
            // getPersonFeeds.
            long date = intent.getLongExtra("date",0L);
            try {
                Response response = getPersonFeeds(userId,date);
                if (response.code() == 200) {
                    // string() reads the whole body before state 1 is set, so a read failure
                    // leaves only state 3 on the broadcast.
                    String res = response.body().string();
                    i.putExtra("state", 1);
                    // For example, date 12345 yields type 2 and a "date: 12345" header, while date
                    // 0 yields type 1 and no date header.
                    if (date == 0){
                        i.putExtra("type",1);
                    }else{
                        i.putExtra("type",2);
                    }
                    // An empty body or an empty JSON array is broadcast as state 1 with no
                    // "result" extra, so listeners must treat a missing result as "no items".
                    if (!TextUtils.isEmpty(res) && !"[]".equals(res)) {
                        i.putExtra("result", res);
                    }
                }else if(response.code()==423){
                    i.putExtra("state", 6);
                }else if(response.code()==401){
                    i.putExtra("state", 2);
                }else{
                    i.putExtra("state", 4);
                }
                // The body is closed on every status branch so the connection can be released, but
                // an IOException skips this call.
                response.body().close();
            } catch (IOException e) {
                e.printStackTrace();
                i.putExtra("state", 3);
            }
            // The broadcast is sent after both success and failure, so a listener always gets
            // exactly one reply per handled request.
            sendBroadcast(i);
        }else if("im.xinsheng.savepersoninfo".equals(action)) {
            Intent i = new Intent("im.xinsheng.savepersoninfo");
            String profile = generateProfile();
            try {
                // The user's own id is appended to the path, and the token travels inside the JSON
                // body rather than as headers.
                Response response = send_patch(XinShengConstants.GET_USER_INFO_URL + "/" + MyApp.getmXinShengId(), profile);
                if (response.code() == 200) {
                    i.putExtra("state", 1);
                }else if(response.code()==423){
                    i.putExtra("state", 6);
                }else if(response.code()==401){
                    i.putExtra("state", 2);
                }else{
                    i.putExtra("state", 4);
                }
                response.body().close();
            } catch (IOException e) {
                e.printStackTrace();
                i.putExtra("state", 3);
            }
            sendBroadcast(i);
        }else if("im.xinsheng.getpersoninfo".equals(action)) {
            Intent i = new Intent("im.xinsheng.getpersoninfo");
            String userId = intent.getStringExtra("userId");
            try {
                Response response = getPersonInfo(userId);
                if (response.code() == 200) {
                    String res = response.body().string();
                    i.putExtra("state", 1);
                    if (!TextUtils.isEmpty(res) && !"[]".equals(res)) {
                        i.putExtra("result", res);
                    }
                }else if(response.code()==423){
                    i.putExtra("state", 6);
                }else if(response.code()==401){
                    i.putExtra("state", 2);
                }else{
                    i.putExtra("state", 4);
                }
                response.body().close();
            } catch (IOException e) {
                e.printStackTrace();
                i.putExtra("state", 3);
            }
            sendBroadcast(i);
        }else if("im.xinsheng.reportperson".equals(action)) {
            Intent i = new Intent("im.xinsheng.reportperson");
            String userId = intent.getStringExtra("userId");
            // The report body carries the caller's id and token, plus the id of the user being
            // reported.
            String reportJson = generateReport(userId);
            try {
                Response response = send_post(XinShengConstants.SERVER + "/reports", reportJson);
                if (response.code() == 200) {
                    i.putExtra("state", 1);
                }else if(response.code()==423){
                    i.putExtra("state", 6);
                }else if(response.code()==401) {
                    i.putExtra("state", 2);
                }else if(response.code()==405){
                    // 405 is specific to reporting and becomes state 7. The other actions map 405
                    // to state 4.
                    i.putExtra("state", 7);
                }else {
                    i.putExtra("state", 4);
                }
                response.body().close();
            } catch (IOException e) {
                e.printStackTrace();
                i.putExtra("state", 3);
            }
            sendBroadcast(i);
        }
    }

    /**
     * Serializes a PersonInfo holding the current session's token and id and the target user id
     * for the reports endpoint.
     */
    private String generateReport(String userId) {
        PersonInfo p = new PersonInfo();
        p.setXsToken(MyApp.getXinshengToken());
        p.setXsId(MyApp.getmXinShengId());
        p.setReportUserId(userId);

        Gson gson = new Gson();
        return gson.toJson(p, PersonInfo.class);
    }

    /**
     * Plain GET request; the session is identified only through the xsId and xsToken headers.
     */
    private Response getPersonInfo(String userId) throws IOException {
        Request request = new Request.Builder()
                .url(XinShengConstants.GET_USER_INFO_URL+"/"+userId)
                .addHeader("xsId", MyApp.getmXinShengId())
                .addHeader("xsToken", MyApp.getXinshengToken())
                .build();

        return httpClient.newCall(request).execute();
    }

    /**
     * Fills in only the token and the four profile values held in MyApp (age, gender, hearing,
     * location). Other PersonInfo fields are left untouched before serialization.
     */
    private String generateProfile() {
        PersonInfo p = new PersonInfo();
        p.setXsToken(MyApp.getXinshengToken());
        p.setAge(MyApp.getAge());
        p.setGender(MyApp.getGender());
        p.setHearing(MyApp.getHearing());
        p.setLocation(MyApp.getLocation());

        Gson gson = new Gson();
        return gson.toJson(p, PersonInfo.class);
    }

    /**
     * Executes synchronously, which is acceptable because onHandleIntent already runs off the main
     * thread.
     */
    private Response send_patch(String url, String json) throws IOException {
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
        Request request = new Request.Builder()
                .url(url)
                .patch(body)
                .build();
        return httpClient.newCall(request).execute();
    }

    private Response send_post(String url, String json) throws IOException {
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        return httpClient.newCall(request).execute();
    }

    /**
     * Both branches send userId and the session headers to the same URL. A nonzero date adds a
     * "date" header carrying the decimal value, which serves as the paging position.
     */
    private Response getPersonFeeds(String userId, long date) throws IOException {
        Request request;
        if (date == 0){
            request = new Request.Builder()
                    .url(XinShengConstants.FEEDS_URL + "/person")
                    .addHeader("userId", userId)
                    .addHeader("xsId", MyApp.getmXinShengId())
                    .addHeader("xsToken", MyApp.getXinshengToken())
                    .build();
        }else{
            request = new Request.Builder()
                    .url(XinShengConstants.FEEDS_URL + "/person")
                    .addHeader("userId", userId)
                    .addHeader("xsId", MyApp.getmXinShengId())
                    .addHeader("xsToken", MyApp.getXinshengToken())
                    .addHeader("date",""+date)
                    .build();
        }

        return httpClient.newCall(request).execute();
    }
}
