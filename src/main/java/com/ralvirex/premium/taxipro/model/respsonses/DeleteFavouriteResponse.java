/*
 * Reads the id of the deleted favourite from the reply's Content value and exposes it through
 * getFavouriteId.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;

/**
 * Class for parsing JSON responses when a favourite has been deleted.
 */
public class DeleteFavouriteResponse extends BaseResponse {

	private int favouriteId;

	@Override
	protected void initialise() {
	}

	@Override
	public void parse(JSON.JSONParseEvent e) {
		// If no Content event arrives the id keeps its default of 0, and text such as 12a throws
		// NumberFormatException.
		if (e.getName().equals("Content")) {
			favouriteId = Integer.parseInt(e.getValue());
		}
	}
	
	@Override
	public void addListItem() {
	}
	
	public int getFavouriteId() {
		return favouriteId;
	}

	public void setFavouriteId(int favouriteId) {
		this.favouriteId = favouriteId;
	}
}
