/*
 * Inflates the discovery list and fills it through ListItemAdapter from two parallel arrays, one
 * icon and one label per row; the click listener starts TutorialActivity for position 0 and
 * ignores any other position.
 */
package im.xinsheng.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import im.xinsheng.R;
import im.xinsheng.TutorialActivity;
import im.xinsheng.adapter.ListItemAdapter;

/**
 * 发现页：列表的每一行打开一个页面，目前只有使用教程。
 */
public class DiscoveryFragment extends Fragment {

    /**
     * Index i of this array and of listViewTexts together describe row i, so both arrays need the
     * same length and order.
     */
    private final int[] listViewImages = {R.mipmap.discovery_tutorials};
    private final String[] listViewTexts = {"使用教程"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.fragment_discovery, container, false);
        ListView listView = (ListView) view.findViewById(R.id.discovery_list_view);
        listView.setAdapter(new ListItemAdapter(listViewTexts, listViewImages, getActivity()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //使用教程
                if (position == 0) {
                    startActivity(new Intent(getActivity(), TutorialActivity.class));
                }
            }
        });
        return view;
    }
}
