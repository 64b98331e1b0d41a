/*
 * Wraps a Toast whose text view shows its message upside down, built through makeToast. The text
 * is turned by a one-millisecond rotation that keeps its final state, and the toast sits below the
 * top of the screen at a distance derived from the display height.
 */
package im.xinsheng.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import im.xinsheng.R;

public class ReverseToast {
    private Toast mToast;
    private TextView mTextV;

    /**
     * Fields are only filled by makeToast; on an instance from the plain constructor this throws a
     * NullPointerException.
     */
    public void setText(String msg) {
        mTextV.setText(msg);
    }

    public void show() {
        mToast.show();
    }

    public static ReverseToast makeToast(Context context, String str) {
        ReverseToast toast = new ReverseToast();
        // Inflated without a parent; the view becomes the toast's custom view below.
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_text, null);
        toast.mTextV = (TextView) layout.findViewById(R.id.message);
        toast.mTextV.setText(str);
        // Near-instant rotation that keeps the text upside down
        RotateAnimation mRotateAnimation = new RotateAnimation(0, 180,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setDuration(1);
        // fillAfter keeps the 180 degree end state after the animation stops, so the text stays
        // inverted.
        mRotateAnimation.setFillAfter(true);
        toast.mTextV.startAnimation(mRotateAnimation);
        toast.mToast = new Toast(context);
        toast.mToast.setView(layout);
        // The offset from the top is the screen height divided by 2.5, e.g. 1920 px gives 768 px.
        final float deltaTopY = (context.getResources().getDisplayMetrics().heightPixels / 2.5f);
        toast.mToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) deltaTopY);
        toast.mToast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }
}
