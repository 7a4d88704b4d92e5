/*
 * Shrinks the text until its measured width fits between the paddings, starting from
 * defaultTextSize and stepping down 1 px at a time. It refits on every text change and whenever
 * the view's width changes.
 */
package de.PelbeRen.WordDeck.Helper;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text starts at defaultTextSize and shrinks until it fits the view's width.
 */
public class FontFitTextView extends TextView {

  /**
   * Applied in pixels, since refitText sets its result with COMPLEX_UNIT_PX.
   */
  public float defaultTextSize = 80;

  public FontFitTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  void refitText(String text, int viewWidth) {
    int width = viewWidth - getPaddingLeft() - getPaddingRight();
    // Before the first layout the width is 0, so nothing changes here; the text is fitted once
    // onSizeChanged reports the real width.
    if (width <= 0) {
      return;
    }
    // Measuring is done on a copy of the view's paint, so trying out sizes does not change how the
    // view draws.
    Paint paint = new Paint(getPaint());
    float size = defaultTextSize;
    paint.setTextSize(size);
    // The floor of 1 px ends the loop even when the text cannot fit; for example, with a width of
    // 0 after padding, the method has already returned.
    while (size > 1 && paint.measureText(text) > width) {
      size--;
      paint.setTextSize(size);
    }
    setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
  }

  @Override
  protected void onTextChanged(CharSequence text, int start, int before, int after) {
    refitText(text.toString(), getWidth());
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    if (w != oldw) {
      refitText(getText().toString(), w);
    }
  }
}
