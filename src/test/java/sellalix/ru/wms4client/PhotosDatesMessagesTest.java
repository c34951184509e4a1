/*
 * Robolectric tests that drive MainActivity's forms against the warehouse server set up by
 * TestSupport.workSessionAtStandIns, checking both the screen and what the server recorded through
 * its control endpoints. The tests play the camera, the date picker and the document picker
 * themselves: each helper takes the intent the screen started, produces the answer the outside app
 * would give, and hands it back with receiveResult. The fail-next control post makes the next call
 * of one operation from this device fail with a given fault text, and every test that sets it
 * removes it again in a finally block. Results are awaited with waitFor because the server calls
 * finish asynchronously.
 */
package sellalix.ru.wms4client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sellalix.ru.wms4client.TestSupport.app;
import static sellalix.ru.wms4client.TestSupport.callsOf;
import static sellalix.ru.wms4client.TestSupport.texts;
import static sellalix.ru.wms4client.TestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import sellalix.ru.wms4client.SendMessage.SendMessageActivity;
import sellalix.ru.wms4client.Work.ImageDialogFragment;
import sellalix.ru.wms4client.Work.MainActivity;

/** Photos, the server's picture, date picking and sending a message, on the work screen against the warehouse stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhotosDatesMessagesTest {

    /**
     * Opened by each test through TestSupport.openForm and closed in tearDown.
     */
    private ActivityController<MainActivity> screen;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a working session on the warehouse server.
        TestSupport.workSessionAtStandIns();
        // the device has a camera and the user allows it
        AppData.hasCamera = true;
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        TestSupport.forgetFileProviderRoots();
    }

    @After
    public void tearDown() {
        TestSupport.close(screen);
    }

    @Test
    public void photoIsSentRetakenAndDeleted() throws Exception {
        screen = TestSupport.openForm("Фото");
        // The button starts the camera app; takePhoto answers it with a 64×48 JPEG.
        named("Сфотографировать").performClick();
        takePhoto(64, 48);
        ViewGroup collection = form().findViewWithTag("ФотоТовара");
        // In this collection the first child comes before the pictures, so the new photo is child
        // 1; it counts as uploaded once the server's id is in its tag.
        waitFor("the picture's id", 20000, () -> collection.getChildCount() == 2 && hasId(collection.getChildAt(1)));
        ImageView picture = (ImageView) collection.getChildAt(1);
        String id = (String) picture.getTag();
        JsonObject stored = picture(id);
        assertEquals("ФотоТовара", stored.get("collection").getAsString());
        // The size recorded for the first upload, used to tell the retaken picture apart from it.
        int firstSize = stored.get("size").getAsInt();
        assertTrue(firstSize > 0);

        // Clicking a stored picture asks whether to retake it; confirming opens the camera again,
        // and the larger 200×150 photo takes its place.
        picture.performClick();
        confirm();
        takePhoto(200, 150);
        waitFor("EditPicture", 20000, () -> callsOf("EditPicture").size() == 1);
        // Same id and a new size, while AddPicture was still called only once, so retaking an
        // uploaded picture edits it instead of adding another.
        waitFor("the retaken picture on the server", 20000, () -> picture(id).get("size").getAsInt() != firstSize);
        assertEquals(id, picture.getTag());
        assertEquals(1, callsOf("AddPicture").size());

        // A long click asks whether to delete; after confirming, the picture leaves both the
        // collection and the server, and the DeletePicture call carried its id.
        picture.performLongClick();
        confirm();
        waitFor("the picture removed", 20000, () -> collection.getChildCount() == 1);
        assertNull(picture(id));
        assertTrue(callsOf("DeletePicture").get(0).contains(id));
    }

    @Test
    public void failedUploadInACollectionWithoutCaptionIsRetakenAsANewPicture() throws Exception {
        screen = TestSupport.openForm("Фото");
        // The next AddPicture from this device fails with a fault; the finally block removes that
        // setting even if the upload never happens.
        TestSupport.controlPost("fail-next", "{\"op\": \"AddPicture\", \"kind\": \"fault\", \"text\": \"Нет места\", \"imei\": \"" + AppData.deviceID + "\"}");
        try {
            named("СфотографироватьБрак").performClick();
            takePhoto(64, 48);
            TestSupport.waitForDialog(app().getString(R.string.error_download), 20000).dismiss();
        } finally {
            TestSupport.controlDelete("fail-next?imei=" + AppData.deviceID);
        }
        ViewGroup collection = form().findViewWithTag("ФотоБрака");
        // The failed picture stays in ФотоБрака without an id; with no caption in this collection
        // it is child 0.
        assertEquals(1, collection.getChildCount());
        ImageView picture = (ImageView) collection.getChildAt(0);

        picture.performClick();
        confirm();
        takePhoto(64, 48);
        // Retaking a picture that has no id uploads it as a new one: a second AddPicture, after
        // the failed first, and no EditPicture.
        waitFor("the picture's id", 20000, () -> hasId(picture));
        assertEquals("ФотоБрака", picture((String) picture.getTag()).get("collection").getAsString());
        assertEquals(2, callsOf("AddPicture").size());
        assertTrue(callsOf("EditPicture").isEmpty());
    }

    @Test
    public void serverPictureIsShownAndNoPictureShowsTheEmptyOne() {
        screen = TestSupport.openForm("Фото");
        // Картинка opens the server's picture, a bitmap 16 pixels wide.
        named("Картинка").performClick();
        ImageView shown = waitForPictureDialog();
        Drawable drawable = shown.getDrawable();
        assertTrue(drawable instanceof BitmapDrawable);
        assertEquals(16, ((BitmapDrawable) drawable).getBitmap().getWidth());
        shown.getRootView().findViewById(R.id.btn_close).performClick();
        waitFor("the picture closed", 5000, () -> pictureDialog() == null);

        named("НетКартинки").performClick();
        shown = waitForPictureDialog();
        // With no picture on the server the dialog shows the empty_server_image drawable.
        assertEquals(R.drawable.empty_server_image, shadowOf(shown.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pickedDateIsWrittenAndFiresTheFieldsEvent() {
        screen = TestSupport.openForm("Приёмка");
        EditText field = (EditText) named("СрокГодности");
        // The calendar button sits in the same parent view as the date field.
        View calendar = ((View) field.getParent()).findViewById(R.id.btnCalendar);

        calendar.performClick();
        // DatePicker months count from 0, so 2 is March. Cancel leaves the field empty and fires
        // no event, so no "Срок годности:" text appears.
        pickDate(R.id.buttonDatePickingCancel, 2031, 2, 15);
        assertEquals("", field.getText().toString());
        assertFalse(texts(form()).contains("Срок годности:"));

        calendar.performClick();
        pickDate(R.id.buttonDatePickingSelect, 2031, 2, 15);
        // Select writes the date as day.month.year into both the field and AppData.UI_ValuesForm,
        // and the field's event then puts the date text on the form.
        assertEquals("15.03.2031", field.getText().toString());
        assertEquals("15.03.2031", AppData.UI_ValuesForm.getAsString("СрокГодности"));
        waitFor("the field's event", 10000, () -> texts(form()).contains("Срок годности: 15.03.2031"));
    }

    @Test
    public void messageFromTheOperationsMenuReachesTheServerAndAFailureShowsItsText() throws Exception {
        screen = TestSupport.openForm("Фото");
        // A UTF-8 text file in the cache directory, attached through the picker; its bytes come
        // back from the server as Base64.
        File attached = new File(app().getCacheDir(), "накладная.txt");
        try (OutputStream out = new FileOutputStream(attached)) {
            out.write("Строка 1".getBytes(StandardCharsets.UTF_8));
        }

        // The first message meets a fault; the dialog shows the fault's own text, and dismissing
        // it closes the message screen.
        TestSupport.controlPost("fail-next", "{\"op\": \"AddIncomingMessage\", \"kind\": \"fault\", \"text\": \"Сообщения не принимаются\", \"imei\": \"" + AppData.deviceID + "\"}");
        try {
            SendMessageActivity first = openMessageScreen();
            write(first, "Ошибка", "Не отправится", "Текст", null);
            TestSupport.waitForDialog("Сообщения не принимаются", 20000).dismiss();
            waitFor("the message screen closed", 5000, first::isFinishing);
        } finally {
            TestSupport.controlDelete("fail-next?imei=" + AppData.deviceID);
        }

        SendMessageActivity screenOfMessage = openMessageScreen();
        write(screenOfMessage, "Вопрос", "Поставка", "Не хватает двух коробок", attached);
        // A successful send closes the screen and shows the sent toast.
        waitFor("the message sent", 20000, screenOfMessage::isFinishing);
        assertEquals(app().getString(R.string.activity_send_message_sent), ShadowToast.getTextOfLatestToast());
        List<JsonObject> mine = messages();
        // Only one message from this device is stored, so the failed message never reached the
        // server's store.
        assertEquals(1, mine.size());
        JsonObject message = mine.get(0);
        assertEquals("Вопрос", message.get("type").getAsString());
        assertEquals("Поставка", message.get("topic").getAsString());
        assertEquals("Не хватает двух коробок", message.get("text").getAsString());
        JsonObject file = message.getAsJsonArray("files").get(0).getAsJsonObject();
        assertEquals(attached.getName(), file.get("name").getAsString());
        // The decoded Base64 must give back the file's text exactly.
        assertEquals("Строка 1", new String(java.util.Base64.getMimeDecoder().decode(file.get("base64").getAsString()), StandardCharsets.UTF_8));
    }

    private View form() {
        // The form's root layout, searched by tag and by text.
        return screen.get().findViewById(R.id.baseLinearLayout);
    }

    private View named(String name) {
        return TestSupport.named(screen.get(), name);
    }

    /** Acts as the camera app: writes a JPEG where the request says and returns RESULT_OK. */
    private void takePhoto(int width, int height) throws Exception {
        ShadowActivity main = shadowOf(screen.get());
        ShadowActivity.IntentForResult[] camera = new ShadowActivity.IntentForResult[1];
        // waitFor polls until the screen has started an activity for a result; the one-element
        // array carries that request out of the lambda.
        waitFor("the camera app", 10000, () -> (camera[0] = main.getNextStartedActivityForResult()) != null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera[0].intent.getAction());
        // The screen passes the photo's destination in EXTRA_OUTPUT; the JPEG is written there
        // through the content resolver, as a camera app would do.
        Uri output = camera[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A new BufferedImage is all black, encoded here as a JPEG of the requested size.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        try (OutputStream out = app().getContentResolver().openOutputStream(output)) {
            out.write(jpeg.toByteArray());
        }
        // No result intent is passed back, since the photo has already been written to
        // EXTRA_OUTPUT.
        main.receiveResult(camera[0].intent, Activity.RESULT_OK, null);
    }

    /** The picture has the id the server gave it. */
    private static boolean hasId(View picture) {
        // The tag holds the server's id once an upload has succeeded; an empty tag, or one that is
        // not a string, means there is no id yet.
        return picture.getTag() instanceof String && !((String) picture.getTag()).isEmpty();
    }

    /** Presses the positive button of the confirmation the picture asks for. */
    private static void confirm() {
        // The latest alert dialog is the confirmation that the preceding click opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The stand-in's record of one of this terminal's pictures, or null. */
    private static JsonObject picture(String id) {
        // The server lists the pictures of every terminal, so both id and imei have to match.
        for (JsonElement picture : JsonParser.parseString(TestSupport.controlGet("pictures")).getAsJsonArray()) {
            JsonObject object = picture.getAsJsonObject();
            if (object.get("id").getAsString().equals(id) && object.get("imei").getAsString().equals(AppData.deviceID)) return object;
        }
        return null;
    }

    private ImageView pictureDialog() {
        for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
            // Only a shown ImageDialogFragment that has a view counts, so a closed dialog gives
            // null.
            if (fragment instanceof ImageDialogFragment && fragment.getView() != null && ((ImageDialogFragment) fragment).getDialog().isShowing()) {
                return fragment.getView().findViewById(R.id.photo_view);
            }
        }
        return null;
    }

    private ImageView waitForPictureDialog() {
        waitFor("the picture dialog", 20000, () -> pictureDialog() != null);
        // Looked up again after the wait, because waitFor does not hand back what its condition
        // found.
        return pictureDialog();
    }

    /** Runs the date picker that the calendar button started: sets the date, presses the button and hands its result back. */
    private void pickDate(int button, int year, int month, int day) {
        ShadowActivity main = shadowOf(screen.get());
        ShadowActivity.IntentForResult request = main.getNextStartedActivityForResult();
        // The calendar button must have started DatePickingActivity.
        assertEquals(DatePickingActivity.class.getName(), request.intent.getComponent().getClassName());
        // The picker is built from the started intent as a separate activity, so its result has to
        // be copied back to the work screen by hand.
        DatePickingActivity picking = Robolectric.buildActivity(DatePickingActivity.class, request.intent).setup().get();
        ((DatePicker) picking.findViewById(R.id.datePicker)).updateDate(year, month, day);
        picking.findViewById(button).performClick();
        assertTrue(picking.isFinishing());
        // Hands the picker's result code and intent to the work screen, as the platform does when
        // the picker finishes.
        main.receiveResult(request.intent, shadowOf(picking).getResultCode(), shadowOf(picking).getResultIntent());
    }

    /** Chooses the operations menu's message item and opens the screen it starts. */
    private SendMessageActivity openMessageScreen() {
        TestSupport.choose(screen.get(), R.id.button_operation, app().getString(R.string.activity_work_menu_send_message));
        // The menu item started SendMessageActivity for a result; that intent is used to build the
        // message screen.
        Intent started = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SendMessageActivity.class, started).setup().get();
    }

    /** Types the message, attaches the file through the system picker when there is one, and sends. */
    private static void write(SendMessageActivity activity, String type, String topic, String text, File file) {
        ((EditText) activity.findViewById(R.id.editTextMessageType)).setText(type);
        ((EditText) activity.findViewById(R.id.editTextMessageTopic)).setText(topic);
        ((EditText) activity.findViewById(R.id.editTextMessageText)).setText(text);
        if (file != null) {
            activity.findViewById(R.id.buttonMessageAttach).performClick();
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
            // The picker's answer is a file URI, so the attachment's name comes from the
            // provider's display name or, if there is none, from the last path segment, here
            // накладная.txt.
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
        activity.findViewById(R.id.buttonMessageSend).performClick();
    }

    /** The messages the stand-in keeps from this terminal. */
    private static List<JsonObject> messages() {
        List<JsonObject> mine = new ArrayList<>();
        // The server keeps the messages of every terminal; only this device's are returned.
        JsonArray all = JsonParser.parseString(TestSupport.controlGet("messages")).getAsJsonArray();
        for (JsonElement message : all) {
            JsonObject object = message.getAsJsonObject();
            if (AppData.deviceID.equals(object.get("imei").getAsString())) mine.add(object);
        }
        return mine;
    }
}
