/*
 * Shows a single tutorial image whose drawable id is passed to newInstance. The id is written into
 * the saved state and read back in onCreateView, so a recreated fragment shows the same image.
 */
package im.xinsheng.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import im.xinsheng.R;

public final class GuideFragment extends Fragment {

	private static final String KEY_CONTENT = "GuideFragment:Content";

	/**
	 * Set directly by newInstance rather than through arguments, so only the saved state carries
	 * it across recreation.
	 */
	private int imageResid = 0;

	public static GuideFragment newInstance(int resid) {
        GuideFragment fragment = new GuideFragment();
        fragment.imageResid = resid;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When restoring, the saved id overrides the field, which is back at its default of 0
        // after recreation.
        if (savedInstanceState != null) {
            imageResid = savedInstanceState.getInt(KEY_CONTENT);
        }
        View v = inflater.inflate(R.layout.simple_circle, container, false);

        ImageView mImageView = (ImageView) v.findViewById(R.id.guide_image);
        mImageView.setImageResource(imageResid);
        return v;
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_CONTENT, imageResid);
	}
}
