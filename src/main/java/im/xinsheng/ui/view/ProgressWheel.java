/*
 * Draws a translucent white full ring and over it a red arc whose sweep in degrees equals
 * progress; setProgress stores the value and requests a redraw.
 */
package im.xinsheng.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度: 进度为0-360度的弧
 */
public class ProgressWheel extends View {

    private int progress = 0;
    private Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bounds = new RectF();

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 6dp stroke shared by both paints, e.g. 12 pixels at density 2.
        float width = 6 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(Color.argb(80, 255, 255, 255));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(Color.rgb(234, 118, 118));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centered on the oval's edge, so insetting by its width keeps it inside the
        // view.
        float inset = barPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // -90 starts the arc at twelve o'clock and it sweeps clockwise: 90 ends at three o'clock,
        // 360 closes the ring.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
    }

    /**
     * @param progress 0-360
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
