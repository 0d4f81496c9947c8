package com.selrivio.seller.util.scan;

import android.os.Bundle;

import com.google.zxing.Result;

/**
 * Results of CodeScanner, delivered on the main thread.
 */
public interface ScanCallback {
    void onScanResult(Result result, Bundle metadata);

    void onScanError(Exception e);
}
