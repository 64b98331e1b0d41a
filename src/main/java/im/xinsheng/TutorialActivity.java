/*
 * Lists tutorial titles from a string array resource. A tap opens the matching URL through the
 * custom action xinsheng.intent.action.VIEW, passing the title as an extra, and logs an analytics
 * event. Page timing is reported between onResume and onPause.
 */
package im.xinsheng;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;

public class TutorialActivity extends Activity {

    private ListView mTutorialListV;
    String[] tutorials;
    String[] urls;

    String[] clickEvents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_tutorials);

        mTutorialListV = (ListView)findViewById(R.id.tutorial_list);

        // The three arrays are read by the same list position, so they must keep the same length
        // and order; a shorter urls or clickEvents array would fail on a tap.
        tutorials = getResources().getStringArray(R.array.tutorials);
        urls = getResources().getStringArray(R.array.tutorials_url);
        clickEvents = getResources().getStringArray(R.array.tutorials_mob_click_agent_event);

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this, R.layout.single_row, R.id.single_row_text, tutorials);
        mTutorialListV.setAdapter(adapter);

        mTutorialListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent mIntent = new Intent("xinsheng.intent.action.VIEW");
                mIntent.putExtra("title", tutorials[position]);
                mIntent.setData(Uri.parse(urls[position]));
                startActivity(mIntent);

                MobclickAgent.onEvent(TutorialActivity.this, clickEvents[position]);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TutorialPage"); //统计页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page span opened in onResume, so each resume is paired with one pause.
        MobclickAgent.onPageEnd("TutorialPage");
    }
}
