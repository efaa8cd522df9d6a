/*
 * Shape-masked image view that always measures itself square: onMeasure lets the parent class
 * measure normally, then replaces the height with the measured width, so a view 300 pixels wide
 * becomes 300 by 300 whatever height the layout asked for.
 */
package com.cyvelio.Classes;

import android.content.Context;
import android.util.AttributeSet;

import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;

public class SquareImageView extends PorterShapeImageView {


  public SquareImageView(Context context) {
    super(context);
  }

  public SquareImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }


  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = getMeasuredWidth();
    setMeasuredDimension(width, width);
  }
}
