/*
 * RelativeLayout that paints a background rectangle and a left-aligned progress fill under its
 * children. Progress is kept at ten times the public value: f holds maxProgress times 10 and g
 * holds the current position. The runnable k, active while l is true, adds one to g every o/10
 * milliseconds and reports g/10 to the listener. When g reaches f, it calls the listener's a(),
 * resets to 0 and stops through m().
 */
package co.mobiwise.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.telleto.android.digitize.wys_modern_german.R;

public class ProgressLayout extends RelativeLayout {
    /**
     * Milliseconds per whole progress step; the runnable reposts every o/10, which is 100 ms per
     * tick.
     */
    private static int o=1000;

    /**
     * Progress color used when the progressLayoutColor attribute is absent.
     */
    private static int n=0x11FFFFFF;

    /**
     * Background color used when the attribute is absent; it is never assigned, so it stays 0,
     * which as an ARGB color is fully transparent.
     */
    private static int m;

    private int f;

    private int g=0;

    /**
     * e and d hold the width and height from the last measure pass, and onDraw uses them.
     */
    private int e;

    private int d;

    private Paint b, c;

    private boolean h;

    /**
     * Running flag checked by the runnable; m() clears it so a pending tick does nothing.
     */
    private boolean l=false;

    private b a;

    private Handler j;

    private Runnable k;

    /**
     * Listener: onProgressChanged receives whole progress values, and a() fires when the fill
     * reaches the maximum.
     */
    public interface b{
        public void onProgressChanged(int progress);

        public void a();
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        k(context,attrs);
    }

    private void k(Context context,AttributeSet attrs){
        setWillNotDraw(false);
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.ProgressLayout);
        h=array.getBoolean(R.styleable.ProgressLayout_autoProgress,true);
        // Scaled by 10, so maxProgress 5 gives f = 50, a full run of 50 ticks at 100 ms, or 5
        // seconds.
        f=array.getInt(R.styleable.ProgressLayout_maxProgress,0)*10;
        int progressColor=array.getColor(R.styleable.ProgressLayout_progressLayoutColor,n);
        int backgroundColor=array.getColor(R.styleable.ProgressLayout_progressLayoutBackground,m);
        array.recycle();
        c = new Paint();
        c.setColor(backgroundColor);
        c.setStyle(Paint.Style.FILL);
        c.setAntiAlias(true);

        b = new Paint();
        b.setColor(progressColor);
        b.setStyle(Paint.Style.FILL);
        b.setAntiAlias(true);
        j=new Handler();
        k=new Runnable() {
            @Override
            public void run() {
                if (l) {
                    // Reaching the end notifies the listener first, then resets the bar and
                    // cancels the timer.
                    if (g == f) {
                        if (a != null)
                            a.a();
                        g = 0;
                        l(g);
                        m();

                    } else {
                        postInvalidate();
                        g += 1;
                        if (a != null)
                            a.onProgressChanged(g/10);

                        j.postDelayed(this, o / 10);
                    }
                }
            }
        };
    }
    public ProgressLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        k(context,attrs);
    }

    /**
     * Converts a progress value into a width in pixels.
     */
    private int j(int progress){
        // Guards against division by zero when maxProgress was left unset.
        if (f == 0)
            return 0;
        // Multiplying before dividing keeps precision; for example, width 200, f 50 and g 25 give
        // 100 pixels.
        return progress*e/f;
    }

    /**
     * Sets the progress; the value is stored multiplied by 10.
     * @param p
     */
    public void l(int p){
        // Takes a whole value and scales it, so l(5) stores 50, which matches the scale of f.
        g=p*10;
        postInvalidate();
    }

    /**
     * Stop the progress.
     */
    public void m(){
        l=false;
        // Drops any queued tick so the runnable does not fire again after stopping.
        j.removeCallbacks(k);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background fills the full measured area first, and the progress bar is drawn over it
        // from the left edge.
        canvas.drawRect(0, 0, e, d, c);
        canvas.drawRect(0, 0, j(g), d, b);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        e = MeasureSpec.getSize(widthMeasureSpec);
        d = MeasureSpec.getSize(heightMeasureSpec);
    }

}
