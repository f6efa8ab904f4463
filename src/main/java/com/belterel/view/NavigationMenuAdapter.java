/*
 * Shows the items of an Android Menu as list rows, one row per menu item in menu order. A row is
 * the item's own action view when it has one, and an inflated navigation row otherwise. getView
 * then copies the item's icon and title into whatever icon, title or text views the row offers.
 * Row ids are menu item ids, and a row is enabled exactly when its menu item is.
 */
package com.belterel.view;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belterel.R;

public class NavigationMenuAdapter extends BaseAdapter implements ListAdapter  {
  
  private Menu _menu;
  private int _viewId;
  private Context _context;

  public NavigationMenuAdapter(Context context, Menu menu) {
    _menu = menu;
    _context = context;
    _viewId = R.layout.list_item_navigation;
  }
  
  @Override
  public int getCount() {
    return _menu.size();
  }

  @Override
  public Object getItem(int position) {
    return _menu.getItem(position);
  }

  @Override
  public long getItemId(int position) {
    return _menu.getItem(position).getItemId();
  }

  /**
   * convertView is not used: each call either inflates a fresh row or returns the item's action
   * view.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view;
    
    MenuItem item = _menu.getItem(position);
    
    if (MenuItemCompat.getActionView(item) != null) {
      
      view = MenuItemCompat.getActionView(item);
      
      // ListView needs AbsListView.LayoutParams on its rows, so other params on an action view are
      // wrapped, keeping their width and height.
      if (!(view.getLayoutParams() instanceof AbsListView.LayoutParams)) {      
        view.setLayoutParams(new AbsListView.LayoutParams(view.getLayoutParams()));
      }
    } else {
      view = View.inflate(_context, _viewId, null);
    }
    
    View iconView = view.findViewById(android.R.id.icon);
     
    if (iconView != null && iconView instanceof ImageView) {
      if (item.getIcon() != null)
        ((ImageView)iconView).setImageDrawable(item.getIcon());
      else
        iconView.setVisibility(View.GONE);
    }      
    
    View titleView = view.findViewById(android.R.id.title);
    
    if (titleView != null && titleView instanceof TextView) {
      
      TextView txt = (TextView)titleView;
      
      // A null or empty title leaves the layout's own text in place.
      if (item.getTitle() != null && !item.getTitle().toString().equalsIgnoreCase(""))
        txt.setText(item.getTitle());
      
      // With no separate icon view, the icon is drawn to the left of the title as a compound
      // drawable, spaced by menu_icon_padding.
      if (iconView == null)
      {
        if (item.getIcon() != null)   {        
          txt.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
          int padding = _context.getResources().getDimensionPixelSize(R.dimen.menu_icon_padding);

          txt.setCompoundDrawablePadding(padding);
        }
      }
    }
    
    // Covers rows that are themselves a TextView, such as a plain text action view. These get the
    // same left icon and always receive the title, even when it is empty.
    if (view instanceof TextView) {
      
      TextView txt = (TextView)view;
      
      if (item.getIcon() != null)   {        
        txt.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        
        int padding = _context.getResources().getDimensionPixelSize(R.dimen.menu_icon_padding);
        txt.setCompoundDrawablePadding(padding);
      }
      
      txt.setText(item.getTitle());
    }
    
    if (view instanceof Button) {
      
      Button btn = (Button)view;
      
      if (item.getIcon() != null)   {        
        btn.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        
        int padding = _context.getResources().getDimensionPixelSize(R.dimen.menu_icon_padding);
        btn.setCompoundDrawablePadding(padding);
      }
      
      btn.setText(item.getTitle());
    }
    
    return view;
  }
  
  /**
   * Returning false makes ListView check isEnabled per position, which follows each menu item's
   * enabled flag.
   */
  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

  @Override
  public boolean isEnabled(int position) {
    return ((MenuItem)getItem(position)).isEnabled();
  }
}
