package sellalix.ru.wms4client.Settings;

import static org.robolectric.Shadows.shadowOf;
import static sellalix.ru.wms4client.TestSupport.idle;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.R;
import sellalix.ru.wms4client.Start.ActivityStart;
import sellalix.ru.wms4client.TestSupport;

/**
 * What the settings tests share: the settings screen reached as a new user reaches it (the setup
 * screen's "settings" button), its tabs, and the views of the shown tab.
 */
abstract class SettingsScreen {

    /** SHA-256 of "1234" as lower-case hex, the form in which the settings password is kept. */
    protected static final String HASH_OF_1234 = "03ac674216f3e15c761ee1a5e255f067953623c8b388b4459e13f978d7c846f4";

    protected ActivityController<SettingsContainerActivity> screen;
    protected SettingsContainerActivity activity;

    @Before
    public void freshVisit() {
        // Static state outlives a Robolectric test; a new process starts with no verified profile.
        AppData.verifiedProfile = "";
        TestSupport.freshSession();
    }

    @After
    public void closeScreen() {
        TestSupport.close(screen);
    }

    /** Grants the permissions as the user would, opens the setup screen and presses its settings button. */
    protected SettingsContainerActivity openSettings() {
        Application app = TestSupport.app();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            shadowOf(app).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        start.findViewById(R.id.btnOpenSettings).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        screen = Robolectric.buildActivity(SettingsContainerActivity.class, next).setup();
        activity = screen.get();
        idle();
        return activity;
    }

    /** Taps the bottom navigation item. */
    protected void tapTab(int itemId) {
        activity.findViewById(itemId).performClick();
        idle();
    }

    /** The fragment shown in the tab area. */
    protected Fragment shownTab() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /** A page of the shown tab's pager (the Connection/Licence tab). */
    protected <T extends Fragment> T page(Class<T> type) {
        for (Fragment page : shownTab().getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) return type.cast(page);
        }
        throw new AssertionError("no " + type.getSimpleName() + " page");
    }

    /** A view of the fragment found by its id. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Fragment fragment, int id) {
        View found = fragment.requireView().findViewById(id);
        if (found == null) throw new AssertionError("no view " + id + " in " + fragment);
        return (T) found;
    }

    /** The tab's data binding (its bound views lose their tags when bound), as the fragment keeps it. */
    @SuppressWarnings("unchecked")
    protected static <T extends ViewDataBinding> T binding(Fragment fragment) {
        try {
            Field field = fragment.getClass().getDeclaredField("binding");
            field.setAccessible(true);
            return (T) field.get(fragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Types the text into the field, replacing what it held, as the keyboard does. */
    protected static void type(EditText field, String text) {
        field.setText(text);
        idle();
    }

    /** Lets the given time pass on the main looper (delayed rounds, debounced fields). */
    protected static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
