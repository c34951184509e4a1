/*
 * Robolectric tests of printing from the form Печать. They choose a paired Bluetooth printer
 * through BTDeviceActivity, send ZPL and CPCL labels over an RFCOMM socket, and print PDFs over
 * IPP and AppSocket. Each test starts from a work session prepared by TestSupport, with the
 * printer state in AppData cleared first. Labels are checked by reading the bytes the app wrote
 * into the shadow socket's output through piped streams. Network prints are checked by matching
 * the print ids the terminal requested with GetPrint against the jobs the print server lists.
 * Between clicks the tests wait for AppData.isServiceCall to fall, so each click starts only after
 * the previous server call has finished.
 */
package sellalix.ru.wms4client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sellalix.ru.wms4client.TestSupport.app;
import static sellalix.ru.wms4client.TestSupport.callsOf;
import static sellalix.ru.wms4client.TestSupport.named;
import static sellalix.ru.wms4client.TestSupport.texts;
import static sellalix.ru.wms4client.TestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sellalix.ru.wms4client.Printer.BTDeviceActivity;
import sellalix.ru.wms4client.Work.MainActivity;

/** Printing from the warehouse stand-in's form Печать/Документ: Bluetooth labels and network PDFs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintingTest.PdfRendererWithoutPages.class)
public class PrintingTest {

    /** The form's PDF preview: the device's PDF renderer is not on this host, so here it renders no pages. */
    @Implements(PdfRenderer.class)
    public static class PdfRendererWithoutPages {
        /**
         * Does nothing, so no native renderer ever opens the descriptor it is given.
         */
        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) {
        }

        /**
         * Reporting zero pages makes the preview draw nothing, so printing continues without page
         * rendering.
         */
        @Implementation
        protected int getPageCount() {
            return 0;
        }

        /**
         * A no-op, because the constructor above opened nothing that needs releasing.
         */
        @Implementation
        protected void close() {
        }
    }

    /** The serial port profile a label printer offers. */
    private static final ParcelUuid SERIAL_PORT = ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * The work screen of the current test; tests assign it and tearDown hands it to
     * TestSupport.close.
     */
    private ActivityController<MainActivity> screen;

    @Before
    public void setUp() {
        TestSupport.workSessionAtStandIns();
        // Clearing the device, socket and last label keeps an earlier test's connection from
        // satisfying waits such as btsocket != null, and keeps Reprint from resending an older
        // label.
        AppData.btDevice = null;
        AppData.btsocket = null;
        AppData.lastLabel = "";
    }

    @After
    public void tearDown() {
        TestSupport.close(screen);
    }

    /** A label printer paired with the terminal. */
    private static BluetoothDevice pairedPrinter() {
        // A fixed hardware address, so that the device the screen stores can be compared with this
        // instance.
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        ShadowBluetoothDevice shadow = Shadow.extract(printer);
        shadow.setName("Zebra ZD420");
        // Offering the serial port UUID makes the device usable for RFCOMM; a test below sets the
        // UUIDs to null to make it unusable.
        shadow.setUuids(new ParcelUuid[]{SERIAL_PORT});
        // Only this one device is bonded, so the device list shows exactly one row.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        return printer;
    }

    /** Chooses the item of the operations menu with the title of that string. */
    private void operation(int title) {
        // Picks the menu item by its localized title, which is the text TestSupport.choose
        // matches.
        TestSupport.choose(screen.get(), R.id.button_operation, app().getString(title));
    }

    /** What the printer received over the RFCOMM socket once the label of the given length has arrived. */
    private static String received(PipedInputStream printer, int length) throws IOException {
        // Polls for up to 20 s until at least length bytes are buffered, so the read below does
        // not block on a partial label.
        waitFor("the label at the printer", 20000, () -> {
            try {
                return printer.available() >= length;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        // The length is in bytes, not chars: "ПТУ-0001" is 3 two-byte Cyrillic letters plus 5
        // ASCII bytes, which gives 11 bytes for 8 chars.
        byte[] bytes = new byte[length];
        int read = 0;
        while (read < length) read += printer.read(bytes, read, length - read);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * The xhdpi qualifier fixes the density under which the row's text size is compared with
     * R.dimen.textSizeHeader.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void printerIsChosenFromThePairedDevicesAndConnected() {
        BluetoothDevice printer = pairedPrinter();
        screen = TestSupport.openFirstForm();

        operation(R.string.activity_work_menu_printer);
        ShadowActivity.IntentForResult choose = shadowOf(screen.get()).getNextStartedActivityForResult();
        // The screen starts the device list for a result with request code 103; the same intent is
        // answered at the end.
        assertEquals(103, choose.requestCode);
        ActivityController<BTDeviceActivity> list = Robolectric.buildActivity(BTDeviceActivity.class, choose.intent).setup();
        BTDeviceActivity devices = list.get();
        // The list first asks for the scan permission and then for the connect permission, in that
        // order.
        String[] asked = shadowOf(devices).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.BLUETOOTH_SCAN, asked[0]);
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, asked[1]);
        shadowOf(app()).grantPermissions(asked);
        // Granting through the shadow does not call the activity back, so the result callback is
        // invoked by hand with both grants.
        devices.onRequestPermissionsResult(shadowOf(devices).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Once the permissions are granted, the list asks to enable Bluetooth; answering OK lets
        // it show the bonded devices.
        ShadowActivity.IntentForResult enable = shadowOf(devices).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        shadowOf(devices).receiveResult(enable.intent, Activity.RESULT_OK, null);

        RecyclerView rows = devices.findViewById(R.id.deviceRecyclerView);
        // RecyclerView creates its rows only during layout, so it is measured and laid out
        // explicitly at 480×800.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        assertEquals(1, rows.getChildCount());
        assertEquals("Zebra ZD420\n", texts(rows));
        assertEquals(app().getResources().getDimension(R.dimen.textSizeHeader),
                TestSupport.first(rows.getChildAt(0), TextView.class).getTextSize(), 0.5f);
        // Clicking the row finishes the list with RESULT_OK.
        rows.getChildAt(0).performClick();
        assertTrue(devices.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(devices).getResultCode());
        list.pause().stop().destroy();

        // Returning OK to the work screen makes it show the chosen printer's name in a dialog and
        // connect in the background, which the next two waits observe.
        shadowOf(screen.get()).receiveResult(choose.intent, Activity.RESULT_OK, null);
        assertNotNull(TestSupport.waitForDialog("Zebra ZD420", 5000));
        waitFor("the connection to the printer", 10000, () -> AppData.btsocket != null && AppData.btsocket.isConnected());
        assertEquals(printer, AppData.btDevice);
    }

    @Test
    public void labelsGoToThePrinterAsZplOrCpclAndAreReprinted() throws Exception {
        // Setting the device directly skips the device list, so the label click itself opens the
        // connection.
        AppData.btDevice = pairedPrinter();
        screen = TestSupport.openForm("Печать");

        named(screen.get(), "Этикетка").performClick();
        // The socket appears only after the click has started sending, so its shadow is extracted
        // after this wait.
        waitFor("the label to be sent", 20000, () -> AppData.btsocket != null);
        BluetoothSocket socket = AppData.btsocket;
        ShadowBluetoothSocket printer = Shadow.extract(socket);
        String zpl = "^XA^XA^FO40,40^A0N,40,40^FDПТУ-0001^FS^XZ\n";
        // getOutputStreamSink is the reading end of whatever the app writes to the socket.
        assertEquals(zpl, received(printer.getOutputStreamSink(), zpl.getBytes(StandardCharsets.UTF_8).length));

        // Swapping in a fresh pipe makes the next read see only the next label. Its 4096-byte
        // buffer holds a whole label, so the writer does not block waiting for a reader.
        PipedOutputStream next = new PipedOutputStream();
        PipedInputStream cpclPrinter = new PipedInputStream(next, 4096);
        printer.setOutputStream(next);
        waitFor("the form again", 20000, () -> !AppData.isServiceCall);
        named(screen.get(), "ЭтикеткаCPCL").performClick();
        // CPCL lines end in CR LF, unlike the single LF after the ZPL label.
        String cpcl = "! 0 200 200 120 1\r\nTEXT 4 0 30 40 ПТУ-0001\r\nPRINT\r\n";
        assertEquals(cpcl, received(cpclPrinter, cpcl.getBytes(StandardCharsets.UTF_8).length));

        next = new PipedOutputStream();
        PipedInputStream reprinted = new PipedInputStream(next, 4096);
        printer.setOutputStream(next);
        waitFor("the form again", 20000, () -> !AppData.isServiceCall);
        // Reprint resends the most recent label, which is the CPCL one, so the same bytes are
        // expected on the new pipe.
        operation(R.string.Reprint);
        assertEquals(cpcl, received(reprinted, cpcl.getBytes(StandardCharsets.UTF_8).length));
    }

    /** The device list answers OK with whatever AppData.btDevice holds. */
    private void printerChosen() {
        // Answers OK without running the list, so the screen acts on whatever AppData.btDevice
        // holds at that moment, including null.
        operation(R.string.activity_work_menu_printer);
        shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    }

    /**
     * Three failures in turn: no printer chosen, a printer without the serial port, and a
     * connected socket whose writes fail.
     */
    @Test
    public void labelWithoutAUsablePrinterShowsAnError() throws IOException {
        screen = TestSupport.openForm("Печать");
        // AppData.btDevice is still null from setUp, so the label click shows "Не выбран принтер".
        printerChosen();

        named(screen.get(), "Этикетка").performClick();
        assertNotNull(TestSupport.waitForDialog("Не выбран принтер", 20000));

        BluetoothDevice printer = pairedPrinter();
        ((ShadowBluetoothDevice) Shadow.extract(printer)).setUuids(null);
        AppData.btDevice = printer;
        printerChosen();
        waitFor("the form again", 20000, () -> !AppData.isServiceCall);
        named(screen.get(), "Этикетка").performClick();
        // The dialog is dismissed so that the next waitForDialog finds the new one and not this
        // one.
        TestSupport.waitForDialog(app().getString(R.string.activity_work_message_errorPtrinterConnection), 20000).dismiss();

        // the printer is connected but the label cannot be written to it
        AppData.btDevice = pairedPrinter();
        // Connecting here makes the click reuse an already connected socket instead of opening its
        // own.
        AppData.btsocket = AppData.btDevice.createRfcommSocketToServiceRecord(SERIAL_PORT.getUuid());
        AppData.btsocket.connect();
        ((ShadowBluetoothSocket) Shadow.extract(AppData.btsocket)).setOutputStream(new PipedOutputStream());
        waitFor("the form again", 20000, () -> !AppData.isServiceCall);
        named(screen.get(), "Этикетка").performClick();
        assertNotNull(TestSupport.waitForDialog(app().getString(R.string.activity_work_message_errorPtrinterConnection), 20000));
        // The error must end in a dialog only: a crash log file would mean an uncaught exception.
        assertFalse(TestSupport.crashLog().exists());
    }

    /** What the printer stand-in of that kind ("ipp", "appsocket") received for this print id, whose PDF shows the id; null if nothing yet. */
    private static String printed(String kind, String printId) {
        try {
            for (JsonElement element : JsonParser.parseString(TestSupport.get("http://127.0.0.1:631/_control/jobs")).getAsJsonArray()) {
                JsonObject job = element.getAsJsonObject();
                if (!job.get("kind").getAsString().equals(kind)) continue;
                String data = new String(Files.readAllBytes(Paths.get(job.get("file").getAsString())), StandardCharsets.ISO_8859_1);
                if (data.contains("(" + printId + ")")) return data;
            }
            return null;
        } catch (IOException e) {
            throw new AssertionError("printer stand-ins: " + e, e);
        }
    }

    /** The ids this terminal asked the server to print (GetPrint), in order. */
    private static List<String> printIds() {
        // Reads params.ID from each recorded GetPrint request body, in the order callsOf returns
        // them.
        List<String> ids = new ArrayList<>();
        for (String call : callsOf("GetPrint")) {
            ids.add(JsonParser.parseString(call).getAsJsonObject().getAsJsonObject("params").get("ID").getAsString());
        }
        return ids;
    }

    @Test
    public void documentsArePrintedByIppAndAppSocketAndAFailureIsReported() throws IOException {
        screen = TestSupport.openForm("Печать");

        named(screen.get(), "ПечатьIPP").performClick();
        // Waits until exactly one GetPrint was made and the IPP job carrying its id has arrived.
        waitFor("the IPP print", 30000, () -> printIds().size() == 1 && printed("ipp", printIds().get(0)) != null);
        String document = printed("ipp", printIds().get(0));
        // The whole PDF must arrive, from its header to its end-of-file marker.
        assertTrue(document.startsWith("%PDF") && document.trim().endsWith("%%EOF"));

        waitFor("the form again", 20000, () -> !AppData.isServiceCall);
        named(screen.get(), "ПечатьAppSocket").performClick();
        // The second GetPrint id belongs to the AppSocket print.
        waitFor("the AppSocket print", 30000, () -> printIds().size() == 2 && printed("appsocket", printIds().get(1)) != null);
        String sent = printed("appsocket", printIds().get(1));
        // The AppSocket payload is wrapped in PJL: an escape sequence, a job name, duplex,
        // stapling and PDF language commands, then the PDF, then the escape sequence again.
        assertTrue(sent, sent.startsWith("\u001b%-12345X@PJL\n@PJL SET JOBNAME=wms"));
        assertTrue(sent, sent.contains(".pdf\n@PJL SET DUPLEX=ON\n@PJL SET STAPLEOPTION=ONE\n@PJL ENTER LANGUAGE=PDF\n%PDF"));
        assertTrue(sent, sent.endsWith("%%EOF\n\u001b%-12345X"));

        waitFor("the form again", 20000, () -> !AppData.isServiceCall);
        named(screen.get(), "ПечатьНет").performClick();
        // This print fails, and the failure is reported to the server as an AddMessage with event
        // PrintDocument, type error and the text print_pdf_error1.
        waitFor("the failure at the server", 30000, () -> !callsOf("AddMessage").isEmpty());
        String message = callsOf("AddMessage").get(0);
        assertTrue(message, message.contains("\"EventName\":\"PrintDocument\""));
        assertTrue(message, message.contains("\"Type\":\"error\""));
        assertTrue(message, message.contains(app().getString(R.string.print_pdf_error1)));

        // the document's folder cannot be made (a file holds its name): the failure is reported and the app goes on
        File folder = new File(app().getExternalFilesDir(null) + app().getString(R.string.profileDirectory) + "/" + AppData.profile_name + "/pdf");
        for (File left : folder.listFiles()) assertTrue(left.delete());
        assertTrue(folder.delete() && folder.createNewFile());
        waitFor("the form again", 20000, () -> !AppData.isServiceCall);
        named(screen.get(), "ПечатьIPP").performClick();
        waitFor("the failure at the server", 30000, () -> callsOf("AddMessage").size() == 2);
        assertTrue(callsOf("AddMessage").get(1), callsOf("AddMessage").get(1).contains(app().getString(R.string.print_pdf_error3)));
        // Background workers are awaited before the crash log is checked, so a late exception
        // would still be seen.
        TestSupport.awaitWorkers();
        assertFalse(TestSupport.crashLog().exists());
    }
}
