/*
 * Collects list items: initialise creates an empty list, and addListItem appends a fresh
 * getNewItem element that subclasses then fill through current.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListResponse<T> extends BaseResponse 
{
	T current;
	protected List<T> list;
	
	protected void initialise()
	{
		list = new ArrayList<T>();
	}
	
	public void addListItem()
	{
		current = getNewItem();
		list.add(current);
	}
	
	protected abstract T getNewItem();
}
