/*
 * Checks the shared behaviour of BaseActivity through a TNC screen: how a reply's code decides
 * between going on and sending the user to log in again, how the stored SIM list is read and
 * filtered, and what RequestTask hands its listener when a request can't connect or gets no
 * answer.
 */
package others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.obmemex.clubsim.AppRun;
import com.obmemex.clubsim.Login;
import com.obmemex.clubsim.R;
import com.obmemex.clubsim.TNC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own TNC screen.
     */
    final BaseActivity screen = Robolectric.buildActivity(TNC.class).setup().get();

    @Test
    public void anExpiredSessionDropsTheSidAndReopensThePageThroughLogin() {
        screen.savePreference("ClubSIM_Login", "sid", "old");
        // Success and any failure code other than 1002 return true and keep the stored sid.
        assertTrue(screen.checkResponse("{\"result\":\"success\",\"code\":\"0000\",\"description\":\"\"}", 70000020, new Bundle()));
        assertTrue(screen.checkResponse("{\"result\":\"fail\",\"code\":\"9999\",\"description\":\"busy\"}", 70000020, new Bundle()));
        assertEquals("old", screen.getPreference("ClubSIM_Login", "sid", ""));

        // Code 1002 returns false, clears the sid and starts Login with the same page id and
        // extras, so the page reopens after logging in again.
        assertFalse(screen.checkResponse("{\"result\":\"fail\",\"code\":\"1002\",\"description\":\"expired\"}", 70000020, new Bundle()));
        assertEquals("", screen.getPreference("ClubSIM_Login", "sid", ""));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertEquals(70000020, next.getIntExtra("page_id", 0));
    }

    @Test
    public void mrtlistGivesTheSimsInOrderAndOnlyTheActiveOnesCountForTheProfile() {
        screen.savePreference("ClubSIM_Login", "mrtlist", "[{\"mrt\":\"91234567\",\"status\":\"DELIVERING\"},"
                + "{\"mrt\":\"92345678\",\"status\":\"ordered\"},{\"mrt\":\"93456789\",\"status\":\"ACTIVE\"}]");
        // The map keeps the order of the stored JSON array. Only the "ACTIVE" SIM counts as active
        // here; "DELIVERING" and lowercase "ordered" do not.
        assertEquals(Arrays.asList("91234567", "92345678", "93456789"), Arrays.asList(screen.getMrtMap().keySet().toArray()));
        assertEquals("DELIVERING", screen.getMrtMap().get("91234567"));
        assertEquals(Arrays.asList("93456789"), screen.getActiveSimList());

        screen.savePreference("ClubSIM_Login", "mrtlist", "[{\"mrt\":\"91234567\",\"status\":\"IN-PROGRESS\"}]");
        screen.savePreference("ClubSIM_Login", "sid", "s1");
        // With a sid but no active SIM, opening the page shows the no-activated-SIM dialog.
        screen.openPage(70000020, new Bundle());
        assertTrue(AppRun.texts(screen).contains(screen.getString(R.string.dialog_message_noactivatesim)));

        // An empty stored string gives an empty map.
        screen.savePreference("ClubSIM_Login", "mrtlist", "");
        assertTrue(screen.getMrtMap().isEmpty());
    }

    @Test
    public void aFailedRequestAnswersEmptyAndAnUnansweredOneTimeout() throws Exception {
        final String[] reply = new String[1];
        ResponseListener listener = (response, type) -> reply[0] = response;
        int closedPort;
        // The port is bound and closed right away, so a connection to it is refused and the
        // listener receives "".
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        new RequestTask(screen, listener, ActionType.ACTION240, null).execute("http://localhost:" + closedPort + "/app");
        AppRun.await(() -> reply[0] != null);
        assertEquals("", reply[0]);

        // The timeout is shortened for this check. The open socket accepts the connection but
        // never writes a reply, so the request ends in "timeout".
        RequestTask.timeout = 300;
        try (ServerSocket silent = new ServerSocket(0)) {
            reply[0] = null;
            new RequestTask(screen, listener, ActionType.ACTION240, null).execute("http://localhost:" + silent.getLocalPort() + "/app");
            AppRun.await(() -> reply[0] != null);
            assertEquals("timeout", reply[0]);
        } finally {
            // The default is put back in finally, so later tests keep 30000 even if this one
            // fails.
            RequestTask.timeout = 30000;
        }
    }
}
