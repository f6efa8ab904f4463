/*
 * Keeps the drawer's menu items in one list sorted by order and hands them out through the Menu
 * interface: by index for display, and by id for lookups and clicks. Title resources turn into
 * text as soon as they are given, through the Context passed in; items do the same for icon and
 * action-view resources. Group calls apply a setting to each item with that group id. Adding a sub
 * menu throws; intent options add nothing; shortcut keys are stored on items but never matched.
 * performIdentifierAction sends a click to the item's own listener.
 */
package com.belterel.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A flat Menu for the navigation drawer. Items are kept in order (then in the order added); there
 * are no sub menus, shortcuts or intent options. NavigationMenuAdapter shows every item, visible
 * or not, so the activity adds only the items it wants listed.
 */
public class NavigationMenu implements Menu {

	/**
	 * Resolves the string, drawable and layout resource ids used by the menu and its items.
	 */
	private final Context mContext;
	/**
	 * Kept sorted by order, with equal orders in the order added; an index here is the display
	 * index that getItem uses.
	 */
	private final List<Item> mItems = new ArrayList<Item>();

	public NavigationMenu(Context context) {
		mContext = context;
	}

	@Override
	public MenuItem add(CharSequence title) {
		// Menu.NONE is 0, so such items share group, id and order 0, and they sort after existing
		// order-0 items but before higher orders.
		return add(NONE, NONE, NONE, title);
	}

	@Override
	public MenuItem add(int titleRes) {
		return add(NONE, NONE, NONE, titleRes);
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, int titleRes) {
		// The title is resolved here, once; the item stores only the text.
		return add(groupId, itemId, order, mContext.getString(titleRes));
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
		Item item = new Item(groupId, itemId, order, title);

		// After every item of the same or a lower order.
		int index = mItems.size();
		// Walks back past larger orders only. For orders [0, 0, 2, 5], adding order 2 starts at
		// index 4, steps past the 5 to 3, stops at the existing 2, and gives [0, 0, 2, new 2, 5].
		while (index > 0 && mItems.get(index - 1).getOrder() > order)
			index--;
		mItems.add(index, item);

		// The new item is returned so the caller can go on to set its icon, listener or other
		// fields.
		return item;
	}

	@Override
	public SubMenu addSubMenu(CharSequence title) {
		// Each addSubMenu overload throws, so callers must not use sub menus here.
		throw new UnsupportedOperationException("NavigationMenu has no sub menus");
	}

	@Override
	public SubMenu addSubMenu(int titleRes) {
		throw new UnsupportedOperationException("NavigationMenu has no sub menus");
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
		throw new UnsupportedOperationException("NavigationMenu has no sub menus");
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
		throw new UnsupportedOperationException("NavigationMenu has no sub menus");
	}

	@Override
	public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
								Intent intent, int flags, MenuItem[] outSpecificItems) {
		// Adds nothing, leaves outSpecificItems untouched and reports zero items added.
		return 0;
	}

	@Override
	public void removeItem(int id) {
		// Only the first item with this id goes; later items with the same id stay.
		MenuItem item = findItem(id);
		if (item != null)
			mItems.remove(item);
	}

	@Override
	public void removeGroup(int groupId) {
		// Walks from the end so that removing an item doesn't shift the indexes still to visit.
		for (int i = mItems.size() - 1; i >= 0; i--)
			if (mItems.get(i).getGroupId() == groupId)
				mItems.remove(i);
	}

	@Override
	public void clear() {
		mItems.clear();
	}

	@Override
	public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
		// exclusive is ignored; checking one item never unchecks the others in its group.
		for (Item item : mItems)
			if (item.getGroupId() == group)
				item.setCheckable(checkable);
	}

	@Override
	public void setGroupVisible(int group, boolean visible) {
		for (Item item : mItems)
			if (item.getGroupId() == group)
				item.setVisible(visible);
	}

	@Override
	public void setGroupEnabled(int group, boolean enabled) {
		for (Item item : mItems)
			if (item.getGroupId() == group)
				item.setEnabled(enabled);
	}

	@Override
	public boolean hasVisibleItems() {
		// An empty menu gives false.
		for (Item item : mItems)
			if (item.isVisible())
				return true;
		return false;
	}

	@Override
	public MenuItem findItem(int id) {
		// Returns the first match in display order. Items added without an id all have id 0, so
		// the first of them answers findItem(0).
		for (Item item : mItems)
			if (item.getItemId() == id)
				return item;
		return null;
	}

	@Override
	public int size() {
		return mItems.size();
	}

	@Override
	public MenuItem getItem(int index) {
		// An index outside 0 to size() - 1 throws IndexOutOfBoundsException from the list.
		return mItems.get(index);
	}

	@Override
	public void close() {

	}

	@Override
	public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
		// Shortcut characters stored on items are never matched against key events.
		return false;
	}

	@Override
	public boolean isShortcutKey(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Runs the item's click listener, if it has one. False when there is no such item or listener.
	 */
	@Override
	public boolean performIdentifierAction(int id, int flags) {
		// The cast holds because mItems holds only Item objects; flags are ignored.
		Item item = (Item) findItem(id);
		return item != null && item.mClickListener != null && item.mClickListener.onMenuItemClick(item);
	}

	@Override
	public void setQwertyMode(boolean isQwerty) {

	}

	/**
	 * One row of the menu. Title and icon resources are resolved through the menu's Context when
	 * set.
	 */
	private class Item implements MenuItem {
		private final int mGroupId;
		private final int mItemId;
		/**
		 * Final because mItems is sorted only when an item is added, so the order must not change
		 * after that.
		 */
		private final int mOrder;
		private CharSequence mTitle;
		private CharSequence mTitleCondensed;
		private Drawable mIcon;
		private Intent mIntent;
		/**
		 * Stored and returned by the getters only; the menu never checks them.
		 */
		private char mNumericShortcut;
		private char mAlphabeticShortcut;
		private boolean mCheckable = false;
		/**
		 * Can be set whether or not the item is checkable.
		 */
		private boolean mChecked = false;
		/**
		 * hasVisibleItems and setGroupVisible work on this flag.
		 */
		private boolean mVisible = true;
		private boolean mEnabled = true;
		private View mActionView;
		/**
		 * Called only through performIdentifierAction, which returns this listener's result.
		 */
		private OnMenuItemClickListener mClickListener;

		Item(int groupId, int itemId, int order, CharSequence title) {
			mGroupId = groupId;
			mItemId = itemId;
			mOrder = order;
			mTitle = title;
		}

		@Override
		public int getItemId() {
			return mItemId;
		}

		@Override
		public int getGroupId() {
			return mGroupId;
		}

		@Override
		public int getOrder() {
			return mOrder;
		}

		@Override
		public MenuItem setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		@Override
		public MenuItem setTitle(int title) {
			// The resource is resolved when this is called, through the menu's Context.
			return setTitle(mContext.getString(title));
		}

		@Override
		public CharSequence getTitle() {
			return mTitle;
		}

		@Override
		public MenuItem setTitleCondensed(CharSequence title) {
			mTitleCondensed = title;
			return this;
		}

		@Override
		public CharSequence getTitleCondensed() {
			// Falls back to the full title.
			return mTitleCondensed != null ? mTitleCondensed : mTitle;
		}

		@Override
		public MenuItem setIcon(Drawable icon) {
			mIcon = icon;
			return this;
		}

		@Override
		public MenuItem setIcon(int iconRes) {
			// 0 clears the icon.
			return setIcon(iconRes == 0 ? null : mContext.getResources().getDrawable(iconRes));
		}

		@Override
		public Drawable getIcon() {
			return mIcon;
		}

		@Override
		public MenuItem setIntent(Intent intent) {
			mIntent = intent;
			return this;
		}

		@Override
		public Intent getIntent() {
			return mIntent;
		}

		@Override
		public MenuItem setShortcut(char numericChar, char alphaChar) {
			mNumericShortcut = numericChar;
			mAlphabeticShortcut = alphaChar;
			return this;
		}

		@Override
		public MenuItem setNumericShortcut(char numericChar) {
			mNumericShortcut = numericChar;
			return this;
		}

		@Override
		public char getNumericShortcut() {
			return mNumericShortcut;
		}

		@Override
		public MenuItem setAlphabeticShortcut(char alphaChar) {
			mAlphabeticShortcut = alphaChar;
			return this;
		}

		@Override
		public char getAlphabeticShortcut() {
			return mAlphabeticShortcut;
		}

		@Override
		public MenuItem setCheckable(boolean checkable) {
			mCheckable = checkable;
			return this;
		}

		@Override
		public boolean isCheckable() {
			return mCheckable;
		}

		@Override
		public MenuItem setChecked(boolean checked) {
			mChecked = checked;
			return this;
		}

		@Override
		public boolean isChecked() {
			return mChecked;
		}

		@Override
		public MenuItem setVisible(boolean visible) {
			mVisible = visible;
			return this;
		}

		@Override
		public boolean isVisible() {
			return mVisible;
		}

		@Override
		public MenuItem setEnabled(boolean enabled) {
			mEnabled = enabled;
			return this;
		}

		@Override
		public boolean isEnabled() {
			return mEnabled;
		}

		@Override
		public boolean hasSubMenu() {
			return false;
		}

		@Override
		public SubMenu getSubMenu() {
			return null;
		}

		@Override
		public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
			mClickListener = menuItemClickListener;
			return this;
		}

		@Override
		public ContextMenu.ContextMenuInfo getMenuInfo() {
			return null;
		}

		/**
		 * The value is ignored, as is the value given to setShowAsActionFlags.
		 */
		@Override
		public void setShowAsAction(int actionEnum) {

		}

		@Override
		public MenuItem setShowAsActionFlags(int actionEnum) {
			return this;
		}

		/**
		 * A set action view replaces the inflated row in NavigationMenuAdapter.
		 */
		@Override
		public MenuItem setActionView(View view) {
			mActionView = view;
			return this;
		}

		@Override
		public MenuItem setActionView(int resId) {
			// Inflated with no parent, so the root element's layout_ attributes are not applied.
			return setActionView(View.inflate(mContext, resId, null));
		}

		@Override
		public View getActionView() {
			return mActionView;
		}

		@Override
		public MenuItem setActionProvider(ActionProvider actionProvider) {
			// The provider is dropped; getActionProvider always returns null.
			return this;
		}

		@Override
		public ActionProvider getActionProvider() {
			return null;
		}

		@Override
		public boolean expandActionView() {
			// The action view never expands or collapses, and the expand listener given below is
			// dropped.
			return false;
		}

		@Override
		public boolean collapseActionView() {
			return false;
		}

		@Override
		public boolean isActionViewExpanded() {
			return false;
		}

		@Override
		public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
			return this;
		}
	}
}
