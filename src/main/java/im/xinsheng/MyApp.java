/*
 * Holds app-wide state in static fields shared across the process. These are the application
 * context, a lazily opened SharedPreferences named "prefs", a lazily created Tencent instance, and
 * user settings such as voicer id, greeting, token, id, feed and favor timestamps, favor count and
 * profile fields. onCreate stores the context and reloads most settings from the preferences. Each
 * setter updates its field and commits the new value, and readers elsewhere get the in-memory
 * copy. Accessors that touch preferences or create the Tencent instance depend on onCreate having
 * set sContext first.
 */
package im.xinsheng;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tauth.Tencent;

import java.util.Date;

public class MyApp extends Application {

    /**
     * Created with the application context on the first call and reused after that; a call before
     * onCreate would pass a null context.
     */
    public static Tencent getTencent() {
        if (mTencent == null)
            mTencent = Tencent.createInstance(TENCENT_APP_ID, sContext);
        return mTencent;
    }

    private static Tencent mTencent;

    private static Context sContext; //为了获取全局context, 已经防止了内存泄露。
    /**
     * Opened once by getSharedPrefs and shared by every reader and writer.
     */
    private static SharedPreferences sp;

    /**
     * Voicer id, persisted under KEY_GENDER; defaults to 1.
     */
    private static int mCurrentVoicerID = 1;
    private static String mCurrentHello = "";
    private static String mXinshengToken = "";
    private static String mXinShengId = "";


    /**
     * Both timestamps are epoch milliseconds taken from Date.getTime().
     */
    private static long mFeedLastTime = 0;
    private static long mFavorLastTime = 0;

    private static int mFavorCount = 0;

    private static String mGender = "";
    private static int mAge = 0;
    private static String mHearing = "";
    private static String mLocation = "";


    private static final String PREF = "prefs";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_HELLO = "hello";
    private static final String KEY_XINSHENG_TOKEN = "xinsheng_token";
    private static final String KEY_XINSHENG_ID = "xinsheng_id";
    private static final String KEY_FEED_LAST_TIME = "feed_last_time";
    private static final String KEY_FAVOR_LAST_TIME = "favor_last_time";
    private static final String KEY_FAVOR_COUNT = "favor_count";
    // 用户自己的性别（"gender" 已用于发音人）
    private static final String KEY_USER_GENDER = "user_gender";
    private static final String KEY_AGE = "age";
    private static final String KEY_HEARING = "hearing";
    private static final String KEY_LOCATION = "location";

    /**
     * Public mutable field that is never persisted; any code can read or replace it.
     */
    public static String speakers = "";

    private static String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();

        // Only these values are restored at startup. Favor last time and favor count start at
        // 0 on each launch, even though their setters persist them.
        mCurrentVoicerID = getSharedPrefs().getInt(KEY_GENDER, 1);
        // Falls back to the default greeting resource when no greeting was saved.
        mCurrentHello = getSharedPrefs().getString(KEY_HELLO, getContext().getResources().getString(R.string.text_default_hello));
        mXinshengToken = getSharedPrefs().getString(KEY_XINSHENG_TOKEN, mXinshengToken);
        mXinShengId = getSharedPrefs().getString(KEY_XINSHENG_ID, mXinShengId);
        mFeedLastTime = getSharedPrefs().getLong(KEY_FEED_LAST_TIME, mFeedLastTime);
        mGender = getSharedPrefs().getString(KEY_USER_GENDER, mGender);
        mAge = getSharedPrefs().getInt(KEY_AGE, mAge);
        mHearing = getSharedPrefs().getString(KEY_HEARING, mHearing);
        mLocation = getSharedPrefs().getString(KEY_LOCATION, mLocation);
    }


    public static Context getContext() {
        return sContext;
    }

    /**
     * Opened lazily in private mode; it needs sContext, which onCreate sets before any activity is
     * created.
     */
    public static SharedPreferences getSharedPrefs() {
        if (sp == null) {
            sp = sContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        }
        return sp;
    }

    public static int getCurrentVoicerID() {
        return mCurrentVoicerID;
    }

    public static String getCurrentHello() {
        // An empty greeting, e.g. after setmCurrentHello(""), is replaced in memory by the default
        // resource string, while the stored value stays empty until a setter writes again.
        if(mCurrentHello.equals("")){
            mCurrentHello = getContext().getResources().getString(R.string.text_default_hello);
        }
        return mCurrentHello;
    }

    public static String getXinshengToken() {
        return mXinshengToken;
    }

    /**
     * Each setter uses commit(), which writes synchronously on the calling thread and returns only
     * after the preference file is updated.
     */
    public static void setmCurrentVoicerID(int voiceid){
        mCurrentVoicerID = voiceid;
        getSharedPrefs().edit().putInt(KEY_GENDER, voiceid).commit();
    }

    public static void setmCurrentHello(String hello){
        mCurrentHello = hello;
        getSharedPrefs().edit().putString(KEY_HELLO, hello).commit();
    }

    public static void setmXinshengToken(String xinshengToken) {
        mXinshengToken = xinshengToken;
        getSharedPrefs().edit().putString(KEY_XINSHENG_TOKEN, xinshengToken).commit();

    }

    public static void setmXinShengId(String xinshengId) {
        mXinShengId = xinshengId;
        getSharedPrefs().edit().putString(KEY_XINSHENG_ID, xinshengId).commit();
    }

    public static String getmXinShengId() {
        return mXinShengId;
    }

    /**
     * Returns a boxed Long built from the primitive field.
     */
    public static Long getmFeedLastTime() {
        return mFeedLastTime;
    }

    /**
     * Stores the Date's millisecond value; a null Date throws NullPointerException.
     */
    public static void setmFeedLastTime(Date feedLastTime) {
        mFeedLastTime = feedLastTime.getTime();
        getSharedPrefs().edit().putLong(KEY_FEED_LAST_TIME, mFeedLastTime).commit();
    }

    public static long getmFavorLastTime() {
        return mFavorLastTime;
    }

    public static void setmFavorLastTime(Date favorLastTime) {
        mFavorLastTime = favorLastTime.getTime();
        getSharedPrefs().edit().putLong(KEY_FAVOR_LAST_TIME, mFavorLastTime).commit();
    }

    public static int getmFavorCount() {
        return mFavorCount;
    }

    public static void setmFavorCount(int favorCount) {
        mFavorCount = favorCount;
        getSharedPrefs().edit().putLong(KEY_FAVOR_COUNT, mFavorCount).commit();
    }

    public static String getGender() {
        return mGender;
    }

    public static void setGender(String gender) {
        mGender = gender;
        getSharedPrefs().edit().putString(KEY_USER_GENDER, gender).commit();
    }

    public static int getAge() {
        return mAge;
    }

    public static void setAge(int age) {
        mAge = age;
        getSharedPrefs().edit().putInt(KEY_AGE, age).commit();
    }

    public static String getHearing() {
        return mHearing;
    }

    public static void setHearing(String hearing) {
        mHearing = hearing;
        getSharedPrefs().edit().putString(KEY_HEARING, hearing).commit();
    }

    public static String getLocation() {
        return mLocation;
    }

    public static void setLocation(String location) {
        mLocation = location;
        getSharedPrefs().edit().putString(KEY_LOCATION, location).commit();
    }
}
