/*
 * Builds the about screen: it binds the current profile, fills in the device ID and a build
 * string, and probes the portal address made from the profile's server and base. The portal link
 * appears only when the probe reports true, and tapping it opens a dialog fragment that gets the
 * same address. Three taps on the image within one second of the first tap play three logo
 * animations; clickCount, firstClickTime and toast carry that state between taps. The fragment
 * must be hosted by SettingsContainerActivity, whose presenter it uses.
 */
package sellalix.ru.wms4client.Settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import sellalix.ru.wms4client.AppData;
import sellalix.ru.wms4client.R;
import sellalix.ru.wms4client.databinding.FragmentAboutBinding;

public class AboutFragment extends Fragment implements SettingsContract.View {

    private boolean openBrowser = false;

    private SettingsContract.Presenter presenter;
    private FragmentAboutBinding binding;

    //для пасхалки
    private int clickCount = 0;
    /**
     * Start time of the current tap series; together with clickCount (0 to 3) it is the only state
     * of the easter egg, and both return to 0 once the animation fires.
     */
    private long firstClickTime = 0;

    /**
     * The last toast shown, kept so that the next one can cancel it instead of waiting behind it.
     */
    Toast toast;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_about, container, false);
        View view = binding.getRoot();

        binding.setSettings(AppData.profile);
        // The cast ties this fragment to SettingsContainerActivity, where the shared presenter
        // lives; the presenter is then told about this view.
        presenter = ((SettingsContainerActivity) getActivity()).presenter;
        presenter.attachFragment(this);

        binding.settingsEditTextID.setText(AppData.deviceID);
        // The build field ends up showing "5.0." followed by 227, i.e. "5.0.227".
        String version = Integer.toString(227);
        version = "5.0." + version;
        binding.settingsEditTextBuild.setText(version);

        final CheckPortalConnection checkPortalConnection = new CheckPortalConnection(buildUrl());
        LiveData<Boolean> result = checkPortalConnection.getConnection();

        // The observer is bound to the view's lifecycle, so it is dropped with the view. A false
        // result leaves the link block as the layout defines it, and the click listener is
        // attached only after a true result.
        result.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean show) {
                if (show) {
                    binding.linearLayoutPortalLink.setVisibility(View.VISIBLE);
                    binding.textViewPortalLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openBrowser();
                        }
                    });
                }
            }
        });
        checkPortalConnection.checkConnection();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The one-second window counts from the first tap, not between taps. Taps at 0, 400 and
        // 900 ms give counts 1, 2 and 3, so the animation fires. A second tap at 1200 ms instead
        // restarts the series with count 1 and a new start time.
        binding.imageView.setOnClickListener(v -> {
            //обрабатываем нажатие оп картинке
            if (clickCount == 0) {
                //это первое нажатие, начать отсчет времени
                firstClickTime = System.currentTimeMillis();
                //увеличим счетчик нажатий
                clickCount++;
            } else if (clickCount < 3) {
                //это не первое нажатие, проверяем подходит ли оно под условие
                long clickTime = System.currentTimeMillis();
                if (clickTime < firstClickTime + 1000) {
                    //интервал между нажатиями менеее секунды, увеличим счетчик нажатий
                    clickCount++;
                } else {
                    //интервал между нажатиями более секунды, начинаем отсчет времени заново
                    clickCount = 1;
                    firstClickTime = clickTime;
                }
                if (clickCount == 2) {
                    //клики произошли именно 2 раза, заполнено первое условие пасхалки
                    //обязательно отменяем предыдущее уведомление, чтобы не копился стек
                    if (toast != null) { toast.cancel(); }
                    toast = Toast.makeText(getContext(), R.string.about_fragment_ust_a_little_more, Toast.LENGTH_SHORT);
                    toast.show();
                }
                if (clickCount == 3) {
                    //всё выполнено, запускается анимация и показывается уведомление
                    //click count ставим в ноль, чтобы ивент можно было вызвать еще раз
                    startAnimationFromXML();
                    //обязательно отменяем предыдущее уведомление, чтобы не копился стек
                    if (toast != null) { toast.cancel(); }
                    toast = Toast.makeText(getContext(), R.string.about_fragment_well_done, Toast.LENGTH_SHORT);
                    toast.show();
                    clickCount = 0;
                    firstClickTime = 0;
                }
            }
        });
    }

    /**
     * Loads three animation resources and starts them together on three image views; only the one
     * on ivAutomation waits 2500 ms before it runs.
     */
    private void startAnimationFromXML() {
        //анимации три, поэтому все три присваиваем три переменным
        Animation a1 = AnimationUtils.loadAnimation(getContext(), R.anim.animation1);
        Animation a2 = AnimationUtils.loadAnimation(getContext(), R.anim.animation2);
        Animation a3 = AnimationUtils.loadAnimation(getContext(), R.anim.animation3);
        //автоматизация должна начаться позже, это достигается задержкой старта анимации
        a2.setStartOffset(2500);
        //анимируем картинки на вьюсах
        binding.ivLogo.startAnimation(a3);
        binding.ivSitec.startAnimation(a1);
        binding.ivAutomation.startAnimation(a2);
    }

    /**
     * The about screen has no scan field, so scan messages from the presenter are ignored here.
     */
    @Override
    public void setScanMessage(String text) { }


    /**
     * buildUrl runs again at tap time, so the dialog gets the address from the profile as it is
     * then; the address travels in the arguments under the key "URL".
     */
    private void openBrowser() {
        String url = buildUrl();

        PortalWebViewFragment portalWebViewFragment = new PortalWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        portalWebViewFragment.setArguments(bundle);
        portalWebViewFragment.show(getActivity().getSupportFragmentManager(), portalWebViewFragment.getTag());
    }

    private String buildUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append("https://");
        builder.append(AppData.profile.server);
        builder.append("/");
        builder.append(AppData.profile.base);
        builder.append("/hs/portal/");

        return builder.toString();
    }
}
