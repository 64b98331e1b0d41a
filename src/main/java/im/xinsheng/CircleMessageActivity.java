/*
 * Shows a one-row menu whose row pairs the heart icon with the text 喜爱, and opens
 * CircleFavorActivity when that row is tapped. onCreate builds the adapter once from two parallel
 * arrays. onResume attaches that same adapter to the list again.
 */
package im.xinsheng;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import im.xinsheng.adapter.ListItemAdapter;

public class CircleMessageActivity extends Activity {

    private ListView messageMenueListView;
    private ListItemAdapter listItemAdapter;
    /**
     * The click listener below treats index 0 of this array and of listViewTexts as the favourites
     * row, so reordering either array changes what a tap opens.
     */
    private final int[] listViewImages= {R.mipmap.heart_red};
    private final String[] listViewTexts= {"喜爱"};



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_message);

        messageMenueListView= (ListView) findViewById(R.id.feed_message_menue_list_view);
        listItemAdapter= new ListItemAdapter(listViewTexts, listViewImages, this);
        messageMenueListView.setAdapter(listItemAdapter);

        messageMenueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //喜爱圈友
                if (position==0) {
                    Intent intent= new Intent(getApplicationContext(), CircleFavorActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Setting the same adapter again makes the list rebuild its rows each time the screen
        // comes back to the foreground.
        messageMenueListView.setAdapter(listItemAdapter);
    }
}
