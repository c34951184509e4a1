/*
 * Robolectric tests for the settings screen's Connection/Licence tab. They type into its fields
 * and check that each value reaches the stored profile, the derived request URL or the
 * preferences. They wait for the reachability marks that a delayed check against the local server
 * puts on the fields, and they open the ping tool to read its counters and log. The server side is
 * watched through TestSupport's control calls, which list the calls received and queue one-shot
 * slow answers. Every test first calls openSettings, then taps the tab and reads the page's
 * binding, moving the main-looper clock with pass and idle.
 */
package sellalix.ru.wms4client.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sellalix.ru.wms4client.TestSupport.app;
import static sellalix.ru.wms4client.TestSupport.controlDelete;
import static sellalix.ru.wms4client.TestSupport.controlGet;
import static sellalix.ru.wms4client.TestSupport.controlPost;
import static sellalix.ru.wms4client.TestSupport.idle;
import static sellalix.ru.wms4client.TestSupport.waitFor;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.ProfileLicense;
import sellalix.ru.wms4client.R;
import sellalix.ru.wms4client.TestSupport;
import sellalix.ru.wms4client.Settings.ping.PingServerActivity;
import sellalix.ru.wms4client.Settings.ping.PingServerFragment;
import sellalix.ru.wms4client.databinding.FragmentConnectionBinding;
import sellalix.ru.wms4client.databinding.FragmentLicenseBinding;

/** The Connection/Licence tab: its fields, switches, reachability marks and ping tool. */
@RunWith(RobolectricTestRunner.class)
public class SettingsConnectionTest extends SettingsScreen {

    /** The terminal is on Wi-Fi (the ping tool shows the link it is on). */
    @Before
    public void onWifi() {
        // Runs before each test, so the ping tool reports a Wi-Fi link. The last test replaces
        // this by clearing the Wi-Fi entry.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void connectionIsSavedCheckedAgainstTheWarehouseAndPinged() {
        openSettings();
        // The name is read after openSettings because every stored-profile and preference lookup
        // below is keyed on it.
        String profile = AppData.profile_name;
        tapTab(R.id.connectionLicenseFragment);
        FragmentConnectionBinding connection = binding(page(ConnectionFragment.class));
        assertEquals(AppData.profile.server, connection.settingsEditTextServer.getText().toString());
        type(connection.settingsEditTextServer, "127.0.0.1");
        type(connection.settingsEditTextPort, "8081");
        type(connection.settingsEditTextBase, "wms");
        type(connection.settingsEditTextUser, "кладовщик");
        type(connection.settingsEditTextPassword, "0042");
        // These fields are already stored once type has idled, without moving the clock. The
        // licence server below, by contrast, still holds its old value until pass(1000).
        assertEquals("127.0.0.1", AppData.dbHelper.getProfile(profile).server);
        assertEquals("8081", AppData.dbHelper.getProfile(profile).port);
        assertEquals("wms", AppData.dbHelper.getProfile(profile).base);
        assertEquals("кладовщик", AppData.dbHelper.getProfile(profile).user);
        assertEquals("0042", AppData.dbHelper.getProfile(profile).pass);
        assertEquals("http://127.0.0.1:8081/wms/ws/TSD/", AppData.profile.getUrl());

        // Ping calls the server has recorded so far. Comparing with this count later proves that a
        // new check arrived after the edits.
        int pings = pingCalls();
        // Three seconds of looper time let the delayed check start. Its answer comes back off the
        // main thread, so waitFor polls for up to 20 s of real time.
        pass(3000);
        waitFor("the server and base marks", 20000,
                () -> marked(connection.settingsEditTextServer) && marked(connection.settingsEditTextBase));
        assertTrue(pingCalls() > pings);
        // The recorded call's auth joins user and password with a colon, so the typed values must
        // appear as "кладовщик:0042". The call list serves as the failure message.
        assertTrue(controlGet("calls?op=Ping"), controlGet("calls?op=Ping").contains("\"auth\": \"кладовщик:0042\""));

        connection.settingSwitchUseHTTPS.performClick();
        idle();
        assertEquals(View.INVISIBLE, connection.settingsEditTextPort.getVisibility());
        assertEquals(View.INVISIBLE, connection.tvSettingsPort.getVisibility());
        assertTrue(AppData.dbHelper.getProfile(profile).https);
        assertEquals("https://127.0.0.1/wms/ws/TSD/", AppData.profile.getUrl());
        connection.settingSwitchUseHTTPS.performClick();
        idle();
        assertEquals(View.VISIBLE, connection.settingsEditTextPort.getVisibility());
        assertFalse(AppData.dbHelper.getProfile(profile).https);

        assertTrue(connection.centralSettingSwitch.isChecked());
        connection.centralSettingSwitch.performClick();
        idle();
        // The key is "isCentralParams" followed by the profile name. It is read with default true,
        // so only a stored false passes.
        assertFalse(AppData.preferences.getBoolean("isCentralParams" + profile, true));

        // openSettings granted every requested permission, so the ping tool opens without a
        // location prompt. The cancelled-request test below covers the other case.
        connection.testPingBtn.performClick();
        idle();
        PingServerFragment ping = pingTool();
        // Two pings, so min and max come from more than one answer.
        awaitPings(ping, 2);
        assertEquals(app().getString(R.string.Connected_via_WiFi), text(ping, R.id.ping_textview_connected));
        assertEquals("", text(ping, R.id.tvPingError));
        float min = Float.parseFloat(text(ping, R.id.ping_textview_min));
        float max = Float.parseFloat(text(ping, R.id.ping_textview_max));
        // Both figures must be positive and ordered, and max must be below 3000.
        assertTrue(min > 0 && min <= max && max < 3000);
        // Position 1 is the second row of the log.
        assertTrue(logLine(ping, 1), logLine(ping, 1).contains("127.0.0.1"));
        ping.dismiss();
        idle();

        // Left while a round waits for the server's answer, the tab stops its checks without a crash.
        // (Ping carries no IMEI, so the slow answer is set for any terminal and cleared if none took it.)
        controlPost("fail-next", "{\"op\": \"Ping\", \"kind\": \"slow\", \"seconds\": 1}");
        try {
            pass(3000);
            // Switching to the General tab removes the Connection tab while its slow check is
            // pending. awaitWorkers lets that check finish, and idle delivers its result after the
            // tab is gone.
            tapTab(R.id.generalFragment);
            TestSupport.awaitWorkers();
            idle();
        } finally {
            if (controlGet("state").contains("\"slow\"")) controlDelete("fail-next");
        }
        // An uncaught exception would leave this crash log. The test passes only if the file does
        // not exist.
        assertFalse(TestSupport.crashLog().exists());
    }

    @Test
    public void licenceModesAndServerAreSavedCheckedAndPinged() {
        openSettings();
        String profile = AppData.profile_name;
        tapTab(R.id.connectionLicenseFragment);
        ((ViewPager) view(shownTab(), R.id.view_pager_fragments)).setCurrentItem(1);
        idle();
        FragmentLicenseBinding licence = binding(page(LicenseFragment.class));
        assertTrue(licence.switchUseSLK.isChecked());

        // GRM and SLK are exclusive in the stored licence. Turning GRM on clears SLK and disables
        // the licence server field and its ping button. Turning GRM off again restores all three.
        licence.switchUseGRM.performClick();
        idle();
        ProfileLicense stored = AppData.dbHelper.getProfileLicense(profile);
        assertTrue(stored.isLicenseUseGRM());
        assertFalse(stored.isLicenseUseSLK());
        assertFalse(licence.switchUseSLK.isChecked());
        assertFalse(licence.settingsEditTextLicServer.isEnabled());
        assertFalse(licence.licenseTestPingBtn.isEnabled());
        licence.switchUseGRM.performClick();
        idle();
        assertTrue(AppData.dbHelper.getProfileLicense(profile).isLicenseUseSLK());
        assertTrue(licence.switchUseSLK.isChecked());
        assertTrue(licence.settingsEditTextLicServer.isEnabled());

        type(licence.settingsEditTextLicServer, "127.0.0.1");
        type(licence.settingsEditTextLicPort, "9099");
        assertEquals("profile.server", AppData.dbHelper.getProfileLicense(profile).getLicenseServer());
        pass(1000);
        assertEquals("127.0.0.1", AppData.dbHelper.getProfileLicense(profile).getLicenseServer());
        assertEquals("http://127.0.0.1:9099/api/sessions", AppData.licenseURL);

        pass(3000);
        waitFor("the licence server mark", 20000, () -> marked(licence.settingsEditTextLicServer));

        licence.licenseTestPingBtn.performClick();
        idle();
        PingServerFragment ping = pingTool();
        // One ping is enough here, so the address is read from log row 0.
        awaitPings(ping, 1);
        assertTrue(logLine(ping, 0), logLine(ping, 0).contains("127.0.0.1"));
        ping.dismiss();
        idle();
    }

    @Test
    public void aCancelledLocationRequestOpensNoPingTool() {
        openSettings();
        // Coarse location is denied after openSettings granted it, so each ping button must ask
        // for it again.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        tapTab(R.id.connectionLicenseFragment);
        FragmentConnectionBinding connection = binding(page(ConnectionFragment.class));
        type(connection.settingsEditTextBase, "wms");
        connection.testPingBtn.performClick();
        // Checked once for the connection button and once more for the licence button below.
        cancelPermissionRequest();
        ((ViewPager) view(shownTab(), R.id.view_pager_fragments)).setCurrentItem(1);
        idle();
        FragmentLicenseBinding licence = binding(page(LicenseFragment.class));
        licence.licenseTestPingBtn.performClick();
        cancelPermissionRequest();
    }

    /** The system ends the shown permission request with empty results, as when the user leaves it; no ping tool opens. */
    private void cancelPermissionRequest() {
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
        // The request code the activity asked with is returned, with zero-length permission and
        // grant arrays.
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof PingServerFragment);
        }
    }

    @Test
    public void pingToolRunsOneLoopAfterAQuickPauseAndKeepsNoMinimumFromFailedPings() {
        openSettings();
        tapTab(R.id.connectionLicenseFragment);
        FragmentConnectionBinding connection = binding(page(ConnectionFragment.class));
        type(connection.settingsEditTextServer, "127.0.0.1");
        type(connection.settingsEditTextBase, "wms");
        connection.testPingBtn.performClick();
        idle();
        PingServerFragment ping = pingTool();
        // paused and resumed before the first ping: one ping a second, as before
        pass(500);
        screen.pause().resume();
        // Two more half-second steps bring looper time to 1500 ms. At one ping a second that is
        // room for exactly one tick, so the count must read "1".
        for (int i = 0; i < 2; i++) {
            pass(500);
            // with the clock held, the ping that this tick started answers
            for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
                TestSupport.awaitWorkers();
                idle();
            }
        }
        assertEquals("1", text(ping, R.id.ping_textview_count));
        ping.dismiss();
        idle();

        // With the server renamed, the pings fail. The tool must show the lost-connection message
        // and must not report "0.0" as its minimum.
        type(connection.settingsEditTextServer, "sklad-server");
        connection.testPingBtn.performClick();
        idle();
        ping = pingTool();
        awaitPings(ping, 2);
        assertEquals(app().getString(R.string.Lost_connection_with_the_server), text(ping, R.id.tvPingError));
        assertNotEquals("0.0", text(ping, R.id.ping_textview_min));
        ping.dismiss();
        idle();
    }

    @Test
    public void pingScreenGoesOnAfterAPauseAndShowsMobileDataWithoutWifi() {
        // The ping activity is started directly, without the settings screen, against
        // TestSupport's host.
        AppData.profile.setServer(TestSupport.HOST);
        // Wi-Fi is cleared, mobile data is enabled and a default signal strength is set. The cell
        // icon must then carry the signal_0 tint.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        TelephonyManager phone = app().getSystemService(TelephonyManager.class);
        shadowOf(phone).setDataEnabled(true);
        shadowOf(phone).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
        ActivityController<PingServerActivity> monitor = Robolectric.buildActivity(PingServerActivity.class).setup();
        try {
            pass(1000);
            waitFor("the first ping", 10000, () -> "1".equals(((TextView) monitor.get().findViewById(R.id.ping_textview_count)).getText().toString()));
            ImageView cell = monitor.get().findViewById(R.id.ping_image_cell);
            assertEquals(app().getColor(R.color.signal_0), cell.getImageTintList().getDefaultColor());

            // Two seconds pass while the activity is paused. After resume, the count reaches "2"
            // only if ticking starts again.
            monitor.pause();
            pass(2000);
            monitor.resume();
            pass(1000);
            waitFor("a ping after the pause", 10000, () -> "2".equals(((TextView) monitor.get().findViewById(R.id.ping_textview_count)).getText().toString()));
        } finally {
            // Runs in finally so the activity is closed even when a wait times out.
            TestSupport.close(monitor);
        }
    }

    /**
     * Index 2 of the relative compound drawables is the end drawable. Any non-null end icon counts
     * as a mark, whichever icon it is.
     */
    private static boolean marked(EditText field) {
        return field.getCompoundDrawablesRelative()[2] != null;
    }

    private int pingCalls() {
        // The control call returns a JSON array of recorded Ping calls, and its size is the count.
        return JsonParser.parseString(controlGet("calls?op=Ping")).getAsJsonArray().size();
    }

    /**
     * Returns the first PingServerFragment the activity holds, or fails the test when none is
     * shown.
     */
    private PingServerFragment pingTool() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PingServerFragment) return (PingServerFragment) fragment;
        }
        throw new AssertionError("the ping tool is not shown");
    }

    /** Lets the tool's one-second ticks run until it has counted the given number of pings. */
    private static void awaitPings(PingServerFragment ping, int count) {
        // Each step moves the clock 1000 ms, then waits up to 10 s for the counter to read the
        // next number. For count 2 it expects "1" and then "2".
        for (int n = 1; n <= count; n++) {
            String expected = String.valueOf(n);
            pass(1000);
            waitFor("ping " + n, 10000, () -> expected.equals(text(ping, R.id.ping_textview_count)));
        }
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) view(fragment, id)).getText().toString();
    }

    /** The given line of the tool's log, as its list shows it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String logLine(Fragment ping, int position) {
        RecyclerView log = view(ping, R.id.ping_recyclerView);
        RecyclerView.Adapter adapter = log.getAdapter();
        // A view holder is created and bound for the position directly, so the result does not
        // depend on which rows the list has laid out.
        RecyclerView.ViewHolder row = adapter.createViewHolder(log, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(R.id.item_mistake)).getText().toString();
    }
}
