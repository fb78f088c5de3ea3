/*
 * Stand-in for the zxing scanner view library (com.mylhyl.zxing.scanner) in this project:
 * the callback of a decoded code.
 */
package com.mylhyl.zxing.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public interface OnScannerCompletionListener {
    void OnScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode);
}
