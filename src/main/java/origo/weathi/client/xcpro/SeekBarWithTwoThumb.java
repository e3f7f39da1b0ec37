/*
 * A horizontal range slider: two copies of one thumb bitmap mark a left and a right value on a
 * scale from 0 to range, with the line between them drawn in a second color. Each value is held
 * both as a number and as a pixel position. layoutThumbs maps numbers to pixels, and touch
 * handling maps pixels back through updateValues. The setters only store numbers, so layoutThumbs
 * must run afterwards to move the thumbs; onSizeChanged runs it on every resize.
 */
package origo.weathi.client.xcpro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import origo.weathixcpro.R;

public class SeekBarWithTwoThumb extends View {
   private Bitmap thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.thumb_triangle_t);
   private final Paint thumbPaint = new Paint();
   private final Paint outsideLinePaint = new Paint();
   private final Paint insideLinePaint = new Paint();
   private int touchedThumb;
   private float viewWidth, viewHeight, leftPx, rightPx, thumbY, thumbHalfWidth;
   /**
    * The defaults place the thumbs at 30 and 80 of 100; the constructor replaces this padding.
    */
   private float leftValue = 30, rightValue = 80, range = 100, padding = 20;
   private int backgroundColor = Color.TRANSPARENT;

   public SeekBarWithTwoThumb(Context context, AttributeSet attrs) {
      super(context, attrs);
      // Padding is half the thumb width, so a thumb at either end stays inside the view. It is set
      // here from the initial bitmap and again by setThumb.
      padding = thumbBitmap.getWidth() / 2f;
      outsideLinePaint.setAntiAlias(true);
      outsideLinePaint.setStrokeWidth(3f);
      outsideLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
      outsideLinePaint.setColor(getResources().getColor(R.color.noti_seeklineoutside));

      insideLinePaint.setStrokeWidth(3f);

      insideLinePaint.setColor(getResources().getColor(R.color.noti_seeklineinside));
      insideLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
   }

   /**
    * Inverse of layoutThumbs: with width 400, padding 20 and range 100, a thumb at 128 px gives
    * (108 / 360) * 100 = 30.
    */
   private void updateValues() {
      leftValue = ((leftPx - padding) / (viewWidth - 2 * padding)) * (range);
      rightValue = ((rightPx - padding) / (viewWidth - 2 * padding)) * (range);
   }

   public void layoutThumbs() {
      // A bitmap taller than the view raises the layout height to the bitmap's height; thumbY then
      // centers the bitmap vertically.
      if (thumbBitmap.getHeight() > getHeight()) {
         getLayoutParams().height = thumbBitmap.getHeight();
      }
      thumbY = getHeight() / 2f - thumbBitmap.getHeight() / 2f;
      thumbHalfWidth = thumbBitmap.getWidth() / 2f;

      // Value 30 on width 400, padding 20 and range 100 gives 3.6 * 30 + 20 = 128 px; value 0 sits
      // at padding and value range at width minus padding.
      leftPx = ((viewWidth - 2 * padding) / range) * leftValue + padding;

      rightPx = ((viewWidth - 2 * padding) / range) * rightValue + padding;

      invalidate();
   }

   public float getLeft_value_thumb() {

      return leftValue;
   }

   public float getRight_value_thumb() {
      return rightValue;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      canvas.drawColor(backgroundColor);
      canvas.drawLine(0, getHeight() / 2f, viewWidth, getHeight() / 2f, outsideLinePaint);
      canvas.drawLine(leftPx, viewHeight / 2, rightPx, viewHeight / 2, insideLinePaint);
      canvas.drawBitmap(thumbBitmap, leftPx - thumbHalfWidth, thumbY, thumbPaint);
      canvas.drawBitmap(thumbBitmap, rightPx - thumbHalfWidth, thumbY, thumbPaint);
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      viewWidth = w;
      viewHeight = h;

      layoutThumbs();
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      int x = (int) event.getX();
      int action = event.getAction();
      switch (action) {
         case MotionEvent.ACTION_DOWN:
            // Hit testing uses only x. Where the two thumbs' spans overlap, the left thumb wins
            // because it is checked first.
            if (x >= leftPx - thumbHalfWidth && x <= leftPx + thumbHalfWidth) {
               touchedThumb = 1;
            }
            else if (x >= rightPx - thumbHalfWidth && x <= rightPx + thumbHalfWidth) {
               touchedThumb = 2;
            }
            break;
         case MotionEvent.ACTION_UP:
            touchedThumb = 0;
            break;
         case MotionEvent.ACTION_MOVE:
            if (touchedThumb == 1) {
               // The thumbs stay at least viewWidth / range pixels apart, 4 px for width 400 and
               // range 100. Dragging one past the other pins it at that gap, so they never cross.
               if (rightPx - x < viewWidth / range) {
                  leftPx = rightPx - (viewWidth / range);
               }
               else
                  leftPx = x;
            }
            else if (touchedThumb == 2) {
               if (x - leftPx < viewWidth / range) {
                  rightPx = leftPx + (viewWidth / range);
               }
               else
                  rightPx = x;
            }
            break;
      }

      // Clamping to [padding, width - padding] runs after every event, even when no thumb is held,
      // so updateValues keeps both values within 0 to range.
      if (leftPx < padding) {
         leftPx = padding;
      }
      if (rightPx < padding) {
         rightPx = padding;
      }
      if (leftPx > viewWidth - padding) {
         leftPx = viewWidth - padding;
      }
      if (rightPx > viewWidth - padding) {
         rightPx = viewWidth - padding;
      }
      invalidate();
      updateValues();
      return true;
   }

   public void setLeft_value_thumb(int left_value_thumb) {

      this.leftValue = left_value_thumb;
   }

   /**
    * Existing values keep their numbers; layoutThumbs must run to map them onto the new scale.
    */
   public void setRange(int range) {
      this.range = range;
   }

   public void setRight_value_thumb(int right_value_thumb) {
      this.rightValue = right_value_thumb;
   }

   /**
    * Padding follows the new bitmap at once, but thumbY and thumbHalfWidth change only at the next
    * layoutThumbs.
    */
   public void setThumb(int res) {
      thumbBitmap = BitmapFactory.decodeResource(getResources(), res);
      padding = thumbBitmap.getWidth() / 2f;
   }
}
