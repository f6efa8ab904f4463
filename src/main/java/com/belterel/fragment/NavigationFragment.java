/*
 * Builds a navigation list whose entries are filled in by the hosting activity through
 * NavigationItemSelected. Taps on list items and on the back button are forwarded to the
 * activity's onNavigationItemSelected as ids. If the activity does not implement the interface,
 * the menu stays empty and taps are ignored.
 */
package com.belterel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belterel.GoogleAnalyticsHelper;
import com.belterel.R;
import com.belterel.TaxiProApp;
import com.belterel.view.NavigationMenu;
import com.belterel.view.NavigationMenuAdapter;

public class NavigationFragment extends Fragment implements ListView.OnItemClickListener, View.OnClickListener {

    private View rootView;
    private NavigationMenu menu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation, container, false);
        rootView.findViewById(R.id.mnuBack).setOnClickListener(this);
        ((TextView)rootView.findViewById(R.id.lblVersion)).setText(TaxiProApp.getFullAppVersionName());
        // rootView must be assigned before this call, because invalidateMenu looks up the list
        // inside it.
        invalidateMenu();
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
        MenuItem item = (MenuItem)listView.getAdapter().getItem(position);
        if (getActivity() instanceof NavigationItemSelected) {
            ((NavigationItemSelected)getActivity()).onNavigationItemSelected(item.getItemId());
        }
    }

    public void invalidateMenu() {
        ListView lstNavigation = (ListView)rootView.findViewById(R.id.lstNavigation);

        // The menu and its adapter are created on the first call only; later calls reuse them.
        if (menu == null) {
            menu = new NavigationMenu(getActivity());
            NavigationMenuAdapter adapter = new NavigationMenuAdapter(getActivity(), menu);
            lstNavigation.setAdapter(adapter);
            lstNavigation.setOnItemClickListener(this);
        }

        // Clearing before the activity refills the menu stops repeated calls from piling up
        // duplicate entries.
        menu.clear();

        if(getActivity() instanceof NavigationItemSelected) {
            ((NavigationItemSelected)getActivity()).onCreateNavigationMenu(menu);
        }

        ((NavigationMenuAdapter)lstNavigation.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The back button passes its own view id, so the activity handles it like a menu item id.
        if (getActivity() instanceof NavigationItemSelected) {
            ((NavigationItemSelected)getActivity()).onNavigationItemSelected(v.getId());
        }
    }

    public void showBackButton() {
        rootView.findViewById(R.id.mnuBack).setVisibility(View.VISIBLE);
    }

    public void hideBackButton() {
        // INVISIBLE keeps the button's space in the layout, so the rest of the header does not
        // shift.
        rootView.findViewById(R.id.mnuBack).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsHelper.INSTANCE.sendScreenName(NavigationFragment.class.getSimpleName(), GoogleAnalyticsHelper.TrackerName.APP_TRACKER);
    }

    public interface NavigationItemSelected {

        void onCreateNavigationMenu(Menu theMenu);

        void onNavigationItemSelected(int menuId);
    }
}
