package app.lock.app.vault;

import android.support.v4.app.k;
import android.support.v4.app.p;
import android.support.v4.app.s;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages and titles are kept in two parallel lists. addFragment appends to both, so one index
 * selects a page and its tab title, and the add order is the tab order.
 */
public class VaultPagerAdapter extends s
 {
    private final List<k> fragments = new ArrayList();
    private final List<String> titles = new ArrayList();

    public VaultPagerAdapter(p fm) {
        super(fm);
    }

    // Fragment shown on the given page
    @Override
    public k a(int position) {
        return (k) this.fragments.get(position);
    }

    public void addFragment(k fragment, String title) {
        this.fragments.add(fragment);
        this.titles.add(title);
    }

    // Number of pages
    @Override
    public int b() {
        return this.fragments.size();
    }

    // Tab title of the given page
    @Override
    public CharSequence c(int position) {
        return (CharSequence) this.titles.get(position);
    }
}
