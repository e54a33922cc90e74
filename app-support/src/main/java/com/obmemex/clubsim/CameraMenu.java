/*
 * Upload menu for two KYC documents, an ID and a proof of address, each of which opens
 * CustomCameraAct with a type string. The flags for missing documents come from a HashMap extra
 * when one is passed, and otherwise from the "hkidkyc" and "addressproofkyc" values in the login
 * preferences. setupLayout then picks the description text. A missing document's icon shows in
 * full colour with an active button; any other document's icon is greyed out and gets no click
 * listener. onCreate loads the flags before setupLayout and logs any layout failure to Crashlytics
 * instead of crashing.
 */
package com.obmemex.clubsim;

import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.obmemex.clubsim.kyc.KycStatusC;

import java.util.HashMap;

import others.ActionType;
import others.BaseActivity;
import others.ResponseListener;

public class CameraMenu extends BaseActivity implements ResponseListener {

    // --- KYC ---
    HashMap<String, Object> kycFlags;
    // --- KYC ---


    // --- KYC ---
    private void loadKycStatus() {
        // Without extras the flags stay null and setupLayout falls back to the stored KYC values.
        if (getIntent() != null && getIntent().getExtras() != null) {
            kycFlags = (HashMap<String, Object>) getIntent().getExtras().get(KycStatusC.PARAM_KYC_STATUS);
        }
    }
    // --- KYC ---

    public void openCamera(String type) {
        Bundle bundle = new Bundle();
        // Passed as the "type" extra; this menu sends either "HKID" or "ADDRESSPROOF".
        bundle.putString("type", type);
        this.openActivity(CustomCameraAct.class, bundle);
    }

    @Override
    public void onResponse(String response, ActionType action) {
        // Only empty or "timeout" replies are acted on, by showing the error; any other reply is
        // ignored.
        if (response.equalsIgnoreCase("") || response.equalsIgnoreCase("timeout"))
            this.showError();
    }

    public void setupLayout() {
        this.setupHeader(70000063, new Bundle(), ContextCompat.getColor(this, R.color.purple));
        this.refreshHeader();
        String id = this.getPreference("ClubSIM_Login", "hkidkyc", "");
        String address = this.getPreference("ClubSIM_Login", "addressproofkyc", "");
        String welcomePack = this.getPreference("ClubSIM_Login", "subscribedwelcomepack", "");

        // --- KYC ---
        boolean missId;
        boolean missAddress;
        if (kycFlags != null) {
            // A flag map without either key makes the Boolean unboxing throw, which onCreate
            // catches and logs.
            missId = (Boolean) kycFlags.get(KycStatusC.MISS_ID);
            missAddress = (Boolean) kycFlags.get(KycStatusC.MISS_ADDRESS);
        } else { //default to the stored KYC status
            // A stored value of "NONE" or "REJECTED", in any case, counts as missing; any other
            // value, including the empty default, counts as present.
            missId = id.equalsIgnoreCase("NONE") || id.equalsIgnoreCase("REJECTED");
            missAddress = address.equalsIgnoreCase("NONE") || address.equalsIgnoreCase("REJECTED");
        }
        // --- KYC ---

        if (missId && missAddress)
            setTextById(R.id.camera_desc, this.getResources().getString(R.string.camera_miss_both_menu_desc));
        else {
            // When neither document is missing, no branch matches and the description keeps its
            // layout text.
            if (!missId && missAddress)
                setTextById(R.id.camera_desc, this.getResources().getString(R.string.camera_miss_address_menu_desc));
            else if (missId && !missAddress)
                setTextById(R.id.camera_desc, this.getResources().getString(R.string.camera_miss_id_menu_desc));
        }

        Resources res = getResources();
        Button uploadIdBtn = (Button) this.findViewById(R.id.camera_uploadIDBtn);
        ImageView uploadIdImg = (ImageView) this.findViewById(R.id.camera_uploadIDImg);
        if (missId) {
            Drawable d = res.getDrawable(R.drawable.bn_icon_06);
            // The filter is cleared explicitly so the icon shows in full colour.
            d.setColorFilter(null);
            uploadIdImg.setBackground(d);
            uploadIdImg.setVisibility(View.VISIBLE);
            uploadIdBtn.setBackgroundResource(R.drawable.rounded_button_pink);
            uploadIdBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CameraMenu.this.openCamera("HKID");
                    CameraMenu.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
        } else {
            Drawable d = res.getDrawable(R.drawable.bn_icon_06);
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 turns the icon grey to mark a document that is not missing.
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            d.setColorFilter(filter);
            uploadIdImg.setBackground(d);
            uploadIdImg.setVisibility(View.VISIBLE);
            // No click listener is set in this branch, unlike the missing case.
            uploadIdBtn.setBackgroundResource(R.drawable.rounded_button_lightgrey4);
        }

        Button addressedBtn = (Button) this.findViewById(R.id.camera_uploadAddressBtn);
        ImageView addressedImg = (ImageView) this.findViewById(R.id.camera_uploadAddressImg);
        if (missAddress) {
            Drawable d = res.getDrawable(R.drawable.bn_icon_07);
            d.setColorFilter(null);
            addressedImg.setBackground(d);
            addressedImg.setVisibility(View.VISIBLE);
            // Unlike the ID button, the address button keeps its layout background when the
            // document is missing; only the listener is added.
            addressedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CameraMenu.this.openCamera("ADDRESSPROOF");
                    CameraMenu.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
        } else {
            Drawable d = res.getDrawable(R.drawable.bn_icon_07);
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            d.setColorFilter(filter);
            addressedImg.setBackground(d);
            addressedImg.setVisibility(View.VISIBLE);
            addressedBtn.setBackgroundResource(R.drawable.rounded_button_lightgrey4);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initWindow();
        this.setContentView(R.layout.cameramenu);
        // --- KYC ---
        loadKycStatus();
        // --- KYC ---
        this.setupToolbar(990001);
        this.setPageId(70000010);
        try {
            this.setupLayout();
        } catch (Exception e) {
            // Priority 6 is Android's error log level, and the tag carries the class name plus
            // ":setupLayout".
            Crashlytics.log(6, this.getClass().getSimpleName() + ":setupLayout", e.getMessage());
        }
        // The landing event is tracked even when setupLayout failed.
        this.trackEvent("KYC-LANDING", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
