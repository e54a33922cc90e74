/*
 * Checks that sign-in's variant and language choose the SDK's error texts and drawables, and that
 * the dial pad reformats numbers before dialing. Each test signs in through the base class's
 * helper. It then reads the message of the latest alert dialog, or drives the dial screen that
 * makeCall starts. The static AlertDialogActivity.code is shared by both paths: errorShown writes
 * it before building the activity, and the dial test clears it and waits for the SDK to set it.
 */
package com.obmemex.sdk86easy;

import android.widget.EditText;

import com.obmemex.sdk86easy.activity.AlertDialogActivity;
import com.obmemex.sdk86easy.activity.FragmentHolder;
import com.obmemex.sdk86easy.activity.components.AppVariantUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageAndVariantTest extends SdkTestSupport {

    /**
     * Sets the static code first so the new activity picks it up at setup. The text returned is
     * that of the latest dialog, so each check must come after the sign-in whose language and
     * variant it tests.
     */
    private String errorShown(String code) {
        AlertDialogActivity.code = code;
        Robolectric.buildActivity(AlertDialogActivity.class).setup();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void errorTextsAndImagesFollowTheLanguageAndTheVariant() throws Exception {
        // Traditional Chinese with the "sun" variant: code "999" gets that variant's busy text,
        // and the generic notification icon maps to the variant's own drawable.
        signIn(app, CN, "sun", "zh-tw");
        assertEquals("系統繁忙，請稍後再試或聯絡 SUN Mobile 客戶服務。", errorShown("999"));
        assertEquals(R.drawable.icon_sunmobile, AppVariantUtil.getImageResourceId(R.drawable.noti_icon_csl));

        signIn(app, CN, "1010", "en");
        assertEquals("Your 1010 account is suspended. Please contact customer service.", errorShown("119"));
        // A code with no text of its own falls back to a generic message that shows the code in
        // brackets, here 42.
        assertEquals("Unknown error. [42]", errorShown("42"));
        assertEquals(R.drawable.key1_1010, AppVariantUtil.getImageResourceId(R.drawable.key1));

        signIn(app, CN, "clubsim", "en");
        assertEquals("Your ClubSIM plan does not include this service.", errorShown("504"));
        assertEquals(R.drawable.search_clubsim, AppVariantUtil.getImageResourceId(R.drawable.icon_search));
    }

    @Test
    public void theDialPadNormalisesChinaNumbersAndRefusesOthers() throws Exception {
        signIn(app, CN, "csl", "en");
        // Zero credit, so each dial below ends in the server's refusal rather than a call.
        account.credit = 0;
        // Cleared so the await can pass only on a code set after this dial.
        AlertDialogActivity.code = null;
        sdk.makeCall("0086 13912345678", "en-us");
        // The dial screen is built from the intent makeCall started, so it carries the number as
        // typed.
        FragmentHolder holder = Robolectric.buildActivity(FragmentHolder.class, shadowOf(app).getNextStartedActivity()).setup().get();
        EditText number = holder.findViewById(R.id.callNumber);
        // The field keeps the spaces; the number is only normalised when dialing.
        assertEquals("0086 13912345678", number.getText().toString());
        holder.findViewById(R.id.callBtn).performClick();
        // Spaces are dropped and the key puts "+86" in front of what remains: "0086 13912345678"
        // becomes "008613912345678", keyed "+86008613912345678".
        assertEquals("008613912345678", FragmentHolder.dialNumMap.get("+86008613912345678"));
        // With no credit the server's answer opens the error screen with code "0".
        await("credit refusal", () -> "0".equals(AlertDialogActivity.code));

        AlertDialogActivity.code = null;
        number.setText("13912345678");
        holder.findViewById(R.id.callBtn).performClick();
        // A bare mainland number is treated the same way: key "+8613912345678", value the number
        // itself.
        assertEquals("13912345678", FragmentHolder.dialNumMap.get("+8613912345678"));
        await("credit refusal", () -> "0".equals(AlertDialogActivity.code));

        // A Hong Kong number is turned away on the device, and the dialog is already there right
        // after the click.
        number.setText("+85291234567");
        holder.findViewById(R.id.callBtn).performClick();
        assertEquals("Only mainland China numbers can be called.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
