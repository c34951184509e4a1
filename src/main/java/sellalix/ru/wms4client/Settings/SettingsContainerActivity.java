/*
 * Hosts the settings screens. A bottom navigation bar swaps fragments into nav_host_fragment, and
 * every tab except the general one asks for the profile password unless the current profile name
 * already equals AppData.verifiedProfile. On creation it reloads the profile, license and profile
 * list from the database into AppData, and on every stop it rebuilds the profile URL and writes
 * preferences back to the database. A SettingsPresenter handles scanning: key events go through it
 * first, and on destroy it detaches its fragment and stops its scanner. Back only leaves when the
 * connection fields pass validation; it then clears the verification and starts MainActivity.
 */
package sellalix.ru.wms4client.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import sellalix.ru.wms4client.Advanced;
import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.R;
import sellalix.ru.wms4client.Work.MainActivity;

public class SettingsContainerActivity extends AppCompatActivity implements SettingsContract.View {
    SettingsContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter keeps this activity as both its Context and its View, and its constructor
        // replaces the static scan handler.
        presenter = new SettingsPresenter(this);
        setContentView(R.layout.activity_settings_container);

        final BottomNavigationView bottomNavigationView = findViewById(R.id.settings_bottom_navigation_view);
        bottomNavigationView.setOnItemSelectedListener(item -> {
            Fragment selectedFragment = null;
            switch (item.getItemId()) {
                case R.id.connectionLicenseFragment:
                    selectedFragment = new ConnectionLicenseFragment();
                    break;
                case R.id.generalFragment:
                    selectedFragment = new GeneralFragment();
                    break;
                case R.id.barcodeFragment:
                    selectedFragment = new BarcodeFragment();
                    break;
                case R.id.additionFragment:
                    selectedFragment = new AdditionFragment();
                    break;
                case R.id.aboutFragment:
                    selectedFragment = new AboutFragment();
                    break;
            }
            // This check runs before the password check, so opening this tab never prompts, and
            // neither does the cancel path below that switches back to it.
            if(selectedFragment instanceof GeneralFragment){ //Вкладка «Общее» открывается без ввода пароля
                getSupportFragmentManager().beginTransaction().replace(
                        R.id.nav_host_fragment,
                        selectedFragment
                ).commit();
                return true;
            }

            if(selectedFragment != null) {
                // When the current profile name matches AppData.verifiedProfile the tab opens
                // directly; otherwise the dialog decides whether the replacement happens.
                if (!AppData.profile_name.equals(AppData.verifiedProfile)) {
                    // The anonymous dialog callback cannot capture selectedFragment because it is
                    // reassigned, so an effectively final copy is made here.
                    Fragment finalSelectedFragment = selectedFragment;
                    Advanced.showPasswordConfirmDialog(this, AppData.profile_name, new Advanced.PasswordDialogAction() {
                        @Override
                        public void onPositive() {
                            getSupportFragmentManager().beginTransaction().replace(
                                            R.id.nav_host_fragment,
                                            finalSelectedFragment)
                                    .commit();
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling selects the general tab again, which re-enters this
                            // listener and loads GeneralFragment without a prompt.
                            bottomNavigationView.setSelectedItemId(R.id.generalFragment);
                                }
                            }
                    );
                } else {
                    getSupportFragmentManager().beginTransaction().replace(
                                    R.id.nav_host_fragment,
                                    selectedFragment)
                    .commit();
                }
            }
            // Returning true marks the item as selected even while the password dialog is still
            // open, and also when no fragment matched.
            return true;
        });

        // This runs on every creation, including recreation, so AppData holds fresh database
        // values before any fragment reads them.
        AppData.isCentralParamsChangedManually = false;
        AppData.profile = AppData.dbHelper.getProfile(AppData.profile_name);
        AppData.profileLicense = AppData.dbHelper.getProfileLicense(AppData.profile_name);
        AppData.profile_list = AppData.dbHelper.getProfileList();

        // After recreation the fragment manager restores the previous fragment itself, and
        // replacing it here would discard it.
        if (savedInstanceState != null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(
                R.id.nav_host_fragment,
                new GeneralFragment()
        ).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Because this runs on every stop, edits made in any tab reach the database even when the
        // user leaves without pressing Back.
        AppData.profile.buildUrl();
        AppData.dbHelper.updateFromSPtoDB();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachFragment();
        presenter.stopScanner();
    }

    @Override
    public void onBackPressed() {
        // The flag is set before validation, so it stays true even when the toasts below keep the
        // user on this screen.
        AppData.isStart = true;
        // If the server or base still equals the literal compared here, an error toast is shown
        // and Back does nothing.
        if(AppData.profile.getServer().equals("192.168.1.0") || AppData.profile.getBase().equals("Base")) Toast.makeText(this, R.string.error_startValue, Toast.LENGTH_LONG).show();
        else {
            if (isFieldsEmpty()) Toast.makeText(this, R.string.error_emptyStartValue, Toast.LENGTH_LONG).show();
            else {
                openMainActivity();
            }
        }
    }

    private void openMainActivity() {
        // The default Back behaviour finishes this activity first, and then MainActivity is
        // launched.
        super.onBackPressed();
        AppData.isFromSettings = true;
        AppData.verifiedProfile = ""; //Обнуление переменной чтобы при повторном зходе в настройки требовалось заново вводить пароль
        startActivity(new Intent(this, MainActivity.class));
    }

    private boolean isFieldsEmpty()
    {
        // The port may be empty only when HTTPS is on. For example, an empty port with getHttps()
        // false counts as empty, while the same port with true does not.
        return AppData.profile.getServer().equals("") || AppData.profile.getBase().equals("") || AppData.profile.getUser().equals("") || AppData.profile.getPass().equals("") || (AppData.profile.getPort().equals("") && !AppData.profile.getHttps());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A key event the presenter consumes stops here; every other event goes to the default
        // dispatch.
        if(!presenter.dispatchKeyEvent(event)) return super.dispatchKeyEvent(event);
        else return true;
    }

    /**
     * The presenter delivers scans only to the attached fragment, so the activity leaves this
     * empty.
     */
    @Override
    public void setScanMessage(String message) {

    }
}
