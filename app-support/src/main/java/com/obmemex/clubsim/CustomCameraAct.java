/*
 * Lets the user photograph a document with the CameraKit view or pick one from the gallery, shows
 * it for review, then uploads its bytes. The intent's "type" extra picks the layout, the prompt
 * texts, the doctype sent and whether a confirmation dialog comes before the upload. The imageData
 * field is the shared state: the capture callback or the gallery result fills it, retake clears
 * it, and showPreview, uploadDocument and onResume read it. uploadDocument hands the bytes to
 * UploadTask tagged ACTION2000, and the reply returns through onResponse, which opens CameraResult
 * on success.
 */
package com.obmemex.clubsim;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wonderkiln.camerakit.CameraKitEventCallback;
import com.wonderkiln.camerakit.CameraKitImage;
import com.wonderkiln.camerakit.CameraView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import others.ActionType;
import others.BaseActivity;
import others.ResponseListener;
import others.UploadTask;

/**
 * Implements ResponseListener so that UploadTask, given this activity as listener, can deliver the
 * server reply to onResponse.
 */
public class CustomCameraAct extends BaseActivity implements ResponseListener {

    CameraView cameraView;
    /**
     * Bytes of the image waiting for review or upload: JPEG from the camera, PNG when picked from
     * the gallery. Null means no image is pending, and onResume then restarts the camera.
     */
    byte[] imageData;
    public Bundle extras;

    /**
     * Both settings are applied to cameraView in onCreate before it is first started.
     */
    private int cameraMethod = 1;
    private boolean cropOutput = true;

    /**
     * Starts as "" so the equalsIgnoreCase checks still run when onCreate cannot read the extras;
     * any value other than "HKID" is treated as address proof.
     */
    String type = "";

    @Override
    public void onResponse(String result, ActionType type) {
        // An empty or "timeout" result, and any unparsable reply, end in showError.
        // Results for other action types are ignored without any UI change.
        if (!result.equalsIgnoreCase("") && !result.equalsIgnoreCase("timeout")) {
            // Only the upload reply is handled here; a non-empty reply for any other action type
            // returns without a dialog or error.
            if (type != ActionType.ACTION2000) {
                return;
            }
            try {
                log("ACTION UPLOAD DOCUMENT: ", result);

                // getString throws JSONException when a key is absent, so a reply lacking result,
                // code or description falls through to showError. The code value is read only to
                // require that it is present.
                JSONObject json = new JSONObject(result);
                String uploadResult = json.getString("result");
                json.getString("code");
                String description = json.getString("description");

                if (uploadResult.equalsIgnoreCase("success")){
                    openActivity(CameraResult.class, null);
                } else {
                    // failure popup
                    showAlertDialog(null, description, getResources().getString(R.string.dialog_ok_text), dismissListener);
                }
                // Returning here keeps a handled reply, success or failure, from also reaching
                // showError.
                return;
            } catch (JSONException err) {
                log("ACTION UPLOAD DOCUMENT: ", "JSONException Fail" + err.toString());
            }
        }

        showError();
    }

    public void uploadDocument() {
        String sid = getPreference("ClubSIM_Login", "sid", "");

        // The query starts with "?&", e.g. domain?&sid=abc&doctype=HKID; only the exact "HKID"
        // type, ignoring case, is sent as HKID.
        String url = getResources().getString(R.string.documentupload_domain)  + "?";
        url += "&sid=" + sid;

        if (type.equalsIgnoreCase("HKID")){
            url += "&doctype=HKID";
        } else {
            url += "&doctype=ADDRESSPROOF";
        }

        // the session id is masked in the log
        log("uploadImage - ", url.replace("&sid=" + sid, "&sid=***"));
        // Reads imageData.length, so this relies on a captured or picked image being present.
        log("uploadImage - image size", "" + imageData.length);

        HashMap<String, String> paramsUpload = new HashMap<>();
        paramsUpload.put("url", url);

        // The ACTION2000 tag is what onResponse checks to recognise this upload's reply; the image
        // bytes travel as the request body and the URL goes in the params map.
        new UploadTask(this,
                CustomCameraAct.this,
                ActionType.ACTION2000,
                getResources().getString(R.string.dialog_loading_message),
                imageData).execute(paramsUpload);
    }

    public void showPreview() {
        // The UI changes are wrapped in runOnUiThread so the views are touched on the UI thread
        // whichever thread the capture callback runs on.
        cameraView.stop();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showView(R.id.preview_image);
                showView(R.id.buttonLL);
                showView(R.id.uploadBtn);
                showView(R.id.retakeBtn);

                // set preview
                ImageView preIV = ((ImageView) findViewById(R.id.preview_image));

                // FIT_XY stretches the decoded image to the view bounds, which onCreate sets to
                // the camera frame size in HKID mode.
                Bitmap pictureBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                preIV.setScaleType(ImageView.ScaleType.FIT_XY);
                preIV.setImageBitmap(pictureBitmap);

                // Hiding the shot and gallery buttons keeps a new capture from replacing imageData
                // during review.
                hideView(R.id.camera_shotBtn);
                hideView(R.id.gallery_imgBtn);

                if (type.equalsIgnoreCase("HKID")) {
                    setTextById(R.id.warning_tv, getResources().getString(R.string.camera_id2_desc));
                } else {
                    setTextById(R.id.warning_tv, getResources().getString(R.string.camera_address2_desc));
                }
            }
        });
    }

    // HEADER
    public void setupHeader(){
        final Bundle bundle = new Bundle();

        // Passes an empty bundle and the purple colour to the BaseActivity overload, then redraws
        // the header.
        setupHeader(70000063, bundle, ContextCompat.getColor(this, R.color.purple));
        refreshHeader();
    }

    public final int galleryRequestCode = 50001;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log("onActivityResult - ", "pass");
        // Matches the request code the gallery button passes to startActivityForResult, so other
        // results are ignored.
        if (requestCode == galleryRequestCode) {
            if (resultCode == RESULT_OK) {
                log("GALLERY_REQUEST - ", "RESULT_OK");
                Uri imageUri = data.getData();
                try {
                    // The camera is stopped first so that onResume, which only restarts it while
                    // imageData is null, leaves the picked image on screen.
                    if (cameraView.isStarted()) cameraView.stop();
                    // set bitmap
                    Bitmap picture = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);

                    // set imageData
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so Android ignores the quality value of 100; gallery images
                    // are therefore uploaded as PNG while camera shots stay JPEG.
                    picture.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    imageData = baos.toByteArray();

                    // set layout ui
                    hideView(R.id.camera_shotBtn);
                    hideView(R.id.gallery_imgBtn);
                    showView(R.id.preview_image);
                    showView(R.id.buttonLL);
                    showView(R.id.uploadBtn);
                    showView(R.id.retakeBtn);

                    ImageView preIV = ((ImageView) findViewById(R.id.preview_image));

                    preIV.setScaleType(ImageView.ScaleType.FIT_XY);
                    preIV.setImageBitmap(picture);
                } catch (IOException e) {
                    // On a read failure imageData and the layout are left as they were, so the
                    // camera screen stays.
                    Log.i("TAG", "Some exception " + e);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initWindow runs before setContentView, which picks one of two layouts from type.
        initWindow();
        try {
            // If the intent has no extras, the NPE on the next line is caught and type keeps "",
            // so the address-proof layout is used; extras without a type give "" too.
            extras  = getIntent().getExtras();

            type    = extras.getString("type", "");

        } catch (Exception err){
            log("get Bundle ", err.toString());
        }

        if (type.equalsIgnoreCase("HKID")) {
            setContentView(R.layout.act_customcamera_id);
            setTextById(R.id.warning_tv, getResources().getString(R.string.camera_id_desc));

            trackScreen("KYC-CAMERA_ID","");


            // calculate camera ratio
            DisplayMetrics dm = new DisplayMetrics();

            // to get the suitable size of width and height
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int displayWidth = dm.widthPixels;
            // The frame height is 61% of the screen width, truncated: a 1080-pixel-wide screen
            // gives 1080 × 0.61 = 658.8, so 658.
            int displayHeight= (int) (dm.widthPixels * 0.61);

            log("Device Width - ", displayWidth + "");

            // Sizes are applied only when the width is positive, leaving the layout's own sizes
            // otherwise.
            if (displayWidth > 0) {
                FrameLayout cameraFrame = (FrameLayout) findViewById(R.id.cameraview);
                RelativeLayout.LayoutParams cameraParams=new RelativeLayout.LayoutParams(displayWidth, displayHeight);
                cameraFrame.setLayoutParams(cameraParams);

                ImageView previewImage = (ImageView) findViewById(R.id.preview_image);
                RelativeLayout.LayoutParams previewParams=new RelativeLayout.LayoutParams(displayWidth, displayHeight);
                previewImage.setLayoutParams(previewParams);

                RelativeLayout borderLine = (RelativeLayout) findViewById(R.id.hkid_borderline);
                // The border overlay gets the same width and height as the camera frame and
                // preview, so all three line up.
                borderLine.getLayoutParams().height = displayHeight;
                borderLine.getLayoutParams().width = displayWidth;
            }

        } else {
            setContentView(R.layout.act_customcamera);
            setTextById(R.id.warning_tv, getResources().getString(R.string.camera_address_desc));
            trackScreen("KYC-CAMERA_ADDRESS","");
        }

        setupToolbar(990001);
        setPageId(70000010);

        setupHeader();

        // This is the same cameraview element resized above in HKID mode.
        cameraView = (CameraView) findViewById(R.id.cameraview);
        cameraView.setMethod(cameraMethod);
        cameraView.setCropOutput(cropOutput);
        cameraView.setPermissions(2);
        cameraView.setZoom(1);
        cameraView.setFocus(3);

        ImageButton imageBtn = (ImageButton) findViewById(R.id.gallery_imgBtn);
        imageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, galleryRequestCode);
            }
        });

        // Capture
        ImageButton cameraBtn = (ImageButton) findViewById(R.id.camera_shotBtn);
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraView.captureImage(new CameraKitEventCallback<CameraKitImage>() {
                    @Override
                    public void callback(CameraKitImage cameraKitImage) {
                        // imageData is set before showPreview, which decodes it for display.
                        cameraView.stop();

                        imageData = cameraKitImage.getJpeg();

                        // Open preview

                        log("CameraKitImage event getJpeg- ", cameraKitImage.getJpeg().length + "");
                        showPreview();
                    }
                });
            }
        });


        Button retakeBtn = (Button) findViewById(R.id.retakeBtn);
        retakeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing imageData lets onResume restart the camera after a pause.
                imageData = null;

                // The camera screen and prompt are restored only when the camera is stopped, as it
                // is after a capture or gallery pick.
                if (!cameraView.isStarted()) {
                    showView(R.id.camera_shotBtn);
                    showView(R.id.gallery_imgBtn);
                    hideView(R.id.preview_image);
                    hideView(R.id.buttonLL);
                    hideView(R.id.uploadBtn);
                    hideView(R.id.retakeBtn);
                    if (type.equalsIgnoreCase("HKID")) {
                        setTextById(R.id.warning_tv, getResources().getString(R.string.camera_id_desc));
                    } else {
                        setTextById(R.id.warning_tv, getResources().getString(R.string.camera_address_desc));
                    }
                    cameraView.start();
                }


            }
        });

        Button uploadBtn = (Button) findViewById(R.id.uploadBtn);
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // HKID uploads at once; address proof first asks for confirmation, uploads from
                // the OK button and closes the dialog on cancel.
                if (type.equalsIgnoreCase("HKID")) {
                    uploadDocument();
                } else {
                    DialogInterface.OnClickListener uploadOnOk = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            uploadDocument();
                        }
                    };
                    showConfirmDialog("", getResources().getString(R.string.kyc_addressproof_confirm),
                            getResources().getString(R.string.dialog_ok_text),
                            getResources().getString(R.string.force_update_cancel),
                            uploadOnOk,
                            dismissListener);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on pause; onResume starts it again only if no image is pending,
        // so a preview survives pause and resume.
        cameraView.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With an image pending, the preview layout stays and the camera stays off.
        if (imageData == null) {
            showView(R.id.camera_shotBtn);
            showView(R.id.gallery_imgBtn);

            try {
                cameraView.start();

            } catch (Exception err) {

            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle persistentState) {
        super.onSaveInstanceState(outState, persistentState);
    }


}
