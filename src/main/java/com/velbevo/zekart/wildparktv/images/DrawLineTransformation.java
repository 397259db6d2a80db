/*
 * A Picasso transformation that returns a mutable copy of the bitmap with two red 3-pixel
 * diagonals drawn corner to corner, forming an X, and then recycles the source. Its key is the
 * fixed string "drawline", which Picasso uses to tell transformed results apart in its cache.
 */
package com.velbevo.zekart.wildparktv.images;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

public class DrawLineTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {

        // Locking the class object makes every call, from any instance, run one at a time.
        synchronized (DrawLineTransformation.class) {
            if(source == null){
                return null;
            }

            // A true second argument makes the copy mutable, which a Canvas needs to draw on it.
            Bitmap result = source.copy(source.getConfig(), true);

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();

            paint.setColor(Color.RED);
            paint.setStrokeWidth(3);
            canvas.drawLine(0, result.getHeight(), result.getWidth(),0, paint);

            paint.setColor(Color.RED);
            paint.setStrokeWidth(3);
            canvas.drawLine(0, 0, result.getWidth(),result.getHeight(), paint);


            // The copy is already made, and Picasso expects the input bitmap to be recycled when a
            // different bitmap is returned.
            source.recycle();
            return result;
        }
    }

    @Override
    public String key() {
        return "drawline";
    }
}
