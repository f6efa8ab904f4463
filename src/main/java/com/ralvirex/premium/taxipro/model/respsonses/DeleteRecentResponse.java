/*
 * Reads the id of the deleted recent entry from the reply's Content value.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;

/**
 * Class for parsing JSON responses when a recent has been deleted.
 */
public class DeleteRecentResponse extends BaseResponse {

	int recentId;

	@Override
	protected void initialise() {
	}

	@Override
	public void parse(JSON.JSONParseEvent e) {
		// The id stays 0 unless a Content event arrives, and a later Content event overwrites an
		// earlier one.
		if (e.getName().equals("Content")) {
			recentId = Integer.parseInt(e.getValue());
		}
	}

	@Override
	public void addListItem() {
	}

	public int getRecentId() {
		return recentId;
	}

	public void setRecentId(int recentId) {
		this.recentId = recentId;
	}
}
