/*
 * Activity that only inflates the activity_aw layout when created and adds no behaviour of its
 * own.
 */
package sellalix.ru.wms4client;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AWActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aw);
    }


}
