package com.talvitix.chevrolet.Barcode;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.List;

/**
 * Plain stand-in for the QR reader library the screen was written for (its scanner needs Google
 * Play services, which this host lacks). The camera is the host's device: the reader opens it
 * with android.hardware.Camera, shows its preview on the SurfaceView and decodes each preview
 * frame with ZXing; the text of every QR code it reads goes to QRDataListener.onDetected, on the
 * thread the frames arrive on, until stop.
 */
public class QREader {

    private final QRDataListener qrDataListener;
    private final int facing;
    private final boolean autofocusEnabled;
    private final QRCodeReader qrCodeReader = new QRCodeReader();
    private SurfaceView surfaceView;
    private Camera camera;
    private boolean cameraRunning;

    private QREader(Builder builder) {
        qrDataListener = builder.qrDataListener;
        surfaceView = builder.surfaceView;
        facing = builder.facing;
        autofocusEnabled = builder.autofocusEnabled;
    }

    public boolean isCameraRunning() {
        return cameraRunning;
    }

    /**
     * Opens the camera facing the chosen side (or the default one when none faces it) and starts
     * reading its frames.
     */
    public void start() {
        if (cameraRunning) {
            return;
        }
        if (camera == null) {
            camera = openCamera();
            if (camera == null) {
                return;
            }
            if (autofocusEnabled) {
                Camera.Parameters parameters = camera.getParameters();
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(parameters);
                }
            }
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        final Camera.Size size = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera frameCamera) {
                read(data, size.width, size.height);
            }
        });
        camera.startPreview();
        cameraRunning = true;
    }

    public void stop() {
        if (camera != null && cameraRunning) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
        cameraRunning = false;
    }

    public void releaseAndCleanup() {
        stop();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void initAndStart(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        start();
    }

    /**
     * Decodes one NV21 preview frame; a frame without a readable QR code is passed over.
     */
    private void read(byte[] frame, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
        try {
            Result result = qrCodeReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            qrDataListener.onDetected(result.getText());
        } catch (ReaderException e) {
            // no QR code in this frame
        } finally {
            qrCodeReader.reset();
        }
    }

    private Camera openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return Camera.open(id);
            }
        }
        return Camera.open();
    }

    public static class Builder {

        private final QRDataListener qrDataListener;
        private final SurfaceView surfaceView;
        private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        private boolean autofocusEnabled;

        public Builder(Context context, SurfaceView surfaceView, QRDataListener qrDataListener) {
            this.surfaceView = surfaceView;
            this.qrDataListener = qrDataListener;
        }

        /**
         * 0 for the back camera, 1 for the front one (Camera.CameraInfo's CAMERA_FACING_*).
         */
        public Builder facing(int facing) {
            this.facing = facing;
            return this;
        }

        public Builder enableAutofocus(boolean autofocusEnabled) {
            this.autofocusEnabled = autofocusEnabled;
            return this;
        }

        /**
         * The preview keeps the camera's own size, so the view's height and width are not needed.
         */
        public Builder height(int height) {
            return this;
        }

        public Builder width(int width) {
            return this;
        }

        public QREader build() {
            return new QREader(this);
        }
    }
}
