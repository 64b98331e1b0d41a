/*
 * Inflates the profile list, fills it through ListItemAdapter from parallel icon and label arrays,
 * and maps clicks by position: 0 starts ShareActivity, 1 starts SettingActivity, anything else
 * does nothing.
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
import im.xinsheng.SettingActivity;
import im.xinsheng.ShareActivity;
import im.xinsheng.adapter.ListItemAdapter;

/**
 * 我的页：分享和设置两行，位置 0 和 1 与下面两个数组的顺序对应。
 */
public class MeFragment extends Fragment {

    /**
     * The index order here fixes both the on-screen row order and the positions the click handler
     * tests, so moving an entry means moving its partner in listViewTexts and its branch below.
     */
    private final int[] listViewImages = {R.mipmap.me_share, R.mipmap.me_setting};
    private final String[] listViewTexts = {"分享", "设置"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        ListView listView = (ListView) view.findViewById(R.id.me_list_view);
        listView.setAdapter(new ListItemAdapter(listViewTexts, listViewImages, getActivity()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added to this list, so position equals the index into these
                // arrays.
                if (position == 0) {
                    startActivity(new Intent(getActivity(), ShareActivity.class));
                } else if (position == 1) {
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                }
            }
        });
        return view;
    }
}
