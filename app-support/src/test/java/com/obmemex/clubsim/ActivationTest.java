/*
 * Drives the activation screens under Robolectric against a local backend, checking both on-screen
 * texts and what the backend recorded. Each test starts from a fresh backend with the terms flag
 * set and a banner count of zero. Most tests then log in through the store home's scan button to
 * reach the scanner menu. QR codes are made by writing a generated picture to a temporary PNG and
 * putting its path in the camerakit.image system property, which the gallery pick also reads. The
 * After step clears that property and the proxy settings so no test passes them to the next.
 */
package com.obmemex.clubsim;

import static com.obmemex.clubsim.AppRun.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;

import javax.imageio.ImageIO;

import backend.Backend;
import backend.State;

/** SIM activation (scan, ICCID and code, mobile number), promotion codes, ID documents, the ICCID tutorial. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivationTest {
    /** A card's QR link: under the confirmation's service host, naming clubsim.com.hk as the scanner wants. */
    static final String CARD_LINK = "http://clubsim.com.hk.mobile-service.example/clubsim/instantactivation?code=CL18985200014712345678";

    /**
     * Started before each test and stopped after it. Tests read its state (accounts, cards,
     * purchases, documents, sessions) to check what the server kept.
     */
    Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = AppRun.startBackend();
        // Preferences are set before any screen opens, so the store home starts with the terms
        // already accepted and no banners to fetch.
        prefs("ClubSIM_TNC").edit().putBoolean("tncAccepted", true).apply();
        prefs("ClubSIM_BANNER").edit().putString("num_of_banner", "0").apply();
    }

    @After
    public void stopBackend() {
        // System properties outlive a test in the same JVM. Without this clearing, a later test
        // could scan an old picture or send its requests through the proxy.
        backend.stop();
        System.clearProperty("camerakit.image");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Logged out, the store home's scan button goes through Login (page 70000061) to the scanner menu. */
    ScannerMenu logInFromTheScanButton(String id, String password) throws Exception {
        // setup() takes the activity through create, start and resume, so its views can be clicked
        // right away.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.toolbar_rightBtn).performClick();
        Login login = AppRun.launch(shadowOf(home).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.login_id_et)).setText(id);
        ((EditText) login.findViewById(R.id.login_pw_et)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        // After login, either a choice dialog appears or the next screen starts directly. Waiting
        // for whichever comes first lets the helper handle both.
        AppRun.await(() -> AppRun.dialog() != null || shadowOf(login).peekNextStartedActivity() != null);
        // When the dialog appears, its first list entry is picked so the flow goes on to the next
        // screen.
        if (AppRun.dialog() != null) shadowOf(((android.app.AlertDialog) AppRun.dialog()).getListView()).performItemClick(0);
        return AppRun.launch(AppRun.awaitNext(login));
    }

    /** The camera stand-in sees a QR code holding the text. */
    static void cameraSees(String text) throws Exception {
        // Encodes the text as a 240 by 240 matrix. Each set bit becomes a black pixel (0) and each
        // clear bit a white one (0xFFFFFF).
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage picture = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++)
            for (int y = 0; y < 240; y++) picture.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
        // The temporary file is deleted when the JVM exits. Its path stays in the property only
        // until the After step clears it.
        File file = File.createTempFile("camera", ".png");
        file.deleteOnExit();
        ImageIO.write(picture, "png", file);
        System.setProperty("camerakit.image", file.getPath());
    }

    /** Scans a QR code holding the text with the scanner screen and hands the result to the menu. */
    static void scan(ScannerMenu menu, String text) throws Exception {
        cameraSees(text);
        menu.findViewById(R.id.scan_addSimBtn).performClick();
        // The scanner is started for a result, so its intent is taken from the for-result queue.
        ShadowActivity.IntentForResult scan = shadowOf(menu).getNextStartedActivityForResult();
        shadowOf(menu).getNextStartedActivity(); // the same start, kept apart from the ones after it
        Activity scanner = AppRun.launch(scan.intent);
        // Clicking the preview makes the scanner act on the picture. Its result code and intent
        // are then handed to the menu by hand, because Robolectric does not pass results between
        // activities by itself.
        scanner.findViewById(R.id.barcode_preview).performClick();
        shadowOf(menu).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /**
     * Presses the given button, such as DialogInterface.BUTTON_POSITIVE, on the open dialog. The
     * dialog must be a support-library AlertDialog or the cast fails.
     */
    static void click(int button) {
        ((android.support.v7.app.AlertDialog) AppRun.dialog()).getButton(button).performClick();
    }

    @Test
    public void scanningASimCardsQrCodeActivatesItAndTheRefreshShowsItActive() throws Exception {
        // the card's link host is pointed at this machine by the JVM's proxy setting
        System.setProperty("http.proxyHost", "localhost");
        // The proxy port is the one named in R.string.domain, so a plain http request to the card
        // link's host reaches the local backend.
        System.setProperty("http.proxyPort", "" + URI.create(RuntimeEnvironment.getApplication().getString(R.string.domain)).getPort());
        ScannerMenu menu = logInFromTheScanButton("amy", "amy123");
        scan(menu, CARD_LINK);
        ICCIDConfirmation confirmation = AppRun.launch(AppRun.awaitNext(menu));
        // Both cards seen in these tests show as ICCID their code with the first three characters
        // dropped.
        assertTrue(AppRun.texts(confirmation).contains("ICCID: 8985200014712345678"));
        assertTrue(AppRun.texts(confirmation).contains("Welcome pack: 1GB local data for 30 days"));

        confirmation.findViewById(R.id.iccid_confirm_Btn).performClick();
        ICCIDResult result = AppRun.launch(AppRun.awaitNext(confirmation));
        assertTrue(AppRun.texts(result).contains("Mobile number: 95678901"));
        // The stored SIM list is refreshed in the background, so the test waits until it lists
        // 95678901 as ACTIVE.
        AppRun.await(() -> prefs("ClubSIM_Login").getString("mrtlist", "").contains("{\"mrt\":\"95678901\",\"status\":\"ACTIVE\"}"));
        assertEquals("ACTIVE", backend.state.accounts.get("amy").sims.get("95678901"));
    }

    @Test
    public void theScannerTakesOnlyClubSimLinksAndTheConfirmationPostsOnlyToTheServiceHost() throws Exception {
        ScannerMenu menu = logInFromTheScanButton("amy", "amy123");
        scan(menu, "https://shop.example/?code=CL18985200014787654321");
        // A link that does not name clubsim.com.hk is refused in the menu with the scan error. The
        // dialog is dismissed so the next scan starts from a clear screen.
        assertTrue(AppRun.texts(menu).contains(menu.getString(R.string.scan_iccid_error_message)));
        AppRun.dialog().dismiss();

        // the code is what follows the last "code="; the card is known, but its host is not the service host
        scan(menu, "https://www.clubsim.com.hk/activate?ref=code=X&code=CL18985200014787654321");
        ICCIDConfirmation confirmation = AppRun.launch(AppRun.awaitNext(menu));
        assertTrue(AppRun.texts(confirmation).contains("ICCID: 8985200014787654321"));
        confirmation.findViewById(R.id.iccid_confirm_Btn).performClick();
        // Confirming ends in the connection error, and card 1 in the backend stays unactivated.
        assertTrue(AppRun.texts(confirmation).contains(confirmation.getString(R.string.connection_error_message)));
        assertFalse(backend.state.cards.get(1).activated);
    }

    @Test
    public void activatingByIccidAndActivationCode() throws Exception {
        logInFromTheScanButton("amy", "amy123");
        // The same ICCID and code are sent twice from a new screen each time. The first round
        // activates the card and the second meets the already-activated reply.
        for (String expected : new String[]{"Your SIM card is activated.", "This SIM card is already activated."}) {
            ICCIDActivation box = Robolectric.buildActivity(ICCIDActivation.class).setup().get();
            box.findViewById(R.id.iccid_confirm_Btn).performClick();
            // An empty form is refused with the ICCID and code error before anything is sent.
            assertTrue(AppRun.texts(box).contains(box.getString(R.string.scan_iccid_code_error)));
            AppRun.dialog().dismiss();
            ((EditText) box.findViewById(R.id.iccid_et)).setText("12345678");
            ((EditText) box.findViewById(R.id.code_et)).setText("A1B2C3");
            box.findViewById(R.id.iccid_confirm_Btn).performClick();

            ICCIDConfirmation confirmation = AppRun.launch(AppRun.awaitNext(box));
            confirmation.findViewById(R.id.iccid_confirm_Btn).performClick();
            ICCIDResult result = AppRun.launch(AppRun.awaitNext(confirmation));
            assertTrue(AppRun.texts(result).contains(expected));
        }
        assertEquals("ACTIVE", backend.state.accounts.get("amy").sims.get("95678901"));
    }

    @Test
    public void activatingByMobileNumber() throws Exception {
        logInFromTheScanButton("amy", "amy123");
        // The same number is sent twice: the first round activates it, and the second gets the
        // could-not-be-activated reply.
        for (String expected : new String[]{"Your SIM card is activated.", "The SIM card 96789012 could not be activated. Please check the number."}) {
            ActivationSIM box = Robolectric.buildActivity(ActivationSIM.class).setup().get();
            box.findViewById(R.id.activationbox_activate_Btn).performClick();
            assertTrue(AppRun.texts(box).contains(box.getString(R.string.activation_activate_empty)));
            AppRun.dialog().dismiss();
            ((EditText) box.findViewById(R.id.activationbox_mrt_mrt_et)).setText("96789012");
            box.findViewById(R.id.activationbox_activate_Btn).performClick();
            ActivationSIMResult result = AppRun.launch(AppRun.awaitNext(box));
            assertTrue(AppRun.texts(result).contains(expected));
        }
        // After both rounds the number is stored as ACTIVE and is also the selected number.
        assertTrue(prefs("ClubSIM_Login").getString("mrtlist", "").contains("{\"mrt\":\"96789012\",\"status\":\"ACTIVE\"}"));
        assertEquals("96789012", prefs("ClubSIM_selectedMRT").getString("selectedMRT", ""));
    }

    /**
     * Opens the promotion code dialog from the add-pack button, types the code into the dialog's
     * view and confirms.
     */
    static void enterPromotionCode(ScannerMenu menu, String code) {
        menu.findViewById(R.id.scan_addPackBtn).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) AppRun.dialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void redeemingAPromotionCodeGivesItsFreePacksToTheChosenActiveSim() throws Exception {
        ScannerMenu menu = logInFromTheScanButton("ben", "ben123");
        enterPromotionCode(menu, "C");
        // The single letter "C" is refused as invalid, and no summary screen opens.
        assertTrue(AppRun.texts(menu).contains(menu.getString(R.string.promotioncode_msg_invalid)));
        enterPromotionCode(menu, "CLUB FREE");
        PromotionCodeSummary summary = AppRun.launch(AppRun.awaitNext(menu));
        assertTrue(AppRun.texts(summary).contains("Data 1GB for 30 days Voice 100 minutes for 30 days "));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.promotioncode_icon_voice).getVisibility());

        // the SIM still being delivered is refused, then the active one gets the packs
        String[] outcomes = {"Please choose an active SIM card.", summary.getString(R.string.promotioncode_success)};
        for (int i = 0; i < 2; i++) {
            summary.findViewById(R.id.promotioncode_selectMrtBtn).performClick();
            // The index 1 - i picks list entry 1 in the first round and entry 0 in the second.
            shadowOf(((android.app.AlertDialog) AppRun.dialog()).getListView()).performItemClick(1 - i);
            summary.findViewById(R.id.promotioncode_okBtn).performClick();
            PromotionCodeSummaryResult result = AppRun.launch(AppRun.awaitNext(summary));
            assertTrue(AppRun.texts(result).contains(outcomes[i]));
        }
        // Typed as "CLUB FREE", the code is recorded as "CLUBFREE". Two matching purchases on
        // 92345678, each expiring in 30 days, mean the data pack and the voice pack were both
        // given.
        int given = 0;
        for (State.Purchase purchase : backend.state.purchases)
            if (purchase.mrt.equals("92345678") && purchase.payRef.equals("CLUBFREE") && purchase.expiry.equals(StoreTest.inDays(30))) given++;
        assertEquals(2, given);

        enterPromotionCode(menu, "CLUBFREE");
        // Entering the code again after it is spent gets the already-used message.
        AppRun.await(() -> AppRun.dialog() != null && AppRun.texts(menu).contains("This promotion code has been used."));

        // Opened directly with only the pcode extra, the summary ends in the connection error.
        PromotionCodeSummary bare = AppRun.launch(new Intent(menu, PromotionCodeSummary.class).putExtra("pcode", "CLUBFREE"));
        assertTrue(AppRun.texts(bare).contains(bare.getString(R.string.connection_error_message)));
    }

    /** The camera stand-in's picture, as the gallery's pick (Robolectric's MediaStore reads it as a blank image). */
    static Intent galleryPick() {
        // cameraSees must run first. Otherwise the property is null and building the File fails.
        return new Intent().setData(Uri.fromFile(new File(System.getProperty("camerakit.image"))));
    }

    @Test
    public void uploadingIdDocumentsWithTheCameraOrFromTheGalleryChangesTheAccountsKycState() throws Exception {
        ScannerMenu menu = logInFromTheScanButton("amy", "amy123");
        cameraSees("ID card");
        // The first entry is expected before any upload and the second after the ID upload, when
        // only the address proof is still needed.
        String[] stillMissing = {menu.getString(R.string.camera_miss_both_menu_desc), menu.getString(R.string.camera_miss_address_menu_desc)};
        for (int document = 0; document < 2; document++) {
            // Page 70000063 is the camera menu. It is reopened each round so its text shows the
            // new state.
            menu.openPage(70000063, new Bundle());
            CameraMenu cameraMenu = AppRun.launch(AppRun.awaitNext(menu));
            assertTrue(AppRun.texts(cameraMenu).contains(stillMissing[document]));
            cameraMenu.findViewById(document == 0 ? R.id.camera_uploadIDBtn : R.id.camera_uploadAddressBtn).performClick();
            CustomCameraAct camera = AppRun.launch(AppRun.awaitNext(cameraMenu));
            // The ID is taken with the camera shot. The address proof comes from a gallery pick
            // and needs one more confirmation.
            if (document == 0) {
                camera.findViewById(R.id.camera_shotBtn).performClick();
                camera.findViewById(R.id.uploadBtn).performClick();
            } else {
                camera.findViewById(R.id.gallery_imgBtn).performClick();
                shadowOf(camera).getNextStartedActivity(); // the gallery's start, kept apart from the next screen's
                // The gallery's result is handed back by hand as RESULT_OK with the picture's URI.
                shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, galleryPick());
                camera.findViewById(R.id.uploadBtn).performClick();
                assertTrue(AppRun.texts(camera).contains(camera.getString(R.string.kyc_addressproof_confirm)));
                click(DialogInterface.BUTTON_POSITIVE);
            }
            AppRun.launch(AppRun.awaitNext(camera));
            String kyc = document == 0 ? "hkidkyc" : "addressproofkyc";
            // The KYC flag turns to "approved" in the background, so the test waits for it.
            AppRun.await(() -> prefs("ClubSIM_Login").getString(kyc, "").equals("approved"));
        }
        assertEquals(2, backend.state.documents.size());

        // Opened without a document type, the camera screen shows the address proof description.
        CustomCameraAct untyped = AppRun.launch(new Intent(menu, CustomCameraAct.class).putExtra("page_id", 70000063));
        assertTrue(AppRun.texts(untyped).contains(untyped.getString(R.string.camera_address_desc)));
    }

    @Test
    public void aRefusedUploadShowsTheServersReason() throws Exception {
        logInFromTheScanButton("amy", "amy123");
        // Clearing the sessions makes the logged-in session unknown to the backend. The upload is
        // then refused, the server's message is shown, and no document is stored.
        backend.state.sessions.clear();
        Intent hkid = new Intent(RuntimeEnvironment.getApplication(), CustomCameraAct.class).putExtra("type", "HKID");
        CustomCameraAct camera = AppRun.launch(hkid);
        camera.findViewById(R.id.camera_shotBtn).performClick();
        camera.findViewById(R.id.uploadBtn).performClick();
        AppRun.await(() -> AppRun.dialog() != null);
        assertTrue(AppRun.texts(camera).contains("Your session has expired. Please log in again."));
        assertTrue(backend.state.documents.isEmpty());
    }

    @Test
    public void theTutorialTellsWhereToFindTheIccid() throws Exception {
        ScannerMenu menu = logInFromTheScanButton("amy", "amy123");
        menu.findViewById(R.id.tutorialBtn).performClick();
        ICCIDTutorial tutorial = AppRun.launch(AppRun.awaitNext(menu));
        // The tutorial text is compared with its line breaks turned into spaces.
        assertTrue(AppRun.texts(tutorial).contains(tutorial.getString(R.string.iccid_tutorial_text).replace('\n', ' ')));
        tutorial.findViewById(R.id.iccid_tutorial_okBtn).performClick();
        // The OK button finishes the tutorial screen.
        assertTrue(tutorial.isFinishing());
    }
}
