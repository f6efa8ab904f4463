package com.belterel.view;

/**
 * A navigation row of the quick pick list: icon, title, optional summary and the id passed on to
 * onQuickNavigationSelected.
 */
public class QuickPickItem {
	private int icon;
	private String title;
	private String summary;
	private long id;

	public QuickPickItem(int icon, String title, String summary, long id) {
		this.icon = icon;
		this.title = title;
		this.summary = summary;
		this.id = id;
	}

	public int getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public long getId() {
		return id;
	}
}
