package sellalix.ru.wms4client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sellalix.ru.wms4client.TestSupport.callsOf;
import static sellalix.ru.wms4client.TestSupport.first;
import static sellalix.ru.wms4client.TestSupport.texts;
import static sellalix.ru.wms4client.TestSupport.waitFor;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import sellalix.ru.wms4client.Settings.SettingsContainerActivity;
import sellalix.ru.wms4client.Work.MainActivity;
import sellalix.ru.wms4client.Work.MainPresenter;

/** The work screen: MainActivity and its presenter against the warehouse stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WorkScreenTest {

    private ActivityController<MainActivity> screen;
    private View form;

    @Before
    public void setUp() {
        TestSupport.workSessionAtStandIns();
    }

    @After
    public void tearDown() {
        TestSupport.close(screen);
    }

    /** Opens the work screen, gets past the refused licence and waits for the server's first form. */
    private void openFirstForm() {
        screen = TestSupport.openFirstForm();
        form = screen.get().findViewById(R.id.baseLinearLayout);
    }

    /** Opens the first form and signs in. */
    private void openMainMenu() {
        openFirstForm();
        TestSupport.signIn(screen.get());
    }

    /** The view the form drew for the server's control of this name. */
    private View named(String name) {
        View view = TestSupport.named(screen.get(), name);
        if (view == null) throw new AssertionError("no control " + name + " on the form");
        return view;
    }

    /** Whether a view under the root has this solid background colour (a colour indicator). */
    private static boolean hasColour(View root, int colour) {
        if (root.getBackground() instanceof ColorDrawable && ((ColorDrawable) root.getBackground()).getColor() == colour) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (hasColour(((ViewGroup) root).getChildAt(i), colour)) return true;
            }
        }
        return false;
    }

    private void key(int keyCode) {
        TestSupport.key(screen.get(), keyCode);
    }

    private void typeAndEnter(String name, String text) {
        TestSupport.typeAndEnter(screen.get(), name, text);
    }

    private void waitForForm(String text) {
        TestSupport.waitForForm(screen.get(), text);
    }

    private void choose(int button, String... titles) {
        TestSupport.choose(screen.get(), button, titles);
    }

    @Test
    public void sessionDrawsTheServersFirstForm() {
        openFirstForm();
        String shown = texts(form);
        assertTrue(shown, shown.contains("Сервер: Склад (стенд)"));
        assertTrue(shown, shown.contains("Вход"));
        assertTrue(shown, shown.contains("ВОЙТИ"));
        assertTrue(named("Пароль") instanceof EditText);
        assertFalse(callsOf("GetKey").isEmpty());
        assertFalse(callsOf("GetCurrentSettings").isEmpty());
        assertFalse(callsOf("GetForms_2_0").isEmpty());
    }

    @Test
    public void typedValueButtonAndHardwareKeyLeadToTheNextForms() {
        openMainMenu();
        String data = callsOf("GetData_2_0").get(0);
        assertTrue(data, data.contains("{\"name\":\"Пользователь\",\"value\":\"ivanov\"}"));
        assertTrue(data, data.contains("{\"name\":\"Действие\",\"value\":\"Войти\"}"));
        assertEquals("USR-ivanov", AppData.userID);
        assertTrue(texts(form).contains("ПРИЁМКА"));
        assertTrue(hasColour(form, 0xFF2E7D32));

        key(KeyEvent.KEYCODE_F1);
        waitForForm("Срок годности");
        assertTrue(named("СрокГодности") instanceof EditText);
        assertEquals(31252434, first(form, RadioGroup.class).getCheckedRadioButtonId());
    }

    @Test
    public void tableRowOnTheDynamicFormAsksTheServerForThatRow() {
        openMainMenu();
        named("Остатки").performClick();
        waitForForm("Найдено позиций: 4");
        String request = callsOf("GetDynamicForm_2_0").get(0);
        assertTrue(request, request.contains("{\"name\":\"ДинамическаяФорма\",\"value\":\"Остатки\"}"));

        EditText search = first(form, EditText.class);
        ListView table = first(form, ListView.class);
        // D-pad: down from the search field hands the keys to the table, down again moves to row 2, Enter chooses it
        MainPresenter presenter = (MainPresenter) MainActivity.mPresenter;
        search.requestFocus();
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertSame(table, form.findFocus());
        assertTrue(presenter.focusViewNow.getDisableCustomFocus());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_ENTER);
        waitForForm("Выбрано: Хлеб белый 30");

        // the search field filters the rows; a tap on the second of them asks for its row in the whole table
        ListView rows = first(form, ListView.class);
        first(form, EditText.class).setText("Молоко");
        waitFor("the filtered rows", 10000, () -> rows.getAdapter().getCount() == 2);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        waitForForm("Выбрано: Молоко 0,5 л 0");

        // two spaces between the words still find the row of both, and each word is highlighted
        ListView again = first(form, ListView.class);
        first(form, EditText.class).setText("Молоко  004");
        waitFor("the row of both words", 10000, () -> again.getAdapter().getCount() == 1);
        TextView code = (TextView) ((ViewGroup) again.getAdapter().getView(0, null, again)).getChildAt(0);
        assertEquals(1, ((Spanned) code.getText()).getSpans(0, 3, BackgroundColorSpan.class).length);
    }

    @Test
    public void conditionsAndGroupConditionsDecideWhichActionsRun() {
        openMainMenu();
        choose(R.id.button_menu, "Перейти", "Приёмка");
        waitForForm("Штрихкод");

        typeAndEnter("barcode", "4600000000017");
        waitForForm("Товар: Молоко 1 л (остаток 12)");

        // only the first condition that holds runs its actions
        typeAndEnter("СрокГодности", "15.06.1999");
        waitForForm("Срок годности раньше 2000 года");
        assertFalse(texts(form).contains("Срок годности: 15.06.1999"));

        // and(barcode given, or(quantity > 0, quantity with a comma)) adds the quantity
        typeAndEnter("Количество", "3");
        named("Принять").performClick();
        waitForForm("Принято 3 шт.: Молоко 1 л");
        assertTrue(texts(form).contains("Принято всего: 3.0"));

        // the group fails for 0, so the next condition sends it without adding
        typeAndEnter("Количество", "0");
        named("Принять").performClick();
        waitForForm("Принято 0 шт.: Молоко 1 л");
        assertTrue(texts(form).contains("Принято всего: 3.0"));
    }

    /** How many of this terminal's GetForms calls the stand-in answered. */
    private static int formsAnswered() {
        int answered = 0;
        for (String call : callsOf("GetForms_2_0")) if (call.contains("\"result\":\"ok\"")) answered++;
        return answered;
    }

    /** Clicks the control and waits for a dialog with the text, then for the session to draw the form again. */
    private Dialog failAndComeBack(String control, String dialogText) {
        int reconnects = formsAnswered();
        named(control).performClick();
        Dialog dialog = TestSupport.waitForDialog(dialogText, 30000);
        waitFor("the session back", 30000, () -> formsAnswered() > reconnects);
        waitForForm("Ошибки сервера");
        return dialog;
    }

    @Test
    public void serverFailuresReachTheirDialogsAndTheSessionComesBack() {
        openMainMenu();
        named("Сервис").performClick();
        waitForForm("Ошибки сервера");
        String stepFailed = screen.get().getString(R.string.error_step1);

        // a SOAP fault: the action's error, and the session reconnects
        failAndComeBack("ОшибкаSOAP", stepFailed).dismiss();
        assertTrue(TestSupport.shownEver(screen.get().getString(R.string.reconnect_attempt) + 1));

        // a fault without text: the same
        TestSupport.controlPost("fail-next", "{\"op\":\"GetData\",\"kind\":\"bare\",\"imei\":\"" + AppData.deviceID + "\"}");
        failAndComeBack("ОшибкаSOAP", stepFailed).dismiss();

        // HTTP 404: retried every 3 s with its own count until the server answers
        failAndComeBack("Ошибка404", stepFailed).dismiss();
        assertTrue(TestSupport.shownEver(screen.get().getString(R.string.recconnect_count) + 1));

        // a fault with <json>: the control-interception dialog, whose button reconnects
        int before = formsAnswered();
        named("ОшибкаJSON").performClick();
        Dialog intercepted = TestSupport.waitForDialog("Управление терминалом перехвачено", 30000);
        assertTrue(AppData.controlIntercepted);
        TestSupport.press(intercepted, DialogInterface.BUTTON_POSITIVE);
        waitFor("the session back", 30000, () -> formsAnswered() > before);
        waitForForm("Ошибки сервера");
        assertFalse(AppData.controlIntercepted);

        // no answer, again on the reconnection: the connection dialog, whose button reconnects when the server is back
        String mine = ",\"kind\":\"drop\",\"imei\":\"" + AppData.deviceID + "\"}";
        TestSupport.controlPost("fail-next", "{\"op\":\"LoadFormByName\"" + mine);
        TestSupport.controlPost("fail-next", "{\"op\":\"GetForms\"" + mine);
        int answered = formsAnswered();
        try {
            named("Назад").performClick();
            Dialog noConnection = TestSupport.waitForDialog(screen.get().getString(R.string.no_connect_to_base).trim(), 30000);
            assertEquals(answered, formsAnswered());
            TestSupport.press(noConnection, DialogInterface.BUTTON_POSITIVE);
        } finally {
            TestSupport.controlDelete("fail-next?imei=" + AppData.deviceID);
        }
        waitFor("the session back", 30000, () -> formsAnswered() > answered);
        waitForForm("Ошибки сервера");

        // the step that failed goes through when taken again
        named("Назад").performClick();
        waitForForm("Главное меню");
    }

    @Test
    public void formatFaultSwitchesTheNamespaceAndRetries() {
        TestSupport.controlPost("fail-next", "{\"op\":\"GetForms\",\"kind\":\"format\",\"imei\":\"" + AppData.deviceID + "\"}");
        openFirstForm();
        String legacy = screen.get().getString(R.string.NAMESPACE_LEGACY);
        assertEquals(legacy, AppData.nameSpace);
        List<String> forms = callsOf("GetForms_2_0");
        assertEquals(2, forms.size());
        assertTrue(forms.get(1), forms.get(1).contains("\"namespace\":\"" + legacy + "\""));
    }

    @Test
    public void heartbeatMessageExchangeTasksAndNetworkIndicator() {
        openFirstForm();
        ImageView indicator = screen.get().findViewById(R.id.imageViewOnline);
        assertEquals(R.drawable.online, shadowOf(indicator.getDrawable()).getCreatedFromResId());
        String terminal = ",\"imei\":\"" + AppData.deviceID + "\"}";

        // back on screen, the heartbeat runs at once and shows the server's message
        TestSupport.controlPost("status-message", "{\"message\":\"Проверка связи\"" + terminal);
        screen.pause().resume();
        TestSupport.waitForDialog("Проверка связи", 20000).cancel();
        List<String> status = callsOf("StatusTSD_2_0");
        String heartbeat = status.get(status.size() - 1);
        assertTrue(heartbeat, heartbeat.contains("{\"name\":\"IsCharging\",\"value\":\"true\"}"));
        assertTrue(heartbeat, heartbeat.contains("{\"name\":\"BatteryLevel\",\"value\":\"80\"}"));

        // the task poll takes the server's control interception; the next poll without it ends it and reconnects
        TestSupport.controlPost("task", "{\"Type\":\"ControlInterception\",\"times\":1" + terminal);
        try {
            screen.pause().resume();
            waitFor("the control interception", 20000, () -> AppData.controlIntercepted);
        } finally {
            TestSupport.controlDelete("tasks?imei=" + AppData.deviceID);
        }
        int answered = formsAnswered();
        screen.pause().resume();
        waitFor("the interception's end", 20000, () -> !AppData.controlIntercepted && formsAnswered() > answered);
        waitForForm("Сервер: Склад (стенд)");

        // the network goes: the indicator shows it and no event is sent
        ConnectivityManager connectivity = (ConnectivityManager) screen.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the offline indicator", 5000, () -> !AppData.isConnected);
        assertEquals(R.drawable.offline, shadowOf(indicator.getDrawable()).getCreatedFromResId());
        int sent = callsOf("GetData_2_0").size();
        named("Войти").performClick();
        assertEquals(screen.get().getString(R.string.No_connection_simple), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, callsOf("GetData_2_0").size());
    }

    @Test
    public void operationsMenuAndKeyboardButton() {
        // a second profile on the same server, as the settings screen adds one
        AppData.dbHelper.addNewProfile(AppData.profile.Params());
        ContentValues second = AppData.profile.Params();
        second.put("profile", "Склад 2");
        AppData.dbHelper.addNewProfile(second);
        ContentValues licence = new ProfileLicense("Склад 2").params();
        licence.put("licenseUseSLK", 0);
        AppData.dbHelper.addProfileLicense(licence);
        AppData.profile_list = AppData.dbHelper.getProfileList();
        openFirstForm();

        InputMethodManager keyboard = (InputMethodManager) screen.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean shown = shadowOf(keyboard).isSoftInputVisible();
        screen.get().findViewById(R.id.button_keyboard).performClick();
        assertEquals(!shown, shadowOf(keyboard).isSoftInputVisible());

        int answered = formsAnswered();
        choose(R.id.button_operation, screen.get().getString(R.string.activity_work_menu_update));
        waitFor("the update", 20000, () -> formsAnswered() > answered);
        waitForForm("Сервер: Склад (стенд)");

        choose(R.id.button_operation, screen.get().getString(R.string.activity_work_menu_exit));
        Dialog exit = TestSupport.waitForDialog(screen.get().getString(R.string.activity_work_dialog_title_finishWork), 5000);
        TestSupport.press(exit, DialogInterface.BUTTON_POSITIVE);
        assertFalse(exit.isShowing());

        int settings = callsOf("GetCurrentSettings").size();
        choose(R.id.button_operation, screen.get().getString(R.string.activity_work_menu_select), "Склад 2");
        waitFor("the other profile's session", 20000, () -> callsOf("GetCurrentSettings").size() > settings);
        waitForForm("Сервер: Склад (стенд)");
        assertEquals("Склад 2", AppData.profile_name);

        choose(R.id.button_operation, screen.get().getString(R.string.activity_work_menu_settings));
        ShadowActivity.IntentForResult next = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(SettingsContainerActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(100, next.requestCode);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void formsShowValuesAndMenusAsTheServerSentThem() {
        openMainMenu();

        // a third menu level; its form has labels and a button without colours, style or focus
        choose(R.id.button_menu, "Перейти", "Ещё", "Сервис");
        waitForForm("Ошибки сервера");
        assertFalse(named("Назад").isFocused());
        // a value with backslashes, two of them together, is shown as the server sent it
        assertTrue(texts(form).contains("Журнал: \\\\srv\\log"));
    }

    @Test
    public void keyCharsOfTheDigitRowAreTheirCharacterCodes() {
        assertEquals(String.valueOf((int) '0'), Advanced.getKeyChar(KeyEvent.KEYCODE_0));
    }
}
