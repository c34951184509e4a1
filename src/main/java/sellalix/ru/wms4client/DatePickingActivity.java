/*
 * The calendar that the date fields of a form open (MainActivity.btnCalendarOnClick, request
 * 106). AppData.datePick is cleared on creation; the select button stores the day chosen in the
 * calendar (at midnight) and returns RESULT_OK, while the cancel button and Back return
 * RESULT_CANCELED with datePick left null, which MainPresenter takes as "no date".
 */
package sellalix.ru.wms4client;

import android.os.Bundle;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

public class DatePickingActivity extends AppCompatActivity {

    private DatePicker datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_picking);

        AppData.datePick = null;

        datePicker = findViewById(R.id.datePicker);
        Button buttonSelect = findViewById(R.id.buttonDatePickingSelect);
        Button buttonCancel = findViewById(R.id.buttonDatePickingCancel);

        buttonSelect.setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            AppData.datePick = calendar.getTime();
            setResult(RESULT_OK);
            finish();
        });

        buttonCancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
