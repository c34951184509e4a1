/*
 * Robolectric tests of how MainActivity handles a refused licence, run against a licence server
 * and a warehouse server that TestSupport sets up and steers through HTTP control posts. Each test
 * opens the screen, waits for the dialog that the licence route shows, and checks that
 * AppData.licenseObtained stays false, together with what the servers recorded. setUp starts every
 * test from a fresh session that points at these servers. tearDown closes the screen and posts
 * back the refusing licence answers, so a test that changed them leaves nothing behind for the
 * next one.
 */
package sellalix.ru.wms4client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sellalix.ru.wms4client.TestSupport.app;
import static sellalix.ru.wms4client.TestSupport.callsOf;
import static sellalix.ru.wms4client.TestSupport.waitFor;
import static sellalix.ru.wms4client.TestSupport.waitForDialog;

import android.app.Dialog;
import android.content.DialogInterface;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import sellalix.ru.wms4client.Work.MainActivity;

/** The licence routes of the work screen; every licence server and key answer here is a refusal. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    /**
     * Set by openScreen and cleared by closeScreen, so a test can close the screen and start it
     * again.
     */
    private ActivityController<MainActivity> screen;

    @Before
    public void setUp() {
        TestSupport.freshSession();
        TestSupport.pointAtStandIns();
        TestSupport.sendBatteryBroadcast();
    }

    @After
    public void tearDown() {
        closeScreen();
        // Puts back the licence answers that the other tests expect, undoing the changes that
        // legacyKeyNotGivenThenAKeyThatFailsTheCheckIsCleared and cloudKeyRefused make.
        TestSupport.controlPost("licence", "{\"GetKey\": \"empty\", \"GetCloudKey\": \"ERROR:NoLicense\"}");
    }

    @Test
    public void slkSessionRefusedByTheLicenceServerAndAgainOnTheNextStart() {
        // The fresh session's licence profile must use SLK, the route this test covers.
        assertTrue(AppData.profileLicense.isLicenseUseSLK());
        // Counted before the screen opens, because the licence server also keeps the sessions of
        // this device from earlier tests.
        int before = licenceSessions().size();
        String refused = app().getString(R.string.error_search);

        openScreen();
        waitForDialog(refused, 20000);
        List<JsonObject> sessions = licenceSessions();
        // Exactly one new session came from this start, and it carried a non-empty queryId.
        assertEquals(before + 1, sessions.size());
        assertFalse(sessions.get(sessions.size() - 1).get("queryId").getAsString().isEmpty());
        assertFalse(AppData.licenseObtained);
        // No GetForms_2_0 call reached the warehouse server, so a refused licence stops the screen
        // before it asks for forms.
        assertTrue(callsOf("GetForms_2_0").isEmpty());

        // the refused answer carried no signature; the next start checks the key kept from it
        closeScreen();
        openScreen();
        // before + 2 counts one session for each of the two starts.
        waitFor("a second session", 20000, () -> licenceSessions().size() == before + 2);
        waitForDialog(refused, 20000);
        assertFalse(AppData.licenseObtained);
    }

    @Test
    public void slkLicenceServerUnreachableOffersTryAgainWhichAsksTheServerAgain() throws IOException {
        int closedPort;
        // Port 0 takes a free port, and closing the socket releases it, so nothing listens there
        // when the app connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AppData.profileLicense.setLicensePort(String.valueOf(closedPort));
        // Rebuilds the licence URL from the changed port.
        AppData.buildLicURL();
        int before = licenceSessions().size();

        openScreen();
        Dialog noConnection = waitForDialog(app().getString(R.string.error_connect_license_server), 20000);
        assertFalse(AppData.licenseObtained);

        // The real port is restored before Try again is pressed, so the retry reaches the server
        // and gets its refusal.
        AppData.profileLicense.setLicensePort(String.valueOf(TestSupport.LICENCE_PORT));
        AppData.buildLicURL();
        TestSupport.press(noConnection, DialogInterface.BUTTON_POSITIVE);
        waitForDialog(app().getString(R.string.error_search), 20000);
        // Only the retry made a session; the attempt on the closed port made none.
        assertEquals(before + 1, licenceSessions().size());
        assertFalse(AppData.licenseObtained);
    }

    @Test
    public void legacyKeyNotGivenThenAKeyThatFailsTheCheckIsCleared() {
        TestSupport.useLegacyLicence();
        // The key is kept both in AppData and in the preferences, so the test can check that both
        // are cleared.
        AppData.licenseKey = "a key kept from before";
        AppData.editPref("licenseKey", AppData.licenseKey);

        openScreen();
        Dialog request = waitForDialog(app().getString(R.string.recconect_and_query_in_base).trim(), 20000);
        // The dialog asking for a key shows this device's ID.
        assertTrue(TestSupport.texts(request.getWindow().getDecorView()).contains(AppData.deviceID));
        assertFalse(AppData.licenseObtained);

        // Counted first, so the wait below sees the call that pressing the button makes.
        int asked = callsOf("GetKey").size();
        try {
            // GetKey now answers with a key that fails the check, for this one retry only; the
            // finally block restores the earlier answer even if the wait fails.
            TestSupport.controlPost("licence", "{\"GetKey\": \"invalid\"}");
            TestSupport.press(request, DialogInterface.BUTTON_POSITIVE);
            waitFor("GetKey asked again", 20000, () -> callsOf("GetKey").size() > asked);
        } finally {
            TestSupport.controlPost("licence", "{\"GetKey\": \"empty\"}");
        }
        // A key that fails the check ends in the licence error and is wiped: AppData.licenseKey
        // and the stored preference both become empty strings.
        waitForDialog(app().getString(R.string.error_license), 20000);
        assertFalse(AppData.licenseObtained);
        assertEquals("", AppData.licenseKey);
        assertEquals("", AppData.preferences.getString("licenseKey", null));
    }

    @Test
    public void cloudKeyRefused() {
        // With GRM on, the screen asks GetCloudKey for its key.
        AppData.profile.setLicenseUseGRM(true);
        String refused = app().getString(R.string.error_get_cloud_license);

        // a key that fails the check: the plain refusal
        TestSupport.controlPost("licence", "{\"GetCloudKey\": \"invalid\"}");
        int asked = callsOf("GetCloudKey").size();
        openScreen();
        waitFor("GetCloudKey", 20000, () -> callsOf("GetCloudKey").size() > asked);
        Dialog dialog = waitForDialog(refused, 20000);
        // This plain refusal does not contain the error_cloud1 text.
        assertFalse(TestSupport.texts(dialog.getWindow().getDecorView()).contains(app().getString(R.string.error_cloud1)));
        assertFalse(AppData.licenseObtained);
        closeScreen();

        TestSupport.controlPost("licence", "{\"GetCloudKey\": \"ERROR:NoLicense\"}");
        openScreen();
        // With the NoLicense answer the dialog appends error_cloud1 to the refusal, and the app
        // marks that a reconnect is required.
        waitForDialog(refused + app().getString(R.string.error_cloud1), 20000);
        assertFalse(AppData.licenseObtained);
        assertTrue(AppData.reconnectRequired);
    }

    private void openScreen() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private void closeScreen() {
        // Open dialogs are dismissed and the session is reset, so the next openScreen behaves as a
        // new start of the app.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();
        TestSupport.close(screen);
        screen = null;
        TestSupport.freshSession();
    }

    /** The sessions the licence stand-in received from this terminal, oldest first. */
    private static List<JsonObject> licenceSessions() {
        List<JsonObject> mine = new ArrayList<>();
        // The control endpoint lists every session the licence server received, from every
        // terminal.
        String state = TestSupport.get("http://" + TestSupport.HOST + ":" + TestSupport.LICENCE_PORT + "/_control/sessions");
        for (JsonElement session : JsonParser.parseString(state).getAsJsonObject().getAsJsonArray("sessions")) {
            JsonObject query = session.getAsJsonObject().getAsJsonObject("query");
            // Sessions without a ClientSessionID, or from another device, are skipped.
            if (query.has("ClientSessionID") && AppData.deviceID.equals(query.get("ClientSessionID").getAsString())) {
                mine.add(session.getAsJsonObject());
            }
        }
        return mine;
    }
}
