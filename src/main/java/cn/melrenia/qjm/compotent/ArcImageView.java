/*
 * An image view that clips its drawing to a shape with a straight top and straight sides, and a
 * quadratic curve between the bottom corners whose depth comes from an XML attribute.
 */
package cn.melrenia.qjm.compotent;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import cn.melrenia.qjm.R;

public class ArcImageView extends AppCompatImageView {

    public ArcImageView(@NonNull Context context) {
        this(context, null);
    }

    public ArcImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //arc高度
    private int arcDepth = 200;

    private Path arcPath = new Path();

    public ArcImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //获取xml中自定义属性
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArcImageView);
        // Reads index 0 of the ArcImageView styleable with a default of 0, so the field's initial
        // 200 is replaced even when the attribute is not set.
        arcDepth = typedArray.getInt(0, 0);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw from the current size, so a resized view clips to its
        // new bounds; reset drops the previous shape.
        arcPath.reset();
        arcPath.moveTo(0, 0);
        // The sides stop arcDepth above the bottom, and the control point sits arcDepth below it,
        // so the curve's lowest point lands on the bottom edge: height 600 and depth 100 give ends
        // at 500 and a control point at 700, and the midpoint is (500 + 2*700 + 500) / 4 = 600.
        arcPath.lineTo(0, getHeight() - arcDepth);
        //设置一个控制点(贝塞尔曲线)
        arcPath.quadTo(getWidth() / 2, getHeight() + arcDepth, getWidth(), getHeight() - arcDepth);
        arcPath.lineTo(getWidth(), 0);
        arcPath.close();

        //绘制到画布上
        canvas.clipPath(arcPath);   //裁剪
        // Clipping is set before super.onDraw, so the image is drawn only inside the path.
        super.onDraw(canvas);
    }


}
