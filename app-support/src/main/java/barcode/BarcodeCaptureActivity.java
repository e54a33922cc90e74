package barcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.obmemex.clubsim.R;
import com.wonderkiln.camerakit.CameraKitEventCallback;
import com.wonderkiln.camerakit.CameraKitImage;
import com.wonderkiln.camerakit.CameraView;

/**
 * The scanner screen: shows the camera; a tap on the picture reads the barcode it shows (a SIM
 * card's QR code) and hands it back to the caller as result code 0 (success) with the Barcode
 * under "Barcode". A picture without a code leaves the screen open for another try.
 */
public class BarcodeCaptureActivity extends AppCompatActivity {
    public static final String BarcodeObject = "Barcode";
    /** CommonStatusCodes.SUCCESS, the result code the caller checks. */
    static final int SUCCESS = 0;

    CameraView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_capture);
        preview = (CameraView) findViewById(R.id.barcode_preview);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preview.captureImage(new CameraKitEventCallback<CameraKitImage>() {
                    @Override
                    public void callback(CameraKitImage image) {
                        onCaptured(decode(image.getJpeg()));
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        preview.start();
    }

    @Override
    protected void onPause() {
        preview.stop();
        super.onPause();
    }

    void onCaptured(String text) {
        if (text == null) {
            Toast.makeText(this, R.string.barcode_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        Barcode barcode = new Barcode();
        barcode.rawValue = text;
        Intent data = new Intent();
        data.putExtra(BarcodeObject, barcode);
        setResult(SUCCESS, data);
        finish();
    }

    /** The text of the barcode in the picture, or null when it shows none. */
    static String decode(byte[] jpeg) {
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int width = picture.getWidth(), height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
