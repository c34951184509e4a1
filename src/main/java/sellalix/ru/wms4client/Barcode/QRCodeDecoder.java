/*
 * Runs ML Kit barcode scanning on CameraX frames and reports at most one code per frame. On
 * success, each detected box is shifted into overlay coordinates, and the code whose box covers
 * the overlay centre is chosen. The border colour shows the outcome, and the chosen code's raw
 * text goes to QRCodeHandler only while AppData.scanQRCode is set. The ImageProxy is closed in the
 * completion listener, which lets the analyzer receive the next frame.
 */
package sellalix.ru.wms4client.Barcode;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.Image;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.TextParser;

public class QRCodeDecoder implements ImageAnalysis.Analyzer {

    Context context;
    BarcodeScanner scanner;
    BarcodeScannerOptions options;
    QRCodeHandler qrCodeHandler;
    GraphicOverlay graphicOverlay;

    @androidx.camera.core.ExperimentalGetImage
    @Override
    public void analyze(@NonNull ImageProxy image) {
        // When no media image is available, the frame is skipped and no scan runs.
        Image mediaImage = image.getImage();

        if (mediaImage != null) {

            int rotationDegrees = image.getImageInfo().getRotationDegrees();
            Log.d("SCANNING_SBG", ("image.getHeight()" + image.getHeight() + "image.getWidth()" + image.getWidth()));

            // Passing the frame rotation lets ML Kit read the image upright regardless of device
            // orientation.
            InputImage inputImage = InputImage.fromMediaImage(mediaImage, rotationDegrees);
            scanner.process(inputImage)
                    .addOnSuccessListener(barcodes -> {
                        if (barcodes.size() > 0) {
                            Barcode resultQRCode = null;
                            // The loop never breaks, so when several boxes cover the centre the
                            // last one wins, and the border is set to green for each match.
                            for (Barcode barcode : barcodes) {
                                Rect bounds = barcode.getBoundingBox();
                                if (bounds != null) {
                                    RectF translatedBox = graphicOverlay.translateRect(bounds);
                                    // For example, with a 1080x1920 overlay the centre is (540,
                                    // 960); a translated box spanning 280..800 by 700..1200
                                    // contains it and is chosen.
                                    if (translatedBox.contains(graphicOverlay.getWidth() / 2.0f, graphicOverlay.getHeight() / 2.0f)) {
                                        resultQRCode = barcode;
                                        graphicOverlay.setBoxColor("GREEN");
                                    }
                                }

                            }

                            if (resultQRCode != null) {
                                String text = resultQRCode.getRawValue();
                                if (text != null) {
                                    // Code 128 and Data Matrix text is passed through
                                    // TextParser.processGS1 before it is reported.
                                    if (resultQRCode.getFormat() == Barcode.FORMAT_CODE_128 || resultQRCode.getFormat() == Barcode.FORMAT_DATA_MATRIX) {
                                        text = TextParser.processGS1(text);
                                    }
                                }
                                if (AppData.scanQRCode && text != null) {
                                    qrCodeHandler.handle(text);
                                }
                            } else {
                                // Codes were found but none lay under the centre point. The white
                                // case below means nothing was detected at all.
                                graphicOverlay.setBoxColor("RED");
                            }
                        } else {
                            graphicOverlay.setBoxColor("WHITE");
                        }
                    }).addOnCompleteListener(task -> {
                        // Runs after both success and failure; until the proxy is closed, CameraX
                        // delivers no further frames to this analyzer.
                        image.close();
                    });

        }

    }

    interface QRCodeHandler {
        void handle(String data);
    }

    public QRCodeDecoder(Context context, GraphicOverlay graphicOverlay, QRCodeHandler qrCodeHandler) {
        this.context = context;
        // All formats are enabled, so linear barcodes are decoded as well as QR codes.
        options = new BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS).build();
        scanner = BarcodeScanning.getClient(options);
        this.qrCodeHandler = qrCodeHandler;
        this.graphicOverlay = graphicOverlay;
    }
}
