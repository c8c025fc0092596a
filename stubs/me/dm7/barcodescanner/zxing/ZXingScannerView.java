/*
 * Stand-in for the barcode camera view of me.dm7.barcodescanner (zxing), which no registry
 * serves; the camera is a device. startCamera opens no camera: the view waits for the code
 * that a run or test shows it through scan(), and hands it to the result handler as the
 * decoded ZXing result.
 */
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class ZXingScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private boolean cameraOn;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        cameraOn = true;
    }

    public void stopCamera() {
        cameraOn = false;
    }

    /** The camera sees a barcode: while it is on, the handler gets the code once. */
    public void scan(String code) {
        if (cameraOn && resultHandler != null) {
            cameraOn = false;
            resultHandler.handleResult(new Result(code, null, null, BarcodeFormat.CODE_128));
        }
    }
}
