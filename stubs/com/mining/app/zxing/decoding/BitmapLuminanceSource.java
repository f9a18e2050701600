// Stand-in for the capture helpers' com.mining.app.zxing.decoding.BitmapLuminanceSource: the grey
// levels of an Android Bitmap, for decoding a picked image with zxing; zxing's RGBLuminanceSource
// makes them from the bitmap's pixels.
package com.mining.app.zxing.decoding;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;

public class BitmapLuminanceSource extends LuminanceSource {

    private final LuminanceSource source;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        int[] pixels = new int[getWidth() * getHeight()];
        bitmap.getPixels(pixels, 0, getWidth(), 0, 0, getWidth(), getHeight());
        source = new RGBLuminanceSource(getWidth(), getHeight(), pixels);
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return source.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return source.getMatrix();
    }
}
