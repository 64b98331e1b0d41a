/*
 * Keeps every stroke in one Path: touch events extend it, onDraw strokes it whole with a
 * round-capped black paint, and reverse and clear rotate or empty the same path, each ending with
 * invalidate so the view redraws.
 */
package im.xinsheng.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手写画板: 手指划过处留下线条, 可整体旋转180度或清空
 */
public class DrawingView extends View {

    private Path drawPath = new Path();
    private Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawPaint.setColor(Color.BLACK);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        // 5 times the display density gives a 5dp line, e.g. 15 pixels at density 3.
        drawPaint.setStrokeWidth(5 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(drawPath, drawPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each finger-down starts a new contour with moveTo, so separate strokes are not
                // joined by a connecting line.
                drawPath.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                drawPath.lineTo(event.getX(), event.getY());
                break;
            default:
                // Other actions, such as CANCEL, draw nothing and return false.
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * 图案绕画板中心旋转180度
     */
    public void reverse() {
        Matrix matrix = new Matrix();
        // For a 1080x1600 view the pivot is (540, 800) and a point (100, 200) moves to (980,
        // 1400).
        matrix.setRotate(180, getWidth() / 2f, getHeight() / 2f);
        drawPath.transform(matrix);
        invalidate();
    }

    /**
     * 清空画板
     */
    public void clear() {
        drawPath.reset();
        invalidate();
    }
}
