/*
 * A SeekBar that, after drawing itself, draws one bitmap near its left end and one near its right
 * end. Only the two-argument constructor reads the two images from styled attributes. Instances
 * made through the other constructors have no images, so they draw no dots. The first onDraw
 * computes pixel offsets from the display density; later draws only recompute the right dot's x
 * position from the current width.
 */
package bf.cloud.android.components.mediaplayer.playprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.SeekBar;

import bf.cloud.android.utils.ResUtil;

/**
 * 视频播放进度条，在进度条左右两端各绘制一个圆点图片
 */

public class PlayProgressBar extends SeekBar {
    private static final String TAG = PlayProgressBar.class.getSimpleName();

    //bitmap对应的drawable
    private Drawable mLeftdot;
    private Drawable mRightdot;
    //需要绘制的位图
    private Bitmap mLeftBitmap;
    private Bitmap mRightBitmap;

    //圆点顶部相对于进度条中线向上的偏移
    private float mHeightOffset;
    //两个bitmap距离进度条两边的距离
    private float mLeftOffset, mRightOffset;
    private float mLeftDotTop, mRightDotTop;
    private float mRightDotLeft;
    private Paint mPaint;
    //像素密度获取使用
    private DisplayMetrics outMetrics;


    public PlayProgressBar(Context context) {
        super(context);
    }

    /**
     * 从xml属性中读取左右两端的圆点图片
     *
     * @param context
     * @param attrs
     */
    public PlayProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The styleable array and the attribute indices are looked up by name at runtime through
        // ResUtil. The TypedArray is recycled once both drawables have been read.
        TypedArray a = context.obtainStyledAttributes(attrs, ResUtil.getIntArray(context, "styleable", "mediaplayer"));
        mLeftdot = a.getDrawable(ResUtil.getInt(context,"styleable","mediaplayer_leftdot"));
        mRightdot = a.getDrawable(ResUtil.getInt(context,"styleable","mediaplayer_rightdot"));
        a.recycle();
    }

    public PlayProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 此处可以自定义一些绘制内容
     *
     * @param canvas
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        //父类绘制进度条
        super.onDraw(canvas);
        //获取定制的bitmap对象以及其他对象
        if (outMetrics == null) {
            // outMetrics is null only before the first draw, so this block runs once. The dot tops
            // are fixed from the view height at that moment and are not updated if the height
            // changes later.
            mPaint = new Paint();
            // 获取屏幕的像素
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);

            //计算圆点的偏移量
            mHeightOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, outMetrics);
            mLeftOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, outMetrics);
            //高度因为是进度条的一半，因此可以直接计算出来了
            mLeftDotTop = getHeight() / 2 - mHeightOffset;
            mRightOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, outMetrics);
            mRightDotTop = getHeight() / 2 - mHeightOffset;

            // A missing attribute leaves the bitmap null, and the null checks below then skip that
            // side. A drawable that is present is cast to BitmapDrawable.
            mLeftBitmap = mLeftdot != null ? ((BitmapDrawable) mLeftdot).getBitmap() : null;
            mRightBitmap = mRightdot != null ? ((BitmapDrawable) mRightdot).getBitmap() : null;

        }
        //每次刷新的时候获取dot的left位置
        mRightDotLeft = getWidth() - mRightOffset;
        //获取到了bitmap，接下来进行绘制
        if (mLeftBitmap != null) {
            canvas.save();
            // The left bitmap's left edge sits 3 dp in from the view's left side, at the top
            // computed on the first draw.
            canvas.drawBitmap(mLeftBitmap, mLeftOffset, mLeftDotTop, mPaint);
            canvas.restore();
        }
        if (mRightBitmap != null) {
            canvas.save();
            canvas.drawBitmap(mRightBitmap, mRightDotLeft, mRightDotTop, mPaint);
            canvas.restore();
        }

    }

}
