/*
 * Exercises, under Robolectric, the client's self-update download and install offer, the dated
 * event log and its daily cleanup alarm, error and Enter sounds with vibration, a server-triggered
 * sound, and the crash log written by uncaught-exception handlers. Each test starts from a fresh
 * session pointed at the test warehouse server, with camera, notification and Wi-Fi permissions
 * granted. Every media player the app creates is collected into a list, so helpers can find the
 * one made for a given raw resource or file URI. The update tests configure the server through
 * control posts and remove the offer in a finally block. Helpers build profile folder paths, dated
 * log files, random package bytes and the MD5 hex string that the exchange task carries.
 */
package sellalix.ru.wms4client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sellalix.ru.wms4client.TestSupport.app;
import static sellalix.ru.wms4client.TestSupport.callsOf;
import static sellalix.ru.wms4client.TestSupport.waitFor;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import sellalix.ru.wms4client.Barcode.CodeParser;
import sellalix.ru.wms4client.Start.ActivityStart;
import sellalix.ru.wms4client.Work.MainActivity;

/** Self-update, the event log and its retention, sounds and the crash log. */
@RunWith(RobolectricTestRunner.class)
public class UpdateLogSoundTest {

    /**
     * File name the saved package is expected under in the profile's download folder; downloaded()
     * joins it to that folder.
     */
    private static final String APK = "WMSmobile 5.apk";

    /**
     * Filled by the create listener set in setUp; JUnit makes a new instance per test, so each
     * test sees only its own players.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<MainActivity> screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshSession();
        TestSupport.forgetFileProviderRoots();
        TestSupport.pointAtStandIns();
        TestSupport.sendBatteryBroadcast();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.CHANGE_WIFI_STATE);
        // Every media source reports a 200 ms duration and no preparation delay, so the app's
        // players can be prepared and started without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        // Tests that never open the work screen leave this field null.
        TestSupport.close(screen);
    }

    @Test
    public void updateOfferedAtStartIsSavedAndTheNextStartOffersToInstallIt() throws Exception {
        laterRun("");
        byte[] apk = randomBytes();
        try {
            // The server will offer the temp package at this path as version 228.
            TestSupport.controlPost("update", "{\"file\": \"" + packageFile(apk) + "\", \"version\": \"228\"}");
            Robolectric.buildActivity(ActivityStart.class).setup();
            // The apkVersion preference turning "228" is the signal that the download finished and
            // was kept.
            waitFor("the package saved", 20000, () -> "228".equals(AppData.preferences.getString("apkVersion", "")));
        } finally {
            TestSupport.controlDelete("update");
        }
        // Exactly one download call is expected for one offer.
        assertEquals(1, callsOf("GetMobileClient").size());
        assertArrayEquals(apk, Files.readAllBytes(downloaded().toPath()));
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification's content intent must already be an install intent.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent fromNotification = shadowOf(notification.contentIntent).getSavedIntent();
        assertInstalls(fromNotification);

        // the next start: the work screen offers the saved package to the package installer
        shadowOf(app()).clearNextStartedActivities();
        // A second start of the app, after the saved package; the started work intent must carry
        // showUpdateAlert.
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        Intent work = shadowOf(start).getNextStartedActivity();
        assertTrue(work.getBooleanExtra("showUpdateAlert", false));
        // Lets the app request package installs before the offer is accepted.
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        screen = Robolectric.buildActivity(MainActivity.class, work).setup();
        Dialog offer = TestSupport.waitForDialog(app().getString(R.string.update_alert_dialog_message), 5000);
        TestSupport.press(offer, DialogInterface.BUTTON_POSITIVE);
        Intent install = shadowOf(screen.get()).getNextStartedActivity();
        assertInstalls(install);
        // The notification and the dialog must point at the same content URI, that is, the same
        // saved file.
        assertEquals(fromNotification.getData(), install.getData());
    }

    @Test
    public void updateFromTheExchangeTaskIsSavedAndAPackageWhoseHashDiffersIsNot() throws Exception {
        laterRun("");
        byte[] apk = randomBytes();
        try {
            // the start's offer names a hash that the package does not have
            TestSupport.controlPost("update", "{\"file\": \"" + packageFile(apk) + "\", \"version\": \"228\", "
                    + "\"hash\": \"00000000000000000000000000000000\"}");
            // The start fetches the package, but the hash it names doesn't match, so nothing is
            // kept.
            ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
            waitFor("the package fetched", 20000, () -> callsOf("GetMobileClient").size() == 1);
            Intent work = shadowOf(start).getNextStartedActivity();

            // the exchange task offers the same package with its own hash
            TestSupport.controlPost("task", "{\"Type\": \"UpdateClient\", \"imei\": \"" + AppData.deviceID
                    + "\", \"items\": {\"ClientVersion\": \"228\", \"Hash\": \"" + md5(apk) + "\", \"Update\": \"Да\"}}");
            // Opening the work screen starts the session whose exchange-task poll picks up the
            // UpdateClient task.
            screen = Robolectric.buildActivity(MainActivity.class, work).setup();
            // The licence-refused reconnect dialog holds the session, so the task has not run yet.
            TestSupport.waitForDialog(app().getString(R.string.recconect_and_query_in_base).trim(), 20000);
            // A package rejected by its hash leaves neither a file nor a saved version.
            assertFalse(downloaded().exists());
            assertEquals("", AppData.preferences.getString("apkVersion", ""));

            TestSupport.passRefusedLicence();
            waitFor("the package saved", 20000, () -> "228".equals(AppData.preferences.getString("apkVersion", "")));
        } finally {
            TestSupport.controlDelete("update");
        }
        assertFalse(callsOf("GetExchangeTasks").isEmpty());
        // Two downloads: the rejected one at start and the one from the task, whose MD5 matches.
        assertEquals(2, callsOf("GetMobileClient").size());
        assertArrayEquals(apk, Files.readAllBytes(downloaded().toPath()));
    }

    @Test
    public void eventLogWritesTheDaysFileForTheCategoriesSwitchedOn() throws Exception {
        // system events logged, server calls not
        laterRun(",\"makeEventsRecord\":true,\"eventSystem\":true,\"eventRequestWS\":false");
        Robolectric.buildActivity(ActivityStart.class).setup();
        // The day's file is "LOG " plus the local date as yyyy-MM-dd plus ".txt" in the profile's
        // logs folder.
        File log = new File(folder("logs"), "LOG " + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) + ".txt");
        // Also waiting for GetCurrentSettings gives the start time to write its system entries.
        waitFor("the day's log", 20000, () -> log.exists() && !callsOf("GetCurrentSettings").isEmpty());
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // An entry line is a timestamp, " : ", then the event text; (?s) lets .* span the other
        // lines.
        assertTrue(text, text.matches("(?s).*\\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d : Подключение\\. Запрос загрузки нового дистрибутива APK.*"));
        // Server-call entries must be absent because eventRequestWS is false.
        assertFalse(text, text.contains("Вызов метода"));
    }

    @Test
    public void theDailyAlarmDeletesTheLogsOlderThanTheKeptDays() throws Exception {
        // Logs 5 days old, 1 day old and from today; with logShelflife 2 only the first is past
        // the kept days.
        File old = log(-5);
        File yesterday = log(-1);
        File today = log(0);
        // Importing these settings switches on the event log and should schedule the cleanup
        // alarm.
        CodeParser.parseQRCode(app(), TestSupport.settings("Stand", ",\"makeEventsRecord\":true,\"logShelflife\":2"));
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        // The repeating alarm must fire at one second past midnight, local time.
        assertEquals("00:00:01", new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(trigger.getTime()));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        // the import cleans once at once; a log left after that is removed when the alarm fires
        waitFor("the first clean", 10000, () -> !old.exists());
        // Written after the first clean, so only the alarm can remove this 9-day-old log.
        File older = log(-9);
        // Running pending work without the alarm must leave it in place.
        TestSupport.idle();
        assertTrue(older.exists());
        // Firing the alarm runs the cleanup that the repeating schedule would.
        shadowOf(alarms).fireAlarm(alarm);
        waitFor("the old log deleted", 10000, () -> !older.exists());
        assertTrue(yesterday.exists());
        assertTrue(today.exists());
    }

    @Test
    public void errorAndEnterSoundsAndVibrationOnAServerError() throws Exception {
        // Sounds and vibration switched on through a settings QR.
        CodeParser.parseQRCode(app(), TestSupport.settings("Stand", ",\"useSounds\":true,\"vibration\":true"));
        // a sound of the user's own for Enter, as the settings keep it
        File beep = new File(app().getCacheDir(), "beep.wav");
        // Random bytes are enough, since the media info provider answers for any source.
        Files.write(beep.toPath(), randomBytes());
        AppData.mPathEnterSound = beep.getAbsolutePath();
        AppData.currentUseEnterSound = 2222;

        screen = TestSupport.openFirstForm();
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        // Enter in the password field with no user name: the server answers with an error
        TestSupport.typeAndEnter(screen.get(), "Пароль", "");
        waitFor("the error sound", 20000, () -> played(R.raw.error) != null);
        assertEquals(ShadowMediaPlayer.State.STARTED, played(R.raw.error).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, played(Uri.parse(beep.getAbsolutePath())).getState());
        // The error vibrates for 300 ms.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());

        // sounds switched off: the error still vibrates, nothing plays
        AppData.soundOnError = false;
        // Player count before the second error; it must not grow while sounds are off.
        int before = players.size();
        // Clears the recorded vibration so the next check sees only the new one.
        org.robolectric.shadows.ShadowVibrator.reset();
        TestSupport.typeAndEnter(screen.get(), "Пароль", "");
        waitFor("the vibration", 20000, () -> shadowOf(vibrator).getMilliseconds() == 300);
        assertEquals(before, players.size());
    }

    @Test
    public void theServersPlaySoundActionPlaysTheFileFromTheSoundsFolder() throws Exception {
        CodeParser.parseQRCode(app(), TestSupport.settings("Stand", ",\"useSounds\":true"));
        screen = TestSupport.openFirstForm();
        // the folder the work screen makes for the server's sounds
        File sounds = new File(app().getExternalFilesDir(null), "sounds");
        // The folder must exist once the work screen is open, before any sound file is put in it.
        assertTrue(sounds.isDirectory());
        File ok = new File(sounds, "ok.wav");
        Files.write(ok.toPath(), randomBytes());
        TestSupport.signIn(screen.get());
        // The "Звук" control triggers the server's play-sound action naming ok.wav.
        TestSupport.named(screen.get(), "Звук").performClick();
        waitFor("the sound", 20000, () -> played(Uri.parse(ok.getAbsolutePath())) != null);
        assertEquals(ShadowMediaPlayer.State.STARTED, played(Uri.parse(ok.getAbsolutePath())).getState());
    }

    @Test
    public void uncaughtExceptionsOnAnyThreadAppendDatedEntriesToTheCrashLog() throws Exception {
        // the platform's handler, which ends the process once the app has written its log
        List<String> handedOn = new ArrayList<>();
        // Kept so the finally block restores it for the tests that follow.
        Thread.UncaughtExceptionHandler platform = AppData.systemExceptionHandler;
        // Records each exception passed on by the app's handler instead of letting the platform
        // handler run.
        AppData.systemExceptionHandler = (thread, e) -> handedOn.add(e.getMessage());
        try {
            // the handler the application installs at boot, then the work screen's own
            failOnAThread("at boot");
            // Opening the work screen installs its own handler, which the second failure must also
            // reach.
            screen = Robolectric.buildActivity(MainActivity.class).setup();
            failOnAThread("on the work screen");
        } finally {
            AppData.systemExceptionHandler = platform;
        }
        String text = new String(Files.readAllBytes(TestSupport.crashLog().toPath()), StandardCharsets.UTF_8);
        String date = "\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d - java\\.lang\\.IllegalStateException: ";
        // Each entry is a dd.MM.yyyy HH:mm:ss date, " - ", then the exception, in the order
        // thrown.
        assertTrue(text, text.matches("(?s).*\\n" + date + "at boot.*\\n" + date + "on the work screen.*"));
        // each trace once in its entry
        assertEquals(text, 2, text.split("IllegalStateException").length - 1);
        // Both exceptions are passed on, in order, after being logged.
        assertEquals(Arrays.asList("at boot", "on the work screen"), handedOn);
    }

    /** A worker thread that fails with this message. */
    private static void failOnAThread(String message) throws InterruptedException {
        // The uncaught exception reaches the default handler on this thread before it ends.
        Thread failing = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        failing.start();
        // join returns only after the handler has run, so the log is written when this returns.
        failing.join();
    }

    /** A terminal set up before by a settings QR, started again (a later run, no first-run setup). */
    private static void laterRun(String options) {
        // parseQRCode returns an empty string when the settings were accepted.
        assertEquals("", CodeParser.parseQRCode(app(), TestSupport.settings("Stand", options)));
        // Marking the first run done and recreating the application makes the next start take the
        // later-run path.
        AppData.editPref("firstRun", false);
        ((MainApplication) app()).onCreate();
        TestSupport.freshSession();
    }

    /** The player made for the raw sound, or null. */
    private ShadowMediaPlayer played(int rawSound) {
        // Linear search over the collected players; the first whose source is this resource, or
        // null.
        for (ShadowMediaPlayer player : players) if (player.getSourceResId() == rawSound) return player;
        return null;
    }

    /** The player made for the sound file, or null. */
    private ShadowMediaPlayer played(Uri file) {
        // Same search, matched on the source URI; equals is called on the argument, so a player
        // without a URI doesn't throw.
        for (ShadowMediaPlayer player : players) if (file.equals(player.getSourceUri())) return player;
        return null;
    }

    private static void assertInstalls(Intent intent) {
        // Install intents view the package with the package-archive MIME type.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The content URI must come from the app's file provider authority and carry a read grant.
        assertEquals("content", intent.getData().getScheme());
        assertEquals("sellalix.ru.wms4client.prof", intent.getData().getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** A folder of the profile that the QR sets up, under the app's external files. */
    private static File folder(String name) {
        // Joins external files dir, the profileDirectory string and "/Stand", the profile the
        // settings QR names, then the folder.
        return new File(app().getExternalFilesDir(null) + app().getString(R.string.profileDirectory) + "/Stand", name);
    }

    private static File downloaded() {
        return new File(folder("download"), APK);
    }

    /** A day's log file, the given number of days from today. */
    private static File log(int days) throws Exception {
        // Shifts today by the given days, e.g. -5 gives the date five days back.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        File log = new File(folder("logs"), "LOG " + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.getTime()) + ".txt");
        log.getParentFile().mkdirs();
        // One entry line, so the file is non-empty like a real log.
        Files.write(log.toPath(), "\n00:00:00 : entry".getBytes(StandardCharsets.UTF_8));
        return log;
    }

    private static byte[] randomBytes() {
        // 3000 random bytes, different on each call, so a stale file can't match by chance.
        byte[] bytes = new byte[3000];
        new Random().nextBytes(bytes);
        return bytes;
    }

    /** A package file of this machine that the warehouse stand-in offers. */
    private static String packageFile(byte[] apk) throws Exception {
        // A temp file the JVM deletes on exit; its absolute path goes into the server's offer.
        File file = File.createTempFile("update", ".apk");
        file.deleteOnExit();
        Files.write(file.toPath(), apk);
        return file.getAbsolutePath();
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Two upper-case hex digits per digest byte, e.g. byte -1 gives "FF"; 16 bytes give 32
        // characters.
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02X", b));
        return hex.toString();
    }
}
