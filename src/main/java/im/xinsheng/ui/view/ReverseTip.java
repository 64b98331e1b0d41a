package im.xinsheng.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ReverseTip extends TextView {

    private static final String TAG = "AutoFitTextView";
    private static final boolean SPEW = false;

    private static final int DEFAULT_MIN_TEXT_SIZE = 8;
    private static final float PRECISION = 0.5f;

    /** Maximum text size for this text view. */
    private float mMaxTextSize;
    /** Minimum text size for this text view. */
    private float mMinTextSize;
    private boolean mSizeToFit;
    /** Maximum number of lines for the text to span, whether we are sizing to fit or not. */
    private int mMaxLines;
    /** How precise we want to be when reaching the target textWidth size */
    private float mPrecision;

    /** Paint instance for this text view. */
    private TextPaint mPaint;


    public ReverseTip(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ReverseTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ReverseTip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
    }

    // Draws the text upside down
    @Override
    protected void onDraw(Canvas canvas) {

    	canvas.save();
    	int width = canvas.getWidth();
    	int height = canvas.getHeight();
    	canvas.rotate(180, width/2, height/2);
        super.onDraw(canvas);
        canvas.restore();
    }
    public void update(String tip) {
        setText(tip);
    }
    public void dismiss(){
        setVisibility(View.GONE);
    }
    public void show(){
        setVisibility(View.VISIBLE);
    }
}
