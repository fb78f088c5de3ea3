/*
 * Stand-in for the zxing scanner view library (com.mylhyl.zxing.scanner) in this project:
 * there is no camera; a frame handed to decodeFrame(Bitmap) is decoded with zxing core and,
 * while the view is resumed, a decoded code goes to the listener.
 */
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

public class ScannerView extends FrameLayout {

    private OnScannerCompletionListener listener;
    private boolean resumed;

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    /** 开关闪光灯（没有摄像头，也就没有闪光灯可开关） */
    public void toggleLight(boolean on) {
    }

    /** 恢复预览 */
    public void onResume() {
        resumed = true;
    }

    /** 暂停预览 */
    public void onPause() {
        resumed = false;
    }

    /** 识别一帧图像中的二维码/条码，识别成功且预览中时回调监听器 */
    public void decodeFrame(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Result result;
        try {
            result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (NotFoundException e) {
            return;
        }
        if (resumed && listener != null) {
            listener.OnScannerCompletion(result, ResultParser.parseResult(result), frame);
        }
    }
}
