/*
 * Drives event-based reply parsing for every response type: fromJSON feeds each JSON event to
 * parseBase, which reads the top-level Status and the Code, Details and Summary of the Messages
 * array itself and hands all other events to the subclass's parse. On the first event it calls
 * initialise once. When a field arrives from a new index of the list array, which is Content
 * unless setListName changes it, it calls addListItem before the field is dispatched, so
 * subclasses always write into the item for that element.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.JSON;
import com.ralvirex.premium.taxipro.model.entities.ResponseMessage;

public abstract class BaseResponse 
{
	private boolean success;
	private boolean initialised;
	private ResponseMessage message;

	public boolean isSuccess() 
	{
		return success;
	}

	public void setSuccess(boolean success) 
	{
		this.success = success;
	}

	public ResponseMessage getMessage() 
	{
		return message;
	}

	public void setMessage(ResponseMessage message) 
	{
		this.message = message;
	}

	/*
	 * When parse is called on a JSON segement there may have been
	 * intermediate objects and array's that have not had parse called, so
	 * in emulation of those missed calls we insert them here.
	 * 
	 */
	private int lastIndex = -1;
	private String listName = "Content";
	private Action<JSON.JSONParseEvent> parseHandler = new Action<JSON.JSONParseEvent>(){public void run(JSON.JSONParseEvent value) {parseBase(value);}};
	
	public void fromJSON(String json)
	{
		JSON.parse(json, parseHandler);
	}
	
	private void parseBase(JSON.JSONParseEvent event)
	{
		String name = event.getName();
		String value = event.getValue();
		String parent = event.getArrayName();
		if (!initialised)
		{
			initialised = true;
			initialise();
		}
		
		// lastIndex starts at -1, so the first element's index 0 creates an item; fields at
		// indexes 0, 0, 1 add two items.
		if (parent != null && parent.equals(listName) && lastIndex != event.getArrayIndex())
		{
			lastIndex = event.getArrayIndex();
			addListItem();
		}
					
		if (parent == null && name.equals("Status"))
		{
			// Any other Status text, including SUCCESS in a different case, leaves success false.
			success = value.equals("SUCCESS");
		}		
		else if (name.equals("Code"))
		{
			if (parent.equals("Messages"))
			{
				// Every Messages element feeds this one ResponseMessage, so with several messages
				// later values overwrite earlier ones.
				if (message == null)
					message = new ResponseMessage();
				
				message.setCode(value);
			}
		}
		else if (name.equals("Details"))
		{
			if (parent.equals("Messages"))
			{
				if (message == null)
					message = new ResponseMessage();
				
				message.setDetails(value);
			}
		}
		else if (name.equals("Summary"))
		{
			if (parent.equals("Messages"))
			{
				if (message == null)
					message = new ResponseMessage();
				
				message.setSummary(value);
			}
		}
		else
		{
			parse(event);		
		}
	}
	
	public abstract void parse(JSON.JSONParseEvent event);
	public abstract void addListItem();

	protected abstract void initialise();
	protected String getListName() 
	{
		return listName;
	}

	protected void setListName(String listName) 
	{
		this.listName = listName;
	}	
	
	public void setCancelled(boolean value)
	{
		cancelled = value;
	}
	
	public boolean isCancelled()
	{
		return cancelled;
	}
	private boolean cancelled = false;
}
