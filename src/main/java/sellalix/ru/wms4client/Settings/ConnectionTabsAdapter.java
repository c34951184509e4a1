/*
 * Supplies the two settings pages and their tab titles to a ViewPager.
 */
package sellalix.ru.wms4client.Settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ConnectionTabsAdapter extends FragmentStatePagerAdapter {
    /**
     * Must not exceed the number of titles given to setTitleList, or getPageTitle throws
     * IndexOutOfBoundsException.
     */
    private int TABS_COUNT = 2;
    private ArrayList<String> mFragmentTitleList = new ArrayList<>();

    ConnectionTabsAdapter(FragmentManager fragmentManager) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, so
        // ConnectionFragment's polling stops while the licensing tab is selected.
        super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setTitleList(ArrayList<String> list) {
        mFragmentTitleList.clear();
        mFragmentTitleList.addAll(list);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }
    @NonNull
    @Override
    public Fragment getItem(int i) {
        // Returns a new fragment on each call; any position other than 1 yields
        // ConnectionFragment.
        switch (i) {
            case 0:
                return new ConnectionFragment();

            case 1:
                return new LicenseFragment();

            default:
                return new ConnectionFragment();
        }
    }

    @Override
    public int getCount() {
        return TABS_COUNT;
    }
}
