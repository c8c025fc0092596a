package mx.tellatec.transactions;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

/**
 * Class that is responsible for the control of the pages that are part of the tab pager.
 */

public class PagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = PagerAdapter.class.getSimpleName();
    int mNumOfTabs;
    /**
     * Static counter of getItem calls across all adapters; it is only logged.
     */
    public static int count = 0;

    /**
     * @constructor
     * @param fm This is the object that is responsible for controlling the state of the fragments for the activity.
     * @param NumOfTabs The number of tabs to fill with content in the tab pager.
     */
    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    /**
     * Method that return the corresponding fragment depending on the position.
     * @param position Position of the tab.
     * @return Return tab page.
     */
    @Override
    public Fragment getItem(int position) {
        Log.d(TAG,"== onTabReselected() ==");
        Log.d(TAG,"position  ==>"+position);

        count++;
        Log.d(TAG,"count  ==>"+count);
            // Any position above 2 returns null, so mNumOfTabs must not exceed 3.
            switch(position){
                case 0:
                    return FragmentTransactionList.newInstance(0, "page1");
                case 1:
                    return FragmentTransactionList2.newInstance(1, "page2");
                case 2:
                    return FragmentTransactionList3.newInstance(2, "page3");
                default:
                    return null;
            }
    }

    @Override
    public int getItemPosition(Object object) {
        // FragmentTransactionList pages keep their position. Any other page reports POSITION_NONE,
        // so notifyDataSetChanged destroys it and getItem builds a fresh one.
        if (object instanceof FragmentTransactionList) {
            return POSITION_UNCHANGED;
        }
        return POSITION_NONE;
    }

    /**
     * Method that returns the number of tabs.
     * @return Number of tabs.
     */
    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
