/*
 * Shows the first-run guide as a ViewPager of guide fragments, with a page indicator bound to that
 * pager. The indicator's last-page callback finishes the activity, so swiping to the final page
 * closes the guide.
 */
package im.xinsheng;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import org.alvezo.helpviewpager.OnLastPageListener;
import org.alvezo.helpviewpager.PageIndicator;

import im.xinsheng.ui.fragment.GuideFragmentAdapter;

/**
 * 首次启动的引导页，滑到最后的空白页时结束。
 */
public class GuideActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
        pager.setAdapter(new GuideFragmentAdapter(getSupportFragmentManager()));

        PageIndicator indicator = (PageIndicator) findViewById(R.id.guide_indicator);
        indicator.setViewPager(pager);
        indicator.setOnLastPageListener(new OnLastPageListener() {
            @Override
            public void onLastPage() {
                // Finishing the activity returns the user to whatever screen lies beneath it in
                // the back stack.
                finish();
            }
        });
    }
}
