/*
 * All the work happens in onCreate, which calls finish before returning on every path, so nothing
 * is ever shown. The source is decoded and cut to the largest centred rectangle with the requested
 * ratio. It is then optionally scaled and written as JPEG over the original file, whatever that
 * file's extension.
 */
package org.cocos2dx.extension.cropImage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the image at "image-path" around its centre to aspectX:aspectY, scales it to
 * outputX x outputY when "scale" is set, and writes it back to the same path. Answers RESULT_OK
 * with "image-path", or RESULT_CANCELED when the image can't be read or written.
 */
public class CropImage extends Activity {
    public static final String IMAGE_PATH = "image-path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String path = intent.getStringExtra(IMAGE_PATH);
        // A missing extra and an undecodable file both end in RESULT_CANCELED.
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int aspectX = intent.getIntExtra("aspectX", 0);
        int aspectY = intent.getIntExtra("aspectY", 0);
        // A missing or non-positive ratio keeps the whole image.
        if (aspectX > 0 && aspectY > 0) {
            // Compares width/height with aspectX/aspectY by cross-multiplying in long, so large
            // sides cannot overflow int. A relatively wider image loses width, otherwise height is
            // cut. For 400x200 at 3:3, 400*3 > 200*3, so width becomes 200*3/3 = 200.
            if ((long) width * aspectY > (long) height * aspectX) {
                width = (int) ((long) height * aspectX / aspectY);
            } else {
                height = (int) ((long) width * aspectY / aspectX);
            }
        }
        // The offsets centre the crop: a 400x200 image cut to 200x200 starts at x = (400-200)/2 =
        // 100 and y = 0.
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        int outputX = intent.getIntExtra("outputX", 0);
        int outputY = intent.getIntExtra("outputY", 0);
        // Scaling needs "scale" set to true and both output sides positive; otherwise the cropped
        // size is kept.
        if (intent.getBooleanExtra("scale", false) && outputX > 0 && outputY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        try {
            FileOutputStream out = new FileOutputStream(path);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
        finish();
    }
}
