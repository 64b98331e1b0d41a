/*
 * Shows a drawing board with two pairs of buttons, "my" and "your", that rotate or clear the same
 * DrawingView and log an analytics event for each action. The screen stays on while this window is
 * shown, and the time the page is visible is reported between onResume and onPause.
 */
package im.xinsheng;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

import im.xinsheng.ui.view.DrawingView;

public class PaintActivity extends Activity implements View.OnClickListener {

    private DrawingView mDrawingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_paint);

        /**########开始按钮#########*/
        mDrawingView = (DrawingView) findViewById(R.id.drawing_view);
        findViewById(R.id.btn_rotate_paint_my).setOnClickListener(this);
        findViewById(R.id.btn_clear_paint_my).setOnClickListener(this);
        findViewById(R.id.btn_rotate_paint_your).setOnClickListener(this);
        findViewById(R.id.btn_clear_paint_your).setOnClickListener(this);

        // Keeps the display awake only while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    public void onClick(View v) {
        // Both pairs of buttons fall through to the same cases, so either copy acts on the one
        // shared drawing view.
        switch (v.getId()) {
            case R.id.btn_rotate_paint_your:
            case R.id.btn_rotate_paint_my:
                //选转图案
                mDrawingView.reverse();

                MobclickAgent.onEvent(this, "rotateCanvas");
                break;
            case R.id.btn_clear_paint_your:
            case R.id.btn_clear_paint_my:
                mDrawingView.clear();

                MobclickAgent.onEvent(this, "resetCanvas");
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Paired with onPageEnd in onPause, so each visible period is timed as PaintPage.
        MobclickAgent.onPageStart("PaintPage");
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("PaintPage");
    }
}
