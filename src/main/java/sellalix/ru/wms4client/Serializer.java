/*
 * Builds the Android views for the current form from the SOAP tree in AppData.soapForm and wires
 * their events to the MainPresenter. draw_Form is the entry point. It resets shared state in
 * AppData and the presenter, styles the base and bottom layouts, and builds a log identifier. It
 * then walks the form's children through draw_SlaveElements, which sends each child by its
 * property name to a draw_ method. Each draw_ method creates a view, styles it with a UI_Manager,
 * registers its id and name through setElementId, and adds it to the parent layout. Draw methods
 * share state through static AppData fields: the element id counter, the id-to-name map, focus
 * flags and the selected table row. Those fields are only consistent after draw_Form has reset
 * them. The constructor also installs a process-wide uncaught exception handler that appends stack
 * traces to a crash file.
 */
package sellalix.ru.wms4client;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.parser.UnderscoreDigitSlotsParser;
import ru.tinkoff.decoro.slots.Slot;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

import sellalix.ru.wms4client.CustomViews.Adapter_Table;
import sellalix.ru.wms4client.CustomViews.ExpandedListView;
import sellalix.ru.wms4client.CustomViews.wmsButton;
import sellalix.ru.wms4client.Work.MainPresenter;

// Класс отрисовки формы по входящим данным
public class Serializer {



    private Context          mContext;            // Контекст
    private MainPresenter    mPresenter;          // Презентер
    private LinearLayout     mBaseLinearLayout;   // Основной контейнер
    private LinearLayout     mFormLinearLayout;   // Контейнер для формы
    /**
     * Built in draw_Form by joining the operation, page and user values, then attached to every
     * form log entry. clearBaseLinearLayout resets it to empty.
     */
    private String           formLogId = ""; // Идентификатор формы для сохранения в логе


    /**
     * The crash handler replaces the default handler for every thread in the process. It reads
     * mContext only when a crash happens; that field is assigned at the end of this constructor.
     */
    public Serializer(MainPresenter pres){
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // The crash directory path is the app's external files directory plus the suffix
                // taken from the crashDirectory string resource.
                File extFilesDir = mContext.getExternalFilesDir(null);
                File dir = new File(extFilesDir.getAbsolutePath() + mContext.getString(R.string.crashDirectory));

                //Если папка не существует, пытаемся ее создать
                if (!dir.exists()) {
                    //Если папка не создана - выходим
                    if (!dir.mkdirs()) {
                        // If the directory cannot be created, the trace is dropped without any
                        // other output.
                        return;
                    }
                }
                try {
                    File file = new File(dir, "crash.txt");
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);

                    String timeStamp = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date());

                    // The FileWriter opens in append mode, so each crash is added to crash.txt and
                    // earlier entries are kept.
                    BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
                    writer.newLine();
                    // Each entry is a new line, then a timestamp in dd.MM.yyyy HH:mm:ss format,
                    // then " - ", then the stack trace text collected in the string writer.
                    writer.write(timeStamp + " - " + sw.toString());
                    writer.close();

                } catch (IOException ioErr) {
                    // A failure while writing the crash file only prints its own trace; the
                    // crash is still handed on to the platform's handler.
                    ioErr.printStackTrace();
                }
                if (AppData.systemExceptionHandler != null) AppData.systemExceptionHandler.uncaughtException(t, e);
            }
        });

        mPresenter = pres;
        mBaseLinearLayout = pres.getBaseLinearLayout();
        mContext = pres.getContext();
    }

    /**
     * The null check allows this to be called before a base layout exists. Forgetting formLogId
     * stops later log entries from carrying the old form's identifier.
     */
    public void clearBaseLinearLayout(){
        if (mBaseLinearLayout != null)
            mBaseLinearLayout.removeAllViews();
        formLogId = "";
    }

    /**
     * Keyboard closing must run before removeAllViews, because closeKeyboard looks up the focused
     * child of the base layout, and none is left after removal.
     */
    public void draw_Form(){
        closeKeyboard(mBaseLinearLayout);
        mBaseLinearLayout.removeAllViews();
        // The presenter's focus list and pressed-button list are emptied so they only refer to
        // views of the form about to be drawn.
        mPresenter.focusViewNow.clearFocusableViews();
        mPresenter.pressButtonList.clear();

        AppData.reconnectionTryCount           = 0;
        // setElementId increments before assigning, so the first element of every form gets id
        // 901, the next 902, and so on.
        AppData.UI_ElementId                   = 900;
        // draw_EditText sets this flag when a field takes focus, and draw_Button reads it. So only
        // buttons drawn after such a field, in document order, become non-focusable.
        AppData.UI_Focus_Installed             = false;

        AppData.UI_Elements.clear();


        UI_Manager uiManager = new UI_Manager(AppData.soapForm);
        // Global style values come from the first form drawn after start only. Clearing isStart
        // keeps later forms from overwriting them.
        if (AppData.isStart) {
            updateUIParams(uiManager);
            AppData.isStart = false;
        }
        uiManager.setUIMainLayoutParams(mBaseLinearLayout); // Задаем стиль основному контейнеру
        uiManager.setUIBottomLayoutParams(mPresenter.getBottomLinearLayout()); // стиль низа

        // Формируем id формы для вывода в лог
        StringBuilder val = new StringBuilder();
        // The log id joins Операция, Страница and ТекущийПользователь with "/" and skips empty
        // parts. Example: "A", "2", "U" give "A/2/U". An empty operation with page "2" gives "/2".
        if (AppData.UI_ValuesForm.containsKey("Операция")) {
            String str = AppData.UI_ValuesForm.getAsString("Операция");
            if (!str.isEmpty())  val.append(str);
        }
        if (AppData.UI_ValuesForm.containsKey("Страница")) {
            String str = AppData.UI_ValuesForm.getAsString("Страница");
            if (!str.isEmpty()) val.append("/").append(str);
        }
        if (AppData.UI_ValuesForm.containsKey("ТекущийПользователь")) {
            String str = AppData.UI_ValuesForm.getAsString("ТекущийПользователь");
            if (!str.isEmpty()) val.append("/").append(str);
        }
        if (val.length() > 0)
            formLogId = val.toString();
        else
            formLogId = "";

        // Отрисовка элементов внутри основного контейнера
        draw_SlaveElements(AppData.soapForm, mBaseLinearLayout);

        // Формирование панели действий формы
        mPresenter.setMenuButtonOperation(); // Титл кнопки в меню операции
        PopupMenu menu = mPresenter.getmPopupMenuAction(); // Выпадающее меню
        // The item counter restarts at 0 on every form, so top-level menu ids start at 1. The top
        // level uses group 0, because the counter's value is passed as the parent id.
        if(AppData.soapForm.hasProperty("Menu")) {
            SoapObject menuObject = (SoapObject) AppData.soapForm.getProperty("Menu");
            AppData.UI_MenuItemId = 0;
            draw_Menu(menuObject, menu, AppData.UI_MenuItemId);
        }
        else
            draw_EmptyMenu(menu);

        // Если ошибка
        String error = AppData.UI_ValuesForm.getAsString("Ошибка");
        // && binds tighter than ||, so the branch runs when the error text is non-empty and
        // contains either marker word.
        if (!error.isEmpty() && error.contains("ОШИБКА") || !error.isEmpty() && error.contains("ERROR")) {
            if (AppData.vibrateOnError) Advanced.Vibrate(mPresenter.getContext());
            // Vibration depends only on its setting. The sound also needs flagTouched, which is
            // reset at the end of every draw.
            if (AppData.flagTouched)
                if (AppData.soundOnError) Advanced.Alarm(mPresenter.getContext());
            // Clears whichever field was last stored as the focus target, usually the focused text
            // field of the form.
            if (AppData.clearInputOnError)
                AppData.UI_Focus.setText("");
        }

        // Resetting here means flagTouched must be set again before the next draw for the error
        // sound to play.
        AppData.flagTouched = false;
    }


    /**
     * Saves the first form's manager as the global style source. Layout width is the display width
     * minus the horizontal margin on both sides, for example 720 - 2*16 = 688. Each style value is
     * persisted through editPref.
     */
    private void updateUIParams(UI_Manager uiManager){
        AppData.sysUIManager = uiManager;
        AppData.UI_LayoutWidth = AppData.UI_DisplayWidth - uiManager.marginX*2;
        AppData.editPref("TextAlign", uiManager.textAlign);
        AppData.editPref("FontSize", uiManager.fontSize);
        AppData.editPref("FontStyle", uiManager.fontStyle);
        AppData.editPref("FontColor", uiManager.fontColor);
        AppData.editPref("BackColor", uiManager.backColor);
        AppData.editPref("Width", uiManager.width);
        AppData.editPref("Height", uiManager.height);
        AppData.editPref("MarginX", uiManager.marginX);
        AppData.editPref("MarginY", uiManager.marginY);
        AppData.editPref("UI_LayoutWidth", AppData.UI_LayoutWidth);
        draw_BottomLayout();
    }




    /**
     * Rebuilds the popup from the Menu children, using the shared UI_MenuItemId counter
     * incremented before each item, so ids are unique across levels in document order. Example:
     * top item 1, its two children 2 and 3, next top item 4. The order within a group is the child
     * index plus 1.
     */
    private void draw_Menu(SoapObject SO1, PopupMenu menu, int idParent){
        menu.getMenu().clear();

        int propertyCount = SO1.getPropertyCount();
        for (int z = 0; z < propertyCount; z++) {
            SoapObject SO  = (SoapObject) SO1.getProperty(z);
            String action = SO.getAttributeAsString("Name");
            AppData.UI_MenuItemId++;
            // A child with no children of its own becomes a plain item. Otherwise it becomes a
            // submenu whose id is passed on as the group id of its entries.
            if (SO.getPropertyCount() == 0) {
                menu.getMenu().add(idParent, AppData.UI_MenuItemId, z + 1, action);
            } else {
                SubMenu subMenu = menu.getMenu().addSubMenu(idParent, AppData.UI_MenuItemId, z + 1, action);
                draw_SubMenu(SO, subMenu, AppData.UI_MenuItemId);
            }
        }

        // Если menu пустое
        if(propertyCount == 0){
            draw_EmptyMenu(menu);
        }

    }
    /**
     * The placeholder uses group 0, id 1 and order 0, and is disabled, so the popup never appears
     * empty and the entry cannot be chosen.
     */
    private void draw_EmptyMenu(PopupMenu menu){
        menu.getMenu().clear();
        MenuItem item = menu.getMenu().add(0, 1, 0, mContext.getString(R.string.actions_menu_empty));
        item.setEnabled(false);
    }
    /**
     * Entries use the parent submenu's id as their group id. Each entry also advances the shared
     * counter, so later top-level ids continue after them.
     */
    private void draw_SubMenu(SoapObject SO1, SubMenu menu, int idParent){
        int propertyCount = SO1.getPropertyCount();
        for (int y = 0; y < propertyCount; y++) {

            SoapObject SO1_level2  = (SoapObject) SO1.getProperty(y);
            String method = SO1_level2.getAttributeAsString("Name");
            AppData.UI_MenuItemId++;
            // Entries with no children are added as items. Entries that have children get a
            // submenu entry under the same group and id scheme, filled the same way.
            if (SO1_level2.getPropertyCount() == 0) {
                menu.add(idParent,AppData.UI_MenuItemId, y + 1, method);
            }
            else {
                SubMenu subMenu = menu.addSubMenu(idParent, AppData.UI_MenuItemId, y + 1, method);
                draw_SubMenu(SO1_level2, subMenu, AppData.UI_MenuItemId);
            }
        }
    }

    // Отрисовка дочерних элементов
    private void draw_SlaveElements(SoapObject SO, LinearLayout linearLayout){
        // Dispatch uses the property name from PropertyInfo, not an attribute. Names outside the
        // listed set are skipped. Line children recurse back into this method, so nesting depth
        // follows the SOAP tree.
        int propertyCount = SO.getPropertyCount();
        for (int i = 0; i < propertyCount; i++) {
            // The cast runs before the name is checked, so every child of a container must be a
            // SoapObject.
            SoapObject element = (SoapObject) SO.getProperty(i);
            PropertyInfo pi = new PropertyInfo();
            SO.getPropertyInfo(i, pi);
            String name = pi.name;

            if (name.equals("Label"))
                draw_TextView(element, linearLayout);
            if (name.equals("TextBox"))
                draw_EditText(element, linearLayout);
            if (name.equals("DateTime"))
                draw_DateTime(element, linearLayout);
            if (name.equals("Button"))
                draw_Button(element, linearLayout);
            if (name.equals("Line"))
                draw_Line(element, linearLayout);
            if (name.equals("TableItems"))
                draw_Table(element, linearLayout);
            if (name.equals("ComboBox"))
                draw_ComboBox(element, linearLayout);
            if (name.equals("ColorIndicator"))
                draw_ColorIndicator(element, linearLayout);
            if (name.equals("PictureCollection"))
                draw_PictureCollection(element,linearLayout);
            if (name.equals("Picture"))
                draw_Picture(element,linearLayout);
            if(name.equals("Image"))
                draw_ImageView(element,linearLayout);


        }
    }

    /**
     * The Data attribute is Base64 text. It is decoded, written to a cache file and opened with
     * PdfRenderer. Every page is rendered to a bitmap and set on the same ImageView, so the view
     * shows the last page. Errors are only printed, and the view is added either way.
     */
    private void draw_ImageView(SoapObject SO1, LinearLayout linearLayout){

        String data =SO1.getProperty("Data").toString();
        String id = SO1.getProperty("id").toString();


        byte[] decodedString = Base64.decode(data, Base64.DEFAULT);
        // The same cache file name is used for every image, and the stream opens with append set
        // to false, so each image replaces the previous file.
        File file = new File(mContext.getCacheDir()+ "/test.pdf");
        try
        {
            FileOutputStream fos = new FileOutputStream(file, false);
            fos.write(decodedString);
            fos.flush();
            fos.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        ImageView img = new ImageView(mContext);
        UI_Manager uiManager = new UI_Manager(SO1);
        uiManager.setUIImageViewParams(img);

        ArrayList<Bitmap> bitmaps = new ArrayList<>();

        try
        {
           int pageIndex;

            PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            final int pageCount = renderer.getPageCount();

            for (pageIndex = 0; pageIndex < pageCount; pageIndex++)
            {
                PdfRenderer.Page page = renderer.openPage(pageIndex);
                // densityDpi/72 is integer division. At densityDpi 420 the factor is 5, so a page
                // 595 units wide gives a bitmap 2975 pixels wide.
                Bitmap bitmap = Bitmap.createBitmap(mContext.getResources().getDisplayMetrics().densityDpi/72*page.getWidth(),
                        mContext.getResources().getDisplayMetrics().densityDpi/72*page.getHeight(), Bitmap.Config.ARGB_8888);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                bitmaps.add(bitmap);
                page.close();
                // Each page's bitmap replaces the previous one in the view; the list only keeps
                // references to all of them.
                img.setImageBitmap(bitmap);
            }

            renderer.close();
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }



        // Added even when decoding or rendering failed, in which case the ImageView has no bitmap.
        linearLayout.addView(img);

    }

    // Отрисовка строки с вложенными элементами
    private void draw_Line(SoapObject SO1, LinearLayout linearLayout) {
        // The nested container is added to the parent before its children are drawn into it, so
        // the children appear inside this line in document order.
        LinearLayout groupLayout = new LinearLayout(mContext);
        UI_Manager uiManager = new UI_Manager(SO1);
        uiManager.setUILineParams(groupLayout);
        linearLayout.addView(groupLayout);

        // Отрисовка элементов внутри layout
        draw_SlaveElements(SO1, groupLayout);
    }

    // Отрисовка таблиц
    private void draw_Table(SoapObject SO1, LinearLayout linearLayout){
        // columnNames maps column numbers "1".."n" to column names, and
        // columnWidths maps the same keys to column widths. Both are filled by draw_TableHeader and
        // passed to Adapter_Table.
        ContentValues columnNames = new ContentValues();
        ContentValues columnWidths = new ContentValues();

        UI_Manager uiManager = new UI_Manager(SO1);

        // Holds one ContentValues per RowTable, keyed by column name. draw_TableItem fills it, and
        // it becomes the adapter's data.
        ArrayList<ContentValues> arrayList = new ArrayList<ContentValues>();

        // Отрисовка таблицы
        ListView listView = new ExpandedListView(mContext);
        listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelectionAfterHeaderView();
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);


        // hLinear holds the header row and then the list. It is the view registered for focus and
        // the one that receives focus while rows are moved by keys.
        LinearLayout hLinear = new LinearLayout(mContext);
        uiManager.setUILayoutParams(hLinear);
        hLinear.setDividerDrawable(ContextCompat.getDrawable(mContext, R.drawable.divider_horizontal));
        hLinear.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE);

        // создаем HorizontalScrollView
        TableHorizontalScrollView hScrollView = new TableHorizontalScrollView(mContext);
        hScrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The search field is added above the table. Its text filters the adapter through the
        // watcher set further down.
        EditText searchView = new EditText(mContext);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        searchView.setHint(R.string.table_search_hint);
        searchView.setLayoutParams(lparams);
        linearLayout.addView(searchView);

        // Registered with the presenter's focus list before the table container, which is
        // registered at the end of this method.
        if(searchView.isFocusable()) {
            mPresenter.focusViewNow.setFocusableViews(searchView);
        }

        // Получим список структур данных таблицы
        SoapObject columns = (SoapObject) SO1.getProperty("Columns");

        // отрисовка заголовка таблицы
        draw_TableHeader(columns, uiManager, hLinear, columnNames, columnWidths);

        // The column count is used to read row cells by position. Only properties named RowTable
        // become rows; Columns and any other children are skipped.
        int columnsCount = columns.getPropertyCount();
        int propertyCount = SO1.getPropertyCount();

        for (int y = 0; y < propertyCount; y++) {
            PropertyInfo pi = new PropertyInfo();
            SO1.getPropertyInfo(y, pi);
            String className = pi.name;
            if (className.equals("RowTable")) {
                SoapObject item = (SoapObject) SO1.getProperty(y);
                draw_TableItem(item, columns, arrayList, columnsCount);
            }
        }

        // Адаптер для таблицы
        final Adapter_Table adapter = new Adapter_Table(mContext, arrayList, columnNames, columnWidths, uiManager);

        // Stores the 1-based row number in "Таблица". convertSelectedPosition maps a filtered
        // position back to the row, so if position 0 maps to 4, "5" is stored. The OnClick event
        // fires first, then OnKeyPress, each with a new logged uid.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                AppData.UI_ValuesForm.put("Таблица", Integer.toString(adapter.convertSelectedPosition(position)+1));
                SoapObject SO_Event = mPresenter.getEvent("OnClick", "Таблица", "");
                if (SO_Event!=null) {
                    String uid= UUID.randomUUID().toString();
                    if(AppData.logSaveEvents) { // Сохранение в лог информации
                        Logger.saveEvent("Событие. Нажата строка таблицы", String.valueOf(adapter.convertSelectedPosition(position)+1), "Идентификатор события", uid);
                    }
                    mPresenter.Event_Exection(SO_Event, uid);
                }
                SO_Event = mPresenter.getEvent("OnKeyPress", "Таблица", "");
                if (SO_Event!=null) {
                    String uid= UUID.randomUUID().toString();
                    if(AppData.logSaveEvents) { // Сохранение в лог информации
                        Logger.saveEvent("Событие. Нажата строка таблицы", String.valueOf(adapter.convertSelectedPosition(position)+1), "Идентификатор события", uid);
                    }
                    mPresenter.Event_Exection(SO_Event, uid);
                }
            }
        });

        listView.setAdapter(adapter);

        // CustomFocus on table
        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Up and down keys move AppData.mSelectedPosition instead of the list's own
                // selection, and the adapter redraw shows it. Returning true consumes the key. At
                // the first or last row, custom focus is re-enabled and false is returned, so
                // focus can leave the table.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        hLinear.clearFocus();
                        hLinear.requestFocus();
                        if (AppData.mSelectedPosition > 0) {
                            AppData.mSelectedPosition--;
                            AppData.isEnterRow = false;
                            adapter.notifyDataSetChanged();
                            // Scrolls only when the new selection is at or above the first visible
                            // row, keeping it at the top edge.
                            if (AppData.mSelectedPosition <= listView.getFirstVisiblePosition()) {
                                listView.setSelection(AppData.mSelectedPosition);
                            }
                            return true;
                        } else {
                            mPresenter.focusViewNow.setDisableCustomFocus(false);
                            return false;
                        }
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        hLinear.clearFocus();
                        hLinear.requestFocus();
                        if (AppData.mSelectedPosition < adapter.getCount() - 1) {
                            AppData.mSelectedPosition++;
                            AppData.isEnterRow = false;
                            adapter.notifyDataSetChanged();
                            // lastItemNum is the child index of the last visible row, because
                            // children are indexed from the first visible row. If that row is cut
                            // off at the bottom, the list scrolls once the selection reaches it.
                            // Otherwise it scrolls when the selection moves past it, using the
                            // measured height of the next row.
                            int lastItemNum = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
                            if ((listView.getHeight() < listView.getChildAt(lastItemNum).getBottom())) {
                                if (AppData.mSelectedPosition >= listView.getLastVisiblePosition())
                                    listView.setSelectionFromTop(AppData.mSelectedPosition, listView.getHeight() - listView.getChildAt(lastItemNum).getHeight());
                            } else if (AppData.mSelectedPosition > listView.getLastVisiblePosition())
                                listView.setSelectionFromTop(AppData.mSelectedPosition, listView.getHeight() - getListViewItemHeight(listView, adapter, listView.getLastVisiblePosition() + 1));
                            return true;
                        } else {
                            mPresenter.focusViewNow.setDisableCustomFocus(false);
                            return false;
                        }
                    }

                    else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Enter sends only the OnClick event with the selected row, not
                        // OnKeyPress. It then resets the selection to row 0 and sets isEnterRow,
                        // which draw_EditText checks. It falls through to return false, so other
                        // handlers still see the key.
                        AppData.UI_ValuesForm.put("Таблица", Integer.toString(adapter.convertSelectedPosition(AppData.mSelectedPosition)+1));
                        SoapObject SO_Event = mPresenter.getEvent("OnClick", "Таблица", "");
                        if (SO_Event != null) {
                            String uid = UUID.randomUUID().toString();
                            if(AppData.logSaveEvents) { // Сохранение в лог информации
                                Logger.saveEvent("Событие. Выбрана строка таблицы", String.valueOf(adapter.convertSelectedPosition(AppData.mSelectedPosition) + 1), "Идентификатор события", uid);
                            }
                            mPresenter.Event_Exection(SO_Event, uid);
                        }
                        AppData.mSelectedPosition = 0;

                        listView.requestFocus(0);
                        AppData.isEnterRow = true;
                        adapter.notifyDataSetChanged();
                    }
                }
                return false;
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter is filtered again on every text change, and row positions afterwards
                // are translated through convertSelectedPosition.
                adapter.getFilter().filter(s.toString());
            }
        });


        // Добавляем список в hLinear, hLinear в linearLayout
        hLinear.addView(listView);
        // The presenter notes the table position, then the table container is registered after
        // the search field.
        mPresenter.focusViewNow.setTablePosition();
        mPresenter.focusViewNow.setFocusableViews(hLinear);
        linearLayout.addView(hLinear);
    }

    /**
     * Builds a fresh row view from the adapter, with no recycled view, and measures it without
     * constraints. The list's divider height is added, so the result is the vertical space one row
     * takes.
     */
    private int getListViewItemHeight(ListView listView, Adapter_Table listViewAdapter, int position){
        View listItem = listViewAdapter.getView(position, null, listView);
        listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return listItem.getMeasuredHeight() + listView.getDividerHeight();
    }

    /**
     * Sums the unconstrained row heights, adds the last row's height once more, and adds dividers
     * for count+1. Example: 3 rows of 50 with divider 2 gives 150+50+8=208. The scroll view is
     * capped to screen height minus the bottom panel and search field. mContext must be an
     * Activity for the cast.
     */
    private void getListViewHeight(ListView listView, Adapter_Table adapter, HorizontalScrollView scroll, EditText etSearch) {
        int maxHeight=0;
        int hViewHeight=0;

        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            hViewHeight +=  listItem.getMeasuredHeight();
            // Holds the last measured row's height, not the largest, by the time the loop ends.
            maxHeight = listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = scroll.getLayoutParams();
        hViewHeight += maxHeight + (listView.getDividerHeight() * (adapter.getCount() + 1));
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);
        etSearch.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int etSearchHeight = etSearch.getMeasuredHeight();

        int maxViewHeight = metrics.heightPixels - mPresenter.getBottomLinearLayout().getHeight() - etSearchHeight;

        if (hViewHeight > maxViewHeight) {
            params.height = maxViewHeight;
            scroll.setLayoutParams(params);
            scroll.requestLayout();
        }
    }

    // Шапка таблицы
    private void draw_TableHeader(SoapObject columns, UI_Manager uiManager, LinearLayout tableLayout, ContentValues columnNames, ContentValues columnWidths){
        String name;
        int count;
        int width;

        // The header row has vertical dividers at both ends and between cells. Each column's Width
        // attribute goes through Integer.parseInt, so it must be integer text. Column keys start
        // at 1.
        LinearLayout tableLinear = new LinearLayout(mContext);
        tableLinear.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
        tableLinear.setDividerDrawable(ContextCompat.getDrawable(mContext, R.drawable.divider_vertical));
        uiManager.setUITableRowAttributes(tableLinear);
        tableLinear.setBackgroundResource(R.drawable.table_header);


        count = columns.getPropertyCount();
        for (int z = 0; z < count; z++) {
            SoapObject columnElement = (SoapObject) columns.getProperty(z);
            width = Integer.parseInt(columnElement.getAttributeAsString("Width"));
            name = columnElement.getAttributeAsString("Name");

            TextView columnHeader = new TextView(mContext);
            uiManager.setUITableRowItemAttributes(columnHeader, width);
            columnHeader.setText(name);
            columnHeader.setBackgroundResource(R.drawable.table_header_item);
            columnHeader.setSingleLine(true);
            columnNames.put(Integer.toString(z+1), name);
            columnWidths.put(Integer.toString(z+1), width);

            tableLinear.addView(columnHeader);
        }

        tableLayout.addView(tableLinear);
    }

    // Строка таблицы
    private void draw_TableItem(SoapObject rowTable, SoapObject columns, ArrayList<ContentValues> arrayList, int columns_count){
        // Reads the first columns_count children of the row by position. Each cell's first
        // attribute is its value, paired with the name of the column at the same index. The row
        // needs at least that many children. If two columns share a name, the later value wins in
        // cv.
        String name = new String();
        String val = new String();
        ContentValues cv = new ContentValues();

        // Обрабатываем каждое свойство RowTable
        for (int k = 0; k < columns_count; k++) {
            SoapObject columnElement = (SoapObject) rowTable.getProperty(k);
            val = columnElement.getAttributeAsString(0);

            SoapObject columnElementCaption = (SoapObject) columns.getProperty(k);
            name = columnElementCaption.getAttributeAsString("Name");

            cv.put(name,val);
        }

        arrayList.add(cv);
    }

    /**
     * Set from each label's BackColor before drawing. The link label's focus listener reads this
     * field when focus changes, not when the label was drawn.
     */
    String BackColor;
    private void draw_TextView(SoapObject item, LinearLayout linearLayout){
        BackColor = item.getAttributeSafelyAsString("BackColor");
        Boolean label_Is_link = false;

        TextView Label = new TextView(mContext);
        UI_Manager uiManager = new UI_Manager(item);
        uiManager.setUITextViewAttributes(Label);


        // An Underline font style makes the label a link: its whole text is underlined and clicks
        // go to Event_Button.
        if (item.getAttributeSafelyAsString("Font.Style").equals("Underline")){
            label_Is_link = true;
        }

        // DisplayEmptyValue defaults to true. Boolean.parseBoolean treats any text other than
        // "true", ignoring case, as false.
        boolean displayEmptyValue = true;
        if (item.hasAttribute("DisplayEmptyValue")){

            String displayEmptyValueStr= item.getAttributeAsString("DisplayEmptyValue");
            displayEmptyValue = Boolean.parseBoolean(displayEmptyValueStr);

        }

        if(label_Is_link){

            String text = item.getAttributeAsString("Value");
            SpannableString ss = new SpannableString(text);
            ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
            Label.setText(ss);
            Label.setOnClickListener(v -> mPresenter.Event_Button(v));
            Label.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        v.setBackgroundColor(Color.parseColor("#FF8C00"));
                    } else {
                        v.setBackgroundColor(UI_Manager.getColor(BackColor));
                    }
                }
            });

        } else {
            // Plain labels take their text through TextParser and get a background only when
            // BackColor is present.
            Label.setText(TextParser.getText(item.getAttributeAsString("Value")));
            if(item.hasAttribute("BackColor")){ // В случае цвета фона
                Label.setBackgroundColor(UI_Manager.getColor(BackColor));
            }
        }

        // Registers the label's id-to-name pair. Labels start non-focusable, and
        // setFocusable(false) also clears focusable-in-touch-mode.
        setElementId(Label, item.getAttributeAsString("Name"));
        Label.setFocusable(false);

        closeKeyboard(linearLayout);

        // A view keeps only one focus listener, so this one replaces the link listener set above.
        // Every label therefore uses these fixed focus colors.
        Label.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {

                    Label.setBackgroundColor(Color.parseColor("#FF8C00"));
                    Label.setTextColor(Color.BLACK);
                } else {

                    Label.setBackgroundColor(Color.parseColor("#F0FFF0"));
                }
            }
        });


        // Shows an image icon only when the named form value is exactly "Да". Icon size is
        // fontSize times screen density, for example 14 * 2.0 = 28 px. The label also becomes
        // clickable to Event_Button.
        if(item.hasAttribute("PictureAttribute")){
            String pictureAttribute = item.getAttributeAsString("PictureAttribute");

            boolean pictureYes = false;
            if ((!pictureAttribute.equals("")) &&
                (AppData.UI_ValuesForm.containsKey(pictureAttribute)) &&
                (AppData.UI_ValuesForm.getAsString(pictureAttribute).equals("Да"))){
                pictureYes = true;
            }

            if(pictureYes == true){
                Drawable drawable = mContext.getDrawable(R.drawable.images_outline_svgrepo_com);
                int resize = (int) (uiManager.fontSize * Resources.getSystem().getDisplayMetrics().density);
                drawable.setBounds(0, 0, resize, resize);
                Label.setCompoundDrawables(null, null, drawable,null);
                Label.setOnClickListener(v -> mPresenter.Event_Button(v));
            }




        }

        // The label is hidden only when its final text is empty and DisplayEmptyValue is false.
        // GONE removes its space from the layout.
        if(!displayEmptyValue){

            if(Label.getText().toString().isEmpty()) {
                Label.setVisibility(View.GONE);
            }

        }

        linearLayout.addView(Label);
    }

    private void closeKeyboard(LinearLayout linearLayout) {
        // Only the layout's direct focused child is checked. If nothing inside it has focus, the
        // keyboard is left as it is.
        View view = linearLayout.getFocusedChild();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE); // hide the soft keyboard
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }

    // Отрисовка цветового индикатора
    private void draw_ColorIndicator(SoapObject item, LinearLayout linearLayout){
        TextView colorIndicator = new TextView(mContext);
        UI_Manager uiManager = new UI_Manager(item);
        uiManager.setUIColorIndicatorAttributes(colorIndicator);
        // The indicator's color comes from its Value attribute, not BackColor, and it shows no
        // text.
        colorIndicator.setBackgroundColor(UI_Manager.getColor(item.getAttributeAsString("Value")));
        linearLayout.addView(colorIndicator);
    }

    private void draw_Picture(SoapObject item, LinearLayout linearLayout){
    }

    // Отрисовка поля ввода
    private void draw_EditText(SoapObject item, LinearLayout linearLayout){
        // camera_layout supplies the field and a camera button. attachToRoot is false, so the
        // frame is added to the parent manually at the end.
        FrameLayout layout = (FrameLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.camera_layout, linearLayout, false);
        final EditText editText = layout.findViewById(R.id.uiEditText);
        UI_Manager uiManager = new UI_Manager(item);
        String name = item.getAttributeAsString("Name");
        if(AppData.logSaveForms) { // Сохранение в лог информации
            Logger.saveEvent("Форма. Отрисовка поля ввода", name, "Идентификатор формы", formLogId);
        }
        setElementId(editText, name);
        // The initial text comes from the form values through TextParser. The value is logged when
        // form logging is on.
        if(AppData.UI_ValuesForm.containsKey(name)) {
            editText.setText(TextParser.getText(AppData.UI_ValuesForm.getAsString(name)));
            if(AppData.logSaveForms) { // Сохранение в лог информации
                Logger.saveEvent("Форма. Установка значения в поле ввода", TextParser.getText(AppData.UI_ValuesForm.getAsString(name)), "Идентификатор формы", formLogId);
            }
        }
        uiManager.setUIEditTextAttributes(editText);
        // A Focus attribute of "true" gives this field focus, makes it the target cleared on
        // error, and sets the flag that makes later buttons non-focusable.
        boolean focus = Boolean.parseBoolean(item.getAttributeAsString("Focus"));
        if (focus) {
            editText.requestFocus();
            AppData.UI_Focus = editText;
            AppData.UI_Focus_Installed = true;
            if(AppData.logSaveForms) { // Сохранение в лог информации
                Logger.saveEvent("Форма. Установка фокуса на элемент", "Идентификатор формы", formLogId);
            }
        }
        // Key events go to Event_Edit with true; date fields pass false.
        editText.setOnKeyListener((v, keyCode, event) -> mPresenter.Event_Edit(v, keyCode, event, true));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int before, int count) {

            }
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable text) {
                // The field name is found through the element id in UI_Elements, the map
                // setElementId fills, and each change is logged with the current text.
                int elementId = editText.getId();
                String name = AppData.UI_Elements.getAsString(Integer.toString(elementId));
                String value = editText.getText().toString();
                if(AppData.logSaveEvents) { // Сохранение в лог информации
                    Logger.saveEvent("Событие. Введено значение переменной '" + name + "'", value);
                }
            }
        });
        // Кнопка сканирования камерой
        Button btnCamera = layout.findViewById(R.id.btnCamera);
        // The camera button is hidden unless camera scanning is enabled.
        if(!AppData.barcodeUseCamera) {
            btnCamera.setVisibility(View.GONE);
        }
        if(AppData.logSaveForms) { // Сохранение в лог информации
            Logger.saveEvent("Форма. Элемент добавлен на форму", "Идентификатор формы", formLogId);
        }

        // Runs after the initial value is set, so with clearInput on, the field always starts
        // empty.
        if(AppData.clearInput)
            editText.setText("");
        // The table selection resets to row 0 unless the previous table action was an Enter on a
        // row.
        if(!AppData.isEnterRow)
            AppData.mSelectedPosition = 0;
        linearLayout.addView(layout);
    }

    private void draw_DateTime(SoapObject item, LinearLayout linearLayout){
        // The same field pattern as the text field, but with calendar_layout. The calendar
        // button's tag holds the field so its handler can reach it.
        FrameLayout layout = (FrameLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.calendar_layout, linearLayout, false);
        final EditText editText = layout.findViewById(R.id.uiEditText);
        UI_Manager uiManager = new UI_Manager(item);
        String name = item.getAttributeAsString("Name");
        setElementId(editText, name);
        if(AppData.UI_ValuesForm.containsKey(name))
            editText.setText(AppData.UI_ValuesForm.getAsString(name));
        uiManager.setUIEditTextAttributes(editText);
        // Кнопка календаря хранит ссылку на поле ввода
        Button btnCalendar = layout.findViewById(R.id.btnCalendar);
        btnCalendar.setTag(editText);
        editText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        // Unlike the text field, this does not set UI_Focus_Installed, so buttons after a focused
        // date field stay focusable.
        boolean focus = Boolean.parseBoolean(item.getAttributeAsString("Focus"));
        if (focus) {
            editText.requestFocus();
            AppData.UI_Focus = editText;
        }
        // Стандарт для отображения даты
        editText.setHint("дд.мм.гггг");
        editText.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // With all 10 characters of dd.MM.yyyy present, every key is forwarded. With 8
                // characters and Enter pressed down, "20" is inserted at index 6, so DD.MM.YY
                // becomes DD.MM.20YY. The cursor moves to the end and the event is forwarded.
                if (editText.getText().length() == 10) {
                    mPresenter.Event_Edit(v, keyCode, event, false);
                } else if(editText.getText().length() == 8 && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Двузначный год дополняется до четырёхзначного
                    Editable text = editText.getEditableText();
                    text.insert(6, "20");
                    editText.setSelection(editText.length());
                    mPresenter.Event_Edit(v, keyCode, event, false);
                }
                return false;
            }
        });
        // Each underscore is a digit slot and the dots are fixed. The terminated mask stops input
        // once the 10 characters are filled.
        Slot[] slots = new UnderscoreDigitSlotsParser().parseSlots("__.__.____");
        MaskFormatWatcher formatWatcher = new MaskFormatWatcher(MaskImpl.createTerminated(slots));
        formatWatcher.installOn(editText);
        linearLayout.addView(layout);
        // No element has been registered since this field's setElementId call, so the counter
        // still equals this field's own id.
        editText.setNextFocusDownId(AppData.UI_ElementId);
    }

    private void draw_Button(SoapObject item, LinearLayout linearLayout){
        // wmsButton is built from the SOAP item. Clicks go to Event_Button. Every key is logged
        // with a new uid and passed to Event_Form, whose return value decides whether the key is
        // consumed.
        final Button button = new wmsButton(mContext, item);
        button.setOnClickListener(v -> mPresenter.Event_Button(v));
        button.setOnKeyListener((view, keyCode, event) -> {
        String uid= UUID.randomUUID().toString();
        if(AppData.logSaveEvents) { // Сохранение в лог информации
            Logger.saveEvent("Событие. Нажата клавиша " + keyCode, "Идентификатор события", uid);
        }
        return mPresenter.Event_Form(keyCode, uid);
        });
        linearLayout.addView(button);
        // Установка фокуса на элемент
        boolean focus = Boolean.parseBoolean(item.getAttributeSafelyAsString("Focus"));
        // A Focus attribute of "true" requests focus both normally and from touch mode.
        if (focus)
            button.requestFocus();
        if (focus)
            button.requestFocusFromTouch();
        // Кнопка фокусируема, только если фокус не установлен на поле ввода
        button.setFocusable(!AppData.UI_Focus_Installed);
        // Only focusable buttons are added to the presenter's focus list.
        if(button.isFocusable()) {
            mPresenter.focusViewNow.setFocusableViews(button);
        }
    }

    /**
     * Each child must be a SoapPrimitive and becomes one RadioButton with id 31252434 plus its
     * index. DefaultItem is a 0-based index, and missing or empty means the first item. For
     * example "2" checks the third button, id 31252436. Non-numeric text makes parseInt throw.
     */
    private void draw_ComboBox(SoapObject SO1, LinearLayout linearLayout) {
        RadioGroup rdGroup = new RadioGroup(mContext);
        UI_Manager uiManager = new UI_Manager(SO1);
        int qtyItems = SO1.getPropertyCount();
        int defaultIndex;
        String defItem = (String) SO1.getAttributeSafely("DefaultItem");
        if(defItem == null || defItem.isEmpty())
            defaultIndex = 0;
        else
            defaultIndex = Integer.parseInt(defItem);
        for (int j = 0; j < qtyItems; j++) {
            SoapPrimitive sp = (SoapPrimitive) SO1.getProperty(j);
            RadioButton rb=new RadioButton(mContext);
            uiManager.setUITextViewAttributes(rb);
            rb.setText((String)sp.getValue());
            rb.setId(31252434 + j);
            rdGroup.addView(rb);
        }
        rdGroup.check(31252434 + defaultIndex);
        linearLayout.addView(rdGroup);
    }

    private void draw_BottomLayout(){
    }

    /**
     * The container's tag and registered name are both the Name attribute. A caption text view is
     * added only when Value is non-empty.
     */
    private void draw_PictureCollection(SoapObject SO, LinearLayout linearLayout){
        LinearLayout collectionLayout = new LinearLayout(mContext);
        collectionLayout.setOrientation(LinearLayout.VERTICAL);
        collectionLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        collectionLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.layout_box));

        // Название коллекции
        String name = SO.getAttributeAsString("Name");
        collectionLayout.setTag(name);
        setElementId(collectionLayout, name);
        String value = SO.getAttributeAsString("Value");
        if(!value.isEmpty()) {
            TextView nameTextView = new TextView(mContext);
            UI_Manager uiManager = new UI_Manager(SO);
            uiManager.setUITextViewAttributes(nameTextView);
            nameTextView.setText(TextParser.getText(value));
            collectionLayout.addView(nameTextView);
        }

        linearLayout.addView(collectionLayout);
    }

    // Установка id для элемента формы
    private void setElementId(View element, String name) {
        // Incrementing before assigning keeps ids unique within a form and makes them start at 901
        // after draw_Form resets the counter. The id is stored as a string key so listeners can
        // look up the element's name.
        AppData.UI_ElementId++;
        element.setId(AppData.UI_ElementId);
        AppData.UI_Elements.put(Integer.toString(AppData.UI_ElementId), name);
    }
}
