/*
 * Draws a horizontal progress bar: a white rounded track, a gradient fill up to the current
 * percentage, a green knob at the end of the fill with the percentage below it, and a highlight
 * bitmap that slides along the fill. Geometry and paints are computed once, on the first onDraw,
 * from the measured size. While progress is not 100, each draw posts runSecondaryProgress 40 ms
 * later, and it invalidates the view, which drives the next frame. At 100 the knob shows a
 * completion bitmap and no further frame is posted. Progress values from 0 to 100 map onto the
 * width of the track.
 */
package com.altevia.wmui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class GradientProgressBar extends View {
    private Paint mOutCirclePaint;
    private Paint mCirclePaint;
    private Paint mPaint;
    private Paint mBackWhitePaint;
    private Paint mTextWhitePaint;
    private Paint mBitmapPaint;
    private RectF backRectF;
    private RectF progressRectF;
    private LinearGradient lg;
    private Bitmap completeBitmap;
    private Bitmap secondProgressBitmap;

    private int width;
    private int height;
    private float padding;
    private float round;
    private float progressWidth;
    private float progressHeight;
    private float bigCircleRadius;
    private float smallCircleRadius;
    private float progressDegree;
    /**
     * Top offset shared by every vertical position; it stays 0 throughout.
     */
    private float baseTop = 0;
    /**
     * Left inset of the track, equal to half the bar height, which leaves room for the knob at 0
     * and at 100.
     */
    private float baseLeft;
    private float commonCircleLeft;
    private float commonCircleTop;
    private float commonRecTop;
    /**
     * X position of the sliding highlight; onDraw advances it every frame.
     */
    private float secondLeft;
    private float commonRecBottom;
    /**
     * Percentage shown; onDraw divides it by 100 to get the fill fraction.
     */
    private int progress;
    /**
     * Set by init and never reset, so the geometry stays fixed at the size measured before the
     * first draw.
     */
    private boolean isInited = false;

    public GradientProgressBar(Context context) {
        super(context);
        invalidate();
    }

    public GradientProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        invalidate();
    }

    public GradientProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    /**
     * Example with a height of 40 and a width of 220: progressHeight is 20, baseLeft and padding
     * are 10, round is 5, progressWidth is 200, the track runs from y 5 to 15, the knob centre is
     * at y 10, the outer radius is 7.5 and the inner radius is 2.
     */
    private void init() {
        isInited = true;
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // Only the top half of the view holds the bar; the percentage text is drawn in the lower
        // half.
        progressHeight = (height - baseTop) * 0.5f;
        baseLeft = progressHeight / 2;
        padding = progressHeight / 2;
        secondLeft = baseLeft;

        round = progressHeight / 4;
        progressWidth = width - (baseLeft * 2);
        commonRecTop = baseTop + padding / 2;
        commonCircleTop = baseTop + progressHeight / 2;
        commonRecBottom = commonRecTop + progressHeight - padding;
        bigCircleRadius = (progressHeight - padding / 2) / 2;
        // Subtracting 3 keeps the white inner circle smaller, so a green ring shows around it.
        smallCircleRadius = (progressHeight - padding) / 2 - 3;

        Matrix matrix = new Matrix();
        matrix.setScale(0.8f, 0.9f);// 设置处理宽和高的比例
        // The source bitmap is recycled after scaling because only the scaled copy is used for
        // drawing.
        Bitmap tmpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_progress_complete);
        completeBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix, true);
        tmpBitmap.recycle();

        tmpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progress_bright);
        matrix.setScale(1f, 0.6f);// 设置处理宽和高的比例
        secondProgressBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix, true);
        tmpBitmap.recycle();
        // The rectangles are created once and reset in every onDraw, so drawing does not allocate
        // them again.
        backRectF = new RectF(0f, 0f, 0f, 0f);
        progressRectF = new RectF(0f, 0f, 0f, 0f);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mCirclePaint = new Paint();
        mCirclePaint.setColor(Color.WHITE);
        mCirclePaint.setAntiAlias(true);

        mOutCirclePaint = new Paint();
        mOutCirclePaint.setColor(Color.rgb(0x88, 0xd5, 0x33));
        mOutCirclePaint.setAntiAlias(true);

        mBitmapPaint = new Paint();

        mBackWhitePaint = new Paint();
        mBackWhitePaint.setColor(Color.WHITE);
        mBackWhitePaint.setAntiAlias(true);

        mTextWhitePaint = new Paint();
        mTextWhitePaint.setTextSize(progressHeight / 2);
        mTextWhitePaint.setColor(Color.WHITE);
        mTextWhitePaint.setAntiAlias(true);
        mTextWhitePaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The handler is bound to the thread that constructs the view, where the animation frames are
     * posted.
     */
    Handler handler = new Handler();

    Runnable runSecondaryProgress = new Runnable() {

        @Override
        public void run() {
            // Removing pending copies of this runnable merges extra posts made by other redraws,
            // so one frame chain remains.
            handler.removeCallbacks(this);
            invalidate();
        }
    };

    @Override
    synchronized protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A local copy keeps one progress value for the whole frame, even if setProgress runs
        // during the draw.
        int progress = this.progress;
        if (!isInited) {
            init();
        }


        // Example: at 50 percent with progressWidth 200 and baseLeft 10, the knob centre is at x
        // 110.
        progressDegree = progress / 100f;
        commonCircleLeft = progressDegree * progressWidth + baseLeft;
        // The gradient spans from 0 to the filled width, so the full yellow-to-green ramp is
        // stretched over the filled part at any progress.
        lg = new LinearGradient(0, 0, progressWidth * (progress / 100f),
                progressHeight - padding,
                Color.argb(255, 0xf3, 0xcc, 0x10),
                Color.argb(255, 0x88, 0xd5, 0x33),
                Shader.TileMode.CLAMP);
        mPaint.setShader(lg);
        backRectF.set(baseLeft, commonRecTop, progressWidth + baseLeft, commonRecBottom);
        progressRectF.set(baseLeft, commonRecTop, progressDegree * progressWidth + baseLeft, commonRecBottom);
        canvas.drawRoundRect(backRectF, round, round, mBackWhitePaint);
        canvas.drawRoundRect(progressRectF, round, round, mPaint);
        canvas.drawCircle(commonCircleLeft, commonCircleTop, bigCircleRadius, mOutCirclePaint);
        if (progress != 100)
            canvas.drawCircle(commonCircleLeft, commonCircleTop, smallCircleRadius, mCirclePaint);
        else {
            // Centres the completion bitmap on the knob, shifted down 3 pixels.
            canvas.drawBitmap(completeBitmap, commonCircleLeft - (progressHeight - padding) / 2, commonCircleTop - (progressHeight - padding) / 2 + 3, mBitmapPaint);
        }
        // The text is centred on the knob, with its baseline one knob diameter plus 3 pixels below
        // the centre.
        canvas.drawText(progress + "%", commonCircleLeft, commonCircleTop + bigCircleRadius * 2 + 3, mTextWhitePaint);
        float secondSpeed = 5;
        // Near the left end, within two bitmap widths, the highlight moves 1 pixel per frame
        // instead of 5.
        if (commonCircleLeft < secondProgressBitmap.getWidth() * 2) {
            secondSpeed = 1;
        }
        secondLeft = secondLeft + secondSpeed;
        // The highlight wraps back to the start of the track once it reaches the left edge of the
        // knob.
        if (secondLeft >= commonCircleLeft - bigCircleRadius) {
            secondLeft = baseLeft;
        }
        if (progress != 100) {
            // The highlight is hidden while the knob is less than one bitmap width from the left
            // edge.
            if (!(commonCircleLeft < secondProgressBitmap.getWidth()))
                canvas.drawBitmap(secondProgressBitmap, secondLeft, commonRecTop, mBitmapPaint);
            handler.postDelayed(runSecondaryProgress, 40);
        }
    }
}
