/*
 * An AppCompatImageView that also accepts RecoverySystem progress callbacks; each override here
 * hands straight to the superclass, so drawing, measuring and scale type match a plain image view.
 */
package syrador.own.my.tjtfap.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.os.RecoverySystem;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ProgressImageView extends AppCompatImageView implements RecoverySystem.ProgressListener{
    public ProgressImageView(Context context) {
        super(context);
    }

    public ProgressImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Progress reports arrive here, but nothing reads or stores the value, so the image does not
     * change with them.
     */
    @Override
    public void onProgress(int progress) {

    }

    @Override
    public ScaleType getScaleType(){
        return super.getScaleType();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
