/*
 * Shows a full-screen camera preview, feeds its frames to a QR-only barcode detector, and closes
 * on the first batch of detections that holds any code. The activity is both the surface callback
 * and the detector's processor. As the callback it starts the camera once the preview surface
 * exists and stops it when the surface goes. As the processor it receives each batch. cameraSource
 * is built in onCreate, used by the surface callbacks and released in onDestroy.
 */
package com.dalbenia.meridian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

/**
 * Camera QR code scanner: returns the first code read as the Barcode in extra ScanValue, with
 * result code CommonStatusCodes.SUCCESS.
 */
public class MCBScannerActivity extends AppCompatActivity implements SurfaceHolder.Callback,
        Detector.Processor<Barcode>
{

    public CameraSource cameraSource;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        BarcodeDetector detector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE).build();
        // The processor is set before the camera source is built, so no frame arrives without a
        // receiver.
        detector.setProcessor(this);
        cameraSource = new CameraSource.Builder(this, detector).setAutoFocusEnabled(true).build();
        SurfaceView preview = new SurfaceView(this);
        // The camera cannot start until the surface exists, so it is started from surfaceCreated
        // rather than from onCreate.
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        try
        {
            // A failure here is only printed, which leaves a screen with no preview that returns
            // no result.
            cameraSource.start(holder);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // The camera is stopped whenever the surface goes, for example when the activity leaves
        // the screen, and is not released until onDestroy.
        cameraSource.stop();
    }

    @Override
    public void receiveDetections(Detector.Detections<Barcode> detections)
    {
        SparseArray<Barcode> barcodes = detections.getDetectedItems();
        // An empty batch is ignored and scanning goes on. With several codes, valueAt(0) takes the
        // one at the lowest key, so codes at keys 1 and 2 return key 1's.
        if (barcodes.size() > 0)
        {
            Intent result = new Intent();
            // Barcode is Parcelable, so the whole object travels in the result intent.
            result.putExtra("ScanValue", barcodes.valueAt(0));
            setResult(CommonStatusCodes.SUCCESS, result);
            finish();
        }
    }

    @Override
    public void release()
    {
    }

    @Override
    public void onDestroy()
    {
        // The camera source is released only here, after the stop in surfaceDestroyed.
        cameraSource.release();
        super.onDestroy();
    }
}
