/*
 * Full-screen camera scanner that returns one decoded barcode string to its caller. onCreate wires
 * the torch and close buttons, then starts the camera if camera permission is held, or asks for
 * it. startCamera waits for the CameraX provider, and bindPreview picks a resolution, builds
 * preview, analysis and capture use cases, tells the overlay the screen-to-frame size difference,
 * and binds everything to this activity's lifecycle. QRCodeDecoder analyses frames on a single
 * background thread; its first accepted result is returned under scanResult with RESULT_OK, and
 * backing out clears AppData.scanQRCode.
 */
package sellalix.ru.wms4client.Barcode;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sellalix.ru.wms4client.AppConstants;
import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.R;

public class ScanActivity extends AppCompatActivity {

    PreviewView previewView;
    Camera camera;
    ImageView btnFlash;
    ImageView btnClose;
    GraphicOverlay graphicOverlay;

    /**
     * A single thread, so frames are analysed one at a time. It is created only once permission is
     * granted and may still be null, which onDestroy checks.
     */
    private ExecutorService cameraExecutor;

    ImageCapture imageCapture;
    ImageAnalysis imageAnalysis;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        previewView = findViewById(R.id.preview_view);
        graphicOverlay = findViewById(R.id.graph_overlay);


        btnFlash = findViewById(R.id.flash_button);
        // The button's selected state records whether the torch was switched on. camera stays null
        // until binding succeeds, so taps before then only swap the icon.
        btnFlash.setOnClickListener(v -> {
            if (v.isSelected()) {
                v.setSelected(false);
                btnFlash.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_flash_off_24));
                if (camera != null) {
                    if (camera.getCameraInfo().hasFlashUnit()) {
                        camera.getCameraControl().enableTorch(false);
                    }
                }
            } else {
                v.setSelected(true);
                btnFlash.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_flash_on_24));
                if (camera != null) {
                    camera.getCameraControl().enableTorch(true);
                }
            }
        });
        btnClose = findViewById(R.id.close_button);
        btnClose.setOnClickListener(v -> {
            // Routed through onBackPressed so the close button also clears AppData.scanQRCode.
            onBackPressed();
        });

        if (isCameraPermissionGranted()) {
            // Created before startCamera because bindPreview hands this executor to setAnalyzer.
            cameraExecutor = Executors.newSingleThreadExecutor();
            startCamera();
        } else {
            requestPermissionsCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // QRCodeDecoder reports results only while this flag is set, so clearing it stops any
        // further results.
        AppData.scanQRCode = false;
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // PERMISSION_REQUEST_CAMERA is the request code used in requestPermissionsCamera.
        if (requestCode == AppConstants.PERMISSION_REQUEST_CAMERA) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraExecutor = Executors.newSingleThreadExecutor();
                startCamera();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.activity_work_message_title));
                builder.setMessage(getString(R.string.activity_work_message_getPermission));

                // Retrying asks again, and the answer comes back into this same method.
                builder.setPositiveButton(getString(R.string.activity_work_button_retryRequest), (dialog, which) -> {
                    dialog.cancel();
                    this.requestPermissionsCamera();
                });
                // Close ends the whole process with System.exit, not just this activity.
                builder.setNegativeButton(getString(R.string.activity_work_button_close), (dialog, which) -> System.exit(0));
                builder.show();

            }
        }
    }

    private boolean isCameraPermissionGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionsCamera() {
        final String[] permissions = {Manifest.permission.CAMERA};
        ActivityCompat.requestPermissions(this, permissions, AppConstants.PERMISSION_REQUEST_CAMERA);
    }

    /**
     * Ensures only the first reported code sets the result and finishes; later handler calls while
     * the activity is closing are ignored.
     */
    boolean isProcess = false;

    private void bindPreview(ProcessCameraProvider cameraProvider) {
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
        Size[] sizes;
        try {
            CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            // Output sizes are read for the first id in getCameraIdList.
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraManager.getCameraIdList()[0]);
            StreamConfigurationMap map = Objects.requireNonNull(characteristics).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            sizes = Objects.requireNonNull(map).getOutputSizes(SurfaceTexture.class);

        } catch (CameraAccessException e) {
            // On an access error the list is empty, so chooseOptimalSize returns its default size.
            sizes = new Size[0];
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        Size bestSize;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Screens smaller than 720x1280 in portrait or 1280x720 in landscape get a size chosen
            // from the camera list; larger screens always use a fixed 720x1280 in portrait or
            // 1280x720 in landscape.
            if (screenWidth < 720 && screenHeight < 1280) {
                // Passing 90 in portrait makes chooseOptimalSize swap the screen axes to compare
                // against camera sizes, then swap the result back; 480x640 is used when no sizes
                // are known.
                bestSize = chooseOptimalSize(screenWidth, screenHeight, 90, new Size(480, 640), Arrays.asList(sizes));
            } else {
                bestSize = new Size(720, 1280);
            }

        } else {
            if (screenWidth < 1280 && screenHeight < 720) {
                bestSize = chooseOptimalSize(screenWidth, screenHeight, 0, new Size(640, 480), Arrays.asList(sizes));
            } else {
                bestSize = new Size(1280, 720);
            }
        }

        Log.d("SCANNING_SBG", "screenWidth="+screenWidth + ", screenHeight=" + screenHeight);

        // Keep-only-latest drops frames that arrive while one is still being analysed, so the
        // decoder always works on the newest frame.
        imageAnalysis = new ImageAnalysis.Builder().setTargetResolution(bestSize).setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();
                imageAnalysis.setAnalyzer(cameraExecutor, new QRCodeDecoder(this, graphicOverlay, data -> {
                    if (!isProcess) {
                        isProcess = true;
                        Intent intent = new Intent();
                        intent.putExtra("scanResult", data);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }));

                imageCapture = new ImageCapture.Builder()
                        .setTargetRotation(Surface.ROTATION_0)
                        .setTargetResolution(bestSize)
                        .build();

                Preview preview = new Preview.Builder()
                        .setTargetRotation(Surface.ROTATION_0)
                        .setTargetResolution(bestSize)
                        .build();
                preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // For example, a 1080x2160 portrait screen uses 720x1280, so widthDif is 360 and heightDif
        // is 880, and translateRect shifts boxes by 180 and 440.
        graphicOverlay.setWidthDif(metrics.widthPixels - bestSize.getWidth());
        graphicOverlay.setHeightDif(metrics.heightPixels - bestSize.getHeight());


                try {
                    // Now bind this to our cameraProvider
                    cameraProvider.unbindAll();
                    camera = cameraProvider.bindToLifecycle
                            (
                                    this, // lifecycle owner
                                    cameraSelector, // selecting camera
                                    preview, // camera preview
                                    imageAnalysis,
                                    imageCapture
                            );
                } catch (Exception e) {
                    // Binding failures are only logged; camera then stays null and the torch
                    // button changes only its icon.
                    Log.e("CAMERA", "Caught exception ", e);
                }
    }

    private void startCamera() {
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(this);
        // The listener runs on the main executor because lifecycle binding and view access must
        // happen on the main thread.
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                bindPreview(cameraProvider);
            } catch (ExecutionException | InterruptedException e) {
                Log.e("CAMERA", "Caught exception ", e);
            }
        }, ContextCompat.getMainExecutor(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraExecutor != null) {
            // shutdown lets a queued analysis finish but accepts no new tasks.
            cameraExecutor.shutdown();
        }
    }

    /**
     * Preference order: any 720x1280 or 1280x720 size, then an exact screen match, then the
     * smallest sum of width and height differences. defaultSize is used only when the list is
     * empty. For example, with w=960, h=540 and sizes 1024x576 and 640x480, the diffs are
     * 64+36=100 and 320+60=380, so 1024x576 wins and is returned as 576x1024 for orientation 90.
     */
    private Size chooseOptimalSize(
            final int width,
            final int height,
            final int sensorOrientation,
            final Size defaultSize,
            final  List<Size> sizes) {

        final int w;
        final int h;

        if (sensorOrientation == 90 || sensorOrientation == 270) {
            h = width;
            w = height;
        } else {
            w = width;
            h = height;
        }

        if (sizes != null && !sizes.isEmpty()) {
            for (final Size option : sizes) {
                // A 720p size is taken whenever the camera lists one, even before an exact screen
                // match.
                if ((option.getWidth() == 720 && option.getHeight() == 1280) || (option.getWidth() == 1280 && option.getHeight() == 720)) {
                    return rotateOptimalSize(option, sensorOrientation);
                }
            }

            // Pick the size that best fits the desired dimensions
            for (final Size option : sizes) {
                if (option.getWidth() == w && option.getHeight() == h) {
                    return rotateOptimalSize(option, sensorOrientation);
                }
            }

            Size size = sizes.get(0);
            int minDiff = Integer.MAX_VALUE;
            for (final Size option : sizes) {
                int diff = Math.abs((option.getWidth() - w)) + Math.abs((option.getHeight() - h));
                if (diff < minDiff) {
                    minDiff = diff;
                    size = option;
                }
            }

            return rotateOptimalSize(size, sensorOrientation);
        }

        // No camera sizes known: fall back to the given default
        return defaultSize;
    }


    /**
     * For orientations 90 and 270, width and height are swapped back so the size matches the
     * screen's axes.
     */
    private Size rotateOptimalSize(final Size optimalSize, final int sensorOrientation) {
        return sensorOrientation == 90 || sensorOrientation == 270? new Size(optimalSize.getHeight(), optimalSize.getWidth()) : optimalSize;
    }
}
