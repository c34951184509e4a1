/*
 * Empty activity class with no members or behavior of its own.
 */
package sellalix.ru.wms4client.Settings;

import androidx.appcompat.app.AppCompatActivity;

public class ActivitySettings extends AppCompatActivity {
}
