/*
 * Shows a grid of tools whose labels come from the tools_grid_texts string array and icons from
 * gridViewImages, both passed to ToolsGridViewAdapter; tapping a cell starts the activity class
 * stored at the same index in tools.
 */
package im.xinsheng.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import im.xinsheng.BasicTalkActivity;
import im.xinsheng.ContinuousTalkActivity;
import im.xinsheng.PaintActivity;
import im.xinsheng.R;
import im.xinsheng.SubtitleActivity;
import im.xinsheng.adapter.ToolsGridViewAdapter;

/**
 * 工具页：宫格的每一格打开一个工具。
 */
public class ToolsFragment extends Fragment {

    private final int[] gridViewImages = {R.mipmap.tools_basic_talk, R.mipmap.tools_continuous_talk,
            R.mipmap.tools_subtitle, R.mipmap.tools_paint};
    /**
     * Looked up by grid position in the click handler, so entry i must match icon i and label i;
     * cell 3, for example, shows tools_paint and starts PaintActivity.
     */
    private final Class<?>[] tools = {BasicTalkActivity.class, ContinuousTalkActivity.class,
            SubtitleActivity.class, PaintActivity.class};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tools, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.tools_grid_view);
        // Labels are read from resources on every onCreateView, so they follow the current
        // configuration's string array.
        String[] gridViewTexts = getResources().getStringArray(R.array.tools_grid_texts);
        gridView.setAdapter(new ToolsGridViewAdapter(getActivity(), gridViewTexts, gridViewImages));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(getActivity(), tools[position]));
            }
        });
        return view;
    }
}
