/*
 * A fragment that shows a barcode camera preview built in code and hands the first decoded text to
 * a registered OnSetResult callback, then pops the back stack. Scanning is tied to the fragment
 * lifecycle: the camera starts in onResume and stops in onPause. The host activity must be a
 * BaseGBM, because onCreateView casts to it to show the back menu.
 */
package mx.solvaria.walletuilib.module.fragments.services;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import mx.solvaria.walletuilib.R;
import mx.solvaria.walletuilib.module.activitys.BaseGBM;

public class CameraScanner extends Fragment implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    private BaseGBM baseGBM;
    /**
     * Set directly or through setOnSetResult; while null, a scan result is only logged and then
     * dropped.
     */
    public OnSetResult onSetResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setOnSetResult(OnSetResult onSetResult){
        this.onSetResult = onSetResult;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.fragment_camera_scanner, container, false);

        mScannerView = new ZXingScannerView(getActivity());   // Programmatically initialize the scanner view
        // Throws ClassCastException if the hosting activity is not a BaseGBM.
        baseGBM = (BaseGBM) getActivity();
        baseGBM.visibleMenuBack(true);

        return mScannerView;
    }


    @Override
    public void handleResult(Result rawResult) {
        String data = null;
        // Text of any other length passes through unchanged; for example, a 20-character
        // "ABCDEFGHIJ0123456789" becomes "ABCDEFGHIJ".
        data = rawResult.getText();

        // A 20-character code keeps only its first 10 characters
        if(rawResult.getText().length()==20)
            data =  rawResult.getText().substring(0,10);

        if(onSetResult!=null){
            onSetResult.setResult(data);
        }else {
            Log.d("CameraScanner", "Debe implementar la interface onSetResult");
        }

        // Pops the top back-stack entry after every scan, whether or not a callback received the
        // data.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    /**
     * Receives the decoded text, already trimmed to 10 characters when the code had exactly 20.
     */
    public interface OnSetResult {
        void setResult(String data);
    }
}
