/*
 * Draws a dot as a coloured ring whose solid fill rises from the bottom to mPercent of its height,
 * coloured by Status. Each onDraw erases an offscreen ARGB bitmap made in init, draws the state's
 * fill and outline into it, and copies it onto the view canvas. When selected, every drawing
 * helper uses maker_primary_color instead.
 */
package com.ixtedex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

import com.ixtedex.tdm.R;
import com.ixtedex.util.AndroidUtils;

public class FillingDot extends View
{

    /**
     * Ring width in pixels, also the inset that keeps the stroked outline inside the bitmap.
     */
    public static final int STROKE_SIZE = AndroidUtils.dpToPixels(2);
    /**
     * Fraction of the height filled from the bottom; values at or above 1 leave the whole circle
     * filled, and values at or below 0 clear all of it.
     */
    private float  mPercent           = 0.0f;
    private Status mStatus            = Status.Undefined;

    /**
     * Offscreen buffer that is redrawn on each onDraw; init recycles the old one before replacing
     * it.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Paint  mPaintTransparent;
    private Paint  mPaintDefault;
    private boolean mSelected = false;

    public FillingDot(Context context)
    {
        this(context, null);
    }

    public FillingDot(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FillingDot(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mStatus = Status.ToBeViewed;
    }

    @Override
    public void setId(int id) {

    }

    /**
     * None of the setters calls invalidate(), so a change shows only on the next redraw that the
     * caller triggers.
     */
    public void setPercent(float percent)
    {
        this.mPercent = percent;
    }

    public void setStatus(Status status)
    {
        // Removed is final: once it is set, later calls are ignored.
        if (mStatus != Status.Removed) // cannot change this status once set
            this.mStatus = status;
    }

    public Status getStatus()
    {
        return mStatus;
    }

    private void init(int width, int height)
    {
        if (width > 0 && height > 0)
        {
            if (mBitmap != null)
                mBitmap.recycle();
            // For a 40x30 view the bitmap is 40x30; for a 30x40 view it is 40x40, reaching past
            // the view's width.
            int dim = height > width ? height : width;
            // bitmap width is the larger of (width,height)
            mBitmap = Bitmap.createBitmap(dim, height, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mPaintTransparent = new Paint();
            mPaintTransparent.setColor(Color.TRANSPARENT);
            mPaintDefault = new Paint();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        init(w, h);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (mBitmap == null)
            init(canvas.getWidth(), canvas.getHeight());
        //erase everything
        mBitmap.eraseColor(Color.TRANSPARENT);
        mCanvas.drawRect(0, 0, mCanvas.getWidth(), mCanvas.getHeight(), mPaintTransparent);
        // Undefined and Removed have no case, so nothing is drawn and the view stays transparent.
        switch (mStatus) {
            case Viewed:
                drawPlayed(mCanvas);
                break;
            case Viewing:
                drawFilling(mCanvas);
                break;
            case ToBeViewed:
                drawToBePlayed(mCanvas);
                break;
        }
        canvas.drawBitmap(mBitmap, 0, 0, mPaintDefault); //draw saved bitmap on canvas
    }

    private void drawDot(Canvas canvas, boolean outline, int color)
    {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // For a 40px width and a 4px stroke, right is 35, so the stroked oval spans 4 to 35.
        int right = width - STROKE_SIZE - 1;
        int bottom = height - STROKE_SIZE - 1;

        drawCircle(canvas, outline, right, bottom, mSelected ? R.color.maker_primary_color : color);
    }

    private void drawClippedDot(Canvas canvas, int color)
    {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        int right = width - STROKE_SIZE - 1;
        int bottom = height - STROKE_SIZE - 1;

        // With mPercent 0.25 and height 40, clipTop is 30, so rows 0 to 30 are cleared and the
        // bottom quarter stays filled.
        int clipTop = (int) ((1 - mPercent) * height);

        // draw a solid circle on canvas
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(getContext().getResources().getColor(mSelected ? R.color.maker_primary_color : color));
        circle.setBounds(STROKE_SIZE, STROKE_SIZE, right, bottom);
        circle.draw(canvas);

        ShapeDrawable rectMask = new ShapeDrawable();
        // CLEAR mode resets the covered bitmap pixels to transparent rather than painting over
        // them.
        rectMask.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        rectMask.setBounds(0, 0, width - 1, clipTop);
        rectMask.draw(canvas);
    }

    private void drawCircle(Canvas canvas, boolean outline, int right, int bottom, int color)
    {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(getContext().getResources().getColor(mSelected ? R.color.maker_primary_color : color));
        // The outline is inset by STROKE_SIZE so the stroke stays inside, while the filled branch
        // spans 0 to width-1.
        if (outline)
        {
            circle.getPaint().setStyle(Paint.Style.STROKE);
            circle.setBounds(STROKE_SIZE, STROKE_SIZE, right, bottom);
        }
        else
            circle.setBounds(0, 0, STROKE_SIZE + right, STROKE_SIZE + bottom);
        circle.getPaint().setStrokeWidth(STROKE_SIZE);
        circle.draw(canvas);
    }

    /**
     * All three drawn states are a clipped fill plus an outline, and they differ only in colour.
     */
    private void drawPlayed(Canvas canvas)
    {
        drawClippedDot(canvas, R.color.played);
        drawDot(canvas, true, R.color.played);
    }

    private void drawToBePlayed(Canvas canvas)
    {
        drawClippedDot(canvas, R.color.to_be_played);
        drawDot(canvas, true, R.color.to_be_played);
    }

    public void setSelected()
    {
        mSelected = true;
    }

    public void clearSelected()
    {
        mSelected = false;
    }

    private void drawFilling(Canvas canvas)
    {
        // draw active full region as clipped circle
        drawClippedDot(canvas, R.color.playing);
        // draw bullet outline
        drawDot(canvas, true, R.color.playing);
    }

    public enum Status
    {
        Undefined,
        Viewed,
        Viewing,
        ToBeViewed,
        Removed // not to be drawn
    }

}
