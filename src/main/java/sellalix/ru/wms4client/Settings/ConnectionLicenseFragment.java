/*
 * Hosts the connection and licensing settings as two swipeable tabs.
 */
package sellalix.ru.wms4client.Settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import sellalix.ru.wms4client.R;

/**
 * Фрагмент контейнер, содержит фрагменты ConnectionFragment и LicenseFragment
 */
public class ConnectionLicenseFragment extends Fragment {
    ConnectionTabsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connection_license, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child fragment manager is used because the pages are nested inside this fragment,
        // which ties them to its lifecycle.
        adapter = new ConnectionTabsAdapter(getChildFragmentManager());
        ArrayList<String> titles = new ArrayList<>();
        // Title order must match ConnectionTabsAdapter.getItem: position 0 is the connection page
        // and position 1 is the licensing page.
        titles.add(getString(R.string.activity_settings_tab_connection));
        titles.add(getString(R.string.activity_settings_tab_licensing));
        adapter.setTitleList(titles);
        ViewPager viewPager = view.findViewById(R.id.view_pager_fragments);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        viewPager.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the adapter's getPageTitle, so the titles must
        // be set before this call.
        tabLayout.setupWithViewPager(viewPager);
    }
}
