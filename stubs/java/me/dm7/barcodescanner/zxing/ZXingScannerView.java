/*
 * Stand-in for the scanner view of the me.dm7.barcodescanner:zxing library, which no registry here
 * serves. It holds only what Barcode_Scanner calls: it opens the device's camera, decodes each
 * preview frame (NV21) with zxing core and hands a read code to the ResultHandler once, until
 * resumeCameraPreview. It draws no preview of its own.
 */
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.hardware.Camera;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.List;

public class ZXingScannerView extends FrameLayout implements Camera.PreviewCallback {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final MultiFormatReader pembaca = new MultiFormatReader();
    private Camera kamera;
    private ResultHandler handler;
    private boolean autoFocus;

    public ZXingScannerView(Context context) {
        super(context);
    }

    /**
     * This only stores the flag, which startCamera reads once, so a change after the camera is
     * open has no effect here, unlike the library view, which also applies it to a running camera.
     */
    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void setResultHandler(ResultHandler handler) {
        this.handler = handler;
    }

    public void startCamera() {
        kamera = Camera.open();
        if (kamera == null) {
            return;
        }
        Camera.Parameters parameter = kamera.getParameters();
        List<String> fokus = parameter.getSupportedFocusModes();
        if (autoFocus && fokus != null && fokus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameter.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            kamera.setParameters(parameter);
        }
        kamera.setPreviewCallback(this);
        kamera.startPreview();
    }

    public void stopCamera() {
        if (kamera != null) {
            kamera.setPreviewCallback(null);
            kamera.stopPreview();
            kamera.release();
            kamera = null;
        }
    }

    public void resumeCameraPreview(ResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (handler == null) {
            return;
        }
        Camera.Size ukuran = camera.getParameters().getPreviewSize();
        Result hasil;
        try {
            // This decodes the whole frame, unlike the library, which crops to its framing
            // rectangle.
            hasil = pembaca.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, ukuran.width, ukuran.height, 0, 0, ukuran.width, ukuran.height, false))));
        } catch (ReaderException e) {
            return;
        } finally {
            pembaca.reset();
        }
        ResultHandler penerima = handler;
        handler = null;
        penerima.handleResult(hasil);
    }
}
