package mx.tellatec.transactions;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mx.tellatec.R;

/**
 * The transactions screen: a tab of sales (FragmentTransactionList, the report entries of type
 * TYPE), a tab of cancellations (FragmentTransactionList2) and a tab of refunds
 * (FragmentTransactionList3), paged by PagerAdapter.
 */
public class TabFragment extends Fragment {

    /** The transaction type that the first tab lists: sales. */
    public static String TYPE = "V";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_sales)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_cancellations)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_refunds)));

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(new PagerAdapter(getChildFragmentManager(), tabLayout.getTabCount()));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        return view;
    }
}
