/*
 * Builds a BookingRoute from the whole JSON body in one step, unlike the event-driven responses.
 * fromJSON parses the text, wraps it in a BookingRoute and turns either a JSON error or a route
 * error into a failed response with a message. The per-event parse hook is therefore left empty.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.BookingRoute;
import com.ralvirex.premium.taxipro.model.entities.JSON;
import com.ralvirex.premium.taxipro.model.entities.ResponseMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteResponse extends BaseResponse
{
	/**
	 * Stays null after any failure, so a null route always pairs with success false.
	 */
	private BookingRoute route = null;

	/* (non-Javadoc)
	 * @see com.ralvirex.premium.taxipro.model.respsonses.BaseResponse#fromJSON(java.lang.String)
	 */
	@Override
	public void fromJSON(String jsonData)
	{
		try
		{
			// Success is set first and then cleared on either failure path.
			setSuccess(true);

			JSONObject jRoute = new JSONObject(jsonData);

			route = new BookingRoute(jRoute);

			// A non-null, non-empty error text marks the route as failed even though the JSON
			// parsed.
			if ((route.getError() != null) && (!route.getError().equals("")))
			{
				ResponseMessage message = new ResponseMessage();
				message.setSummary(route.getError());
				setSuccess(false);
				setMessage(message);
				// The partly built route is dropped so callers cannot use it.
				route = null;
			}
		}
		catch (JSONException ex)
		{
			// Malformed JSON records the parser's message as the summary.
			setSuccess(false);
			ResponseMessage message = new ResponseMessage();
			message.setSummary(ex.getMessage());
			route = null;
			setMessage(message);
		}
	}

	/* (non-Javadoc)
	 * @see com.ralvirex.premium.taxipro.model.respsonses.BaseResponse#initialise()
	 */
	@Override
	protected void initialise()
	{
	}

	@Override
	public void parse(JSON.JSONParseEvent event)
	{
	}

	/* (non-Javadoc)
	 * @see com.ralvirex.premium.taxipro.model.respsonses.BaseResponse#addListItem()
	 */
	@Override
	public void addListItem()
	{
	}

	/**
	 * @return the route
	 */
	public BookingRoute getRoute()
	{
		return route;
	}

	/**
	 * @param route the route to set
	 */
	public void setRoute(BookingRoute route)
	{
		this.route = route;
	}
}
