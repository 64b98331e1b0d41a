package im.xinsheng;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric takes this class in place of MyApp in every test (it looks for "Test" + the
 * manifest's application name). A device starts each process with MyApp's static state new; one
 * test JVM keeps it from test to test, so it is cleared before MyApp.onCreate restores it.
 */
public class TestMyApp extends MyApp {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(MyApp.class, "sp", null);
        ReflectionHelpers.setStaticField(MyApp.class, "mTencent", null);
        ReflectionHelpers.setStaticField(MyApp.class, "mFavorCount", 0);
        ReflectionHelpers.setStaticField(MyApp.class, "mFavorLastTime", 0L);
        ReflectionHelpers.setStaticField(MyApp.class, "mFeedLastTime", 0L);
        ReflectionHelpers.setStaticField(MyApp.class, "mAge", 0);
        for (String name : new String[]{"mXinshengToken", "mXinShengId", "mGender", "mHearing", "mLocation"}) {
            ReflectionHelpers.setStaticField(MyApp.class, name, "");
        }
        MyApp.speakers = "";
        super.onCreate();
    }
}
