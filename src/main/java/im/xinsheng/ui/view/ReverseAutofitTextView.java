/*
 * An AutofitTextView whose text is drawn rotated 180 degrees, so it reads upside down.
 */
package im.xinsheng.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class ReverseAutofitTextView extends AutofitTextView {

	public ReverseAutofitTextView(Context context) {
		super(context);
	}

	public ReverseAutofitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReverseAutofitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save and restore limit the rotation to this draw; the pivot is the canvas centre, e.g.
		// 200 by 80 gives (100, 40).
		canvas.save();
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		canvas.rotate(180, width / 2, height / 2);
		super.onDraw(canvas);
		canvas.restore();
	}

}
