/*
 * Sends the app's model requests in the background and hands each finished response to a
 * caller-supplied callback. makeRequest stamps the request with the agent id, bundle id and
 * session token, then files a RequestWorker in a static map keyed by the expected response's class
 * name, so at most one unfinished request per response type is kept. The worker either POSTs JSON
 * to the configured server (or calls a raw URL for routes) and returns the body, or
 * reverse-geocodes nearest-address requests on the device and fills the response itself.
 * onPostExecute then drops the map entry, parses any returned bytes into the response and runs the
 * callback unless the task was cancelled.
 */
package com.ralvirex.premium.taxipro.model;

import android.location.Geocoder;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.taxipro.model.entities.ResponseMessage;
import com.ralvirex.premium.taxipro.model.requests.BaseRequest;
import com.ralvirex.premium.taxipro.model.requests.NearestAddressRequest;
import com.ralvirex.premium.taxipro.model.requests.RouteRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.NearestAddressResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;

public class Communicator
{
    /**
     * Message code given to a failed nearest-address response when the geocoder reports "Service
     * not available", so callers can tell that apart from a plain lookup failure.
     */
    public static final String LOCATIONSERVICEUNAVAILABLE = "SERVICEUNAVAILABLE";

    /**
     * Milliseconds, fed to both the connection and socket timeout settings in the two request
     * factories.
     */
    private static int TIMEOUT = 15000;

    /**
     * Maps a response class name to the worker waiting for that response, and is shared by every
     * Communicator instance. makeRequest adds entries, onPostExecute and cancelRequest remove
     * them, and clearRequests empties it.
     */
    private static final HashMap<String, RequestWorker> queue = new HashMap<String, RequestWorker>();

    /**
     * When true, additions to and completions from the queue are logged together with its current
     * size.
     */
    private static boolean SHOW_REQUEST_QUEUE = false;

    private static HttpPost createRequest(String method)
    {
        final HttpPost request;

        // Set headers and timeout
        String url = ModelLibrary.getConfig().URL;

        // Append requestMethod to base url specified in Config.xml
        String finalUrl = url + ((url.charAt(url.length() - 1) == '/') ? "" : "/") + method;

        request = new HttpPost(finalUrl);

        BasicHttpParams httpParameters = new BasicHttpParams();

        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);

        request.setHeader("Content-type", "application/json;charset=utf-8");

        // Ask for zipped stream
        request.setHeader("Accept-encoding", "gzip");

        return request;
    }

    /**
     * Same headers as createRequest, but the URL is used exactly as given. RouteRequest uses it
     * with a full URL taken from getRequestMethod.
     */
    private static HttpPost createRequestFromUrl(String url)
    {
        HttpPost request;

        request = new HttpPost(url);

        BasicHttpParams httpParameters = new BasicHttpParams();

        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);

        // Set the default socket timeout (SO_TIMEOUT) 
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);

        request.setHeader("Content-type", "application/json;charset=utf-8");

        //     Ask for zipped stream
        request.setHeader("Accept-encoding", "gzip");

        return request;
    }

    /**
     * The response class name is used as the key, so sending a second request of the same type
     * before the first finishes cancels the first. Its callback is then not run, and only the
     * newer one reports back.
     */
    public void makeRequest(final BaseRequest request, final Action<BaseResponse> callback)
    {
        Config config = ModelLibrary.getConfig();
        Session session = ModelLibrary.getSession();

        request.setAgentId(config.AGENT_ID);
        request.setBundleId(config.BUNDLE_ID);

        // With no login yet, an empty token is sent rather than none.
        request.setToken(session.LOGIN == null ? "" : session.LOGIN.getToken());

        // Get the MessageId for the response message this request expects.
        final String name = request.createResponse().getClass().getName();

        // Cancel any previous request that was waiting for a response with this MessageId
        cancelRequest(name);

        // Create a worker for the new request
        RequestWorker worker = new RequestWorker(callback);

        // Add the new request to the queue
        queue.put(name, worker);

        if (SHOW_REQUEST_QUEUE)
            Log.e("DEV LOG", "#04:Added: " + name + ". Size = " + queue.size());

        // Starts the AsyncTask. doInBackground runs off the calling thread, and onPostExecute
        // later delivers the result.
        worker.execute(request);
    }

    //- cancelRequest(String) -----------------------------------------------

    public void cancelRequest(String messageId)
    {
        // Cancel any previous request that was waiting for a response with this MessageId
        if (queue.containsKey(messageId))
        {
            RequestWorker worker = queue.get(messageId);

            if (worker.getStatus() != AsyncTask.Status.FINISHED)
            {
                queue.remove(messageId);

                // cancel(true) also interrupts the background thread if it is mid-request.
                worker.cancel(true);
            }
        }
    }

    //- setShowRequest & isShowRequest ---------------

    public static void setShowRequests(boolean state)
    {
        SHOW_REQUEST_QUEUE = state;
    }

    public static boolean isShowRequests()
    {
        return SHOW_REQUEST_QUEUE;
    }

    //- clearRequests -------------------------

    public static void clearRequests()
    {
        for (RequestWorker worker : queue.values())
            worker.cancel(true);

        queue.clear();

        Log.e("DEV LOG", "#04:Clear. Size = " + queue.size());
    }

    //╞════════════════════════════════════════════════════════════════════════
    //╞════════════════════════════════════════════════════════════════════════

    private class RequestWorker extends AsyncTask<BaseRequest, Void, byte[]>
    {
        private final Action<BaseResponse> action;
        private BaseRequest request;
        private String name;
        private BaseResponse response;

        public RequestWorker(Action<BaseResponse> action)
        {
            this.action = action;
        }

        @Override
        protected byte[] doInBackground(BaseRequest... params)
        {
            request = params[0];

            // The response object is created up front: geocoding fills it directly, and
            // onPostExecute parses server JSON into it.
            response = request.createResponse();
            name = response.getClass().getName();

            // Nearest-address lookups never reach the server. They always return null, so
            // onPostExecute skips JSON parsing and delivers the response as filled by the lookup.
            if (request instanceof NearestAddressRequest)
                return GoogleAddressLookup((NearestAddressRequest) request);
            else
            {
                byte[] data = null;
                HttpEntity responseEntity;
                HttpPost post;

                // A fresh client for each request, closed in the finally block whatever the
                // outcome.
                AndroidHttpClient client = AndroidHttpClient.newInstance("AndroidHttpClient");

                try
                {
                    // Route requests send no body and use getRequestMethod as the whole URL. All
                    // other requests send their JSON as a UTF-8 body to the API method path.
                    if (request instanceof RouteRequest)
                        post = createRequestFromUrl(request.getRequestMethod());
                    else
                    {
                        byte[] requestData = EncodingUtils.getBytes(request.toJSON(), "utf-8");

                        post = createRequest(request.getRequestMethod());

                        ByteArrayEntity requestObject = new ByteArrayEntity(requestData);

                        post.setEntity(requestObject);
                    }

                    HttpResponse httpResponse = client.execute(post);

                    responseEntity = httpResponse.getEntity();

                    // The whole body is read first, and decompressed afterwards only if the server
                    // labelled it gzip.
                    data = EntityUtils.toByteArray(responseEntity);

                    // Do we have gzip stream json String?
                    if (httpResponse.getFirstHeader("Content-Encoding") != null && httpResponse.getFirstHeader("Content-Encoding").getValue().equalsIgnoreCase("gzip"))
                    {
                        ByteArrayInputStream bis = new ByteArrayInputStream(data);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        GZIPInputStream gis = new GZIPInputStream(bis, 4096);
                        byte[] buff = new byte[4096];

                        // Copies the decompressed stream in 4096-byte chunks until read returns -1
                        // at end of stream.
                        for (int length; (length = gis.read(buff)) != -1; )
                            bos.write(buff, 0, length);

                        gis.close();
                        bis.close();

                        data = bos.toByteArray();

                        bos.close();
                    }
                }
                catch (ClientProtocolException e)
                {
                    Log.e("CLIENTREQUEST", e.getMessage() == null ? "FAILED" : e.getMessage());
                }
                catch (IOException e)
                {
                    Log.e("CLIENTREQUEST", e.getMessage() == null ? "FAILED" : e.getMessage());
                }
                finally
                {
                    client.close();
                }

                return data;
            }
        }

        //- removeColombianBuildingNumberRange -------------------------------

        private String removeColombianBuildingNumberRange(String address_line_1)
        {
            int index;
            boolean range;

            // Search for the delimiter.
            index = address_line_1.indexOf('#') + 2;

            range = false;

            while (index + 2 < address_line_1.length())
            {
                if ((address_line_1.charAt(index) == ' ') && address_line_1.charAt(index + 1) == 'a' && address_line_1.charAt(index + 2) == ' ')
                {
                    range = true;

                    break;
                }

                index++;
            }

            if (range)
                // Strip out the lower number;
                return address_line_1.substring(0, index).trim();

            // Nothing was found to strip out.
            return address_line_1;
        }

        //- parseColombianAddress --------------------------------------------

        // Builds an address from a Colombian geocoder result.
        private Address parseColombianAddress(android.location.Address nearestAddress)
        {
            Address addr = new Address();
            addr.setAddressId("-1");
            addr.setHouseNumberOrBusinessName("");
            addr.setCountry(nearestAddress.getCountryCode());
            addr.setLatitude(nearestAddress.getLatitude());
            addr.setLongitude(nearestAddress.getLongitude());
            addr.setValidAddress(false);

            String drop_house_number;
            int index;
            boolean dash;

            drop_house_number = nearestAddress.getAddressLine(0);

            // Search for the delimiter.
            index = drop_house_number.indexOf('#') + 2;

            dash = false;

            while (index < drop_house_number.length())
            {
                if (drop_house_number.charAt(index) == '-')
                {
                    dash = true;

                    break;
                }

                index++;
            }

            // Keep the string up to the delimiter.
            drop_house_number = drop_house_number.substring(0, index).trim();

            if (!dash)
                // There was no delimiter in the name so assume it is a building number range
                // that will have to be stripped down to the lower number
                drop_house_number = removeColombianBuildingNumberRange(drop_house_number);

            for (int i = 1; i <= nearestAddress.getMaxAddressLineIndex(); i++)
            {
                drop_house_number += ", ";
                drop_house_number += nearestAddress.getAddressLine(i);
            }

            addr.setStreetText(drop_house_number);

            return addr;
        }

        //- parseDefaultAddress -------------------------------------------

        // Builds an address from a geocoder result for any other country.
        private Address parseDefaultAddress(android.location.Address nearestAddress)
        {
            Address addr = new Address();

            addr.setAddressId("-1");

            String house_number;

            house_number = "";

            // A range is tested before a single number, so a range never falls through to be used
            // whole.
            if (addr.isHouseNumberRange(nearestAddress.getSubThoroughfare()))
                // Get one number out of the range.
                house_number = addr.getMiddleNumber(nearestAddress.getSubThoroughfare());
            else if (addr.isHouseNumber(nearestAddress.getSubThoroughfare()))
                // Just a plain number.
                house_number = nearestAddress.getSubThoroughfare();

            String premise = nearestAddress.getPremises();


            if (premise != null && !premise.equals(""))
                addr.setHouseNumberOrBusinessName(premise);
            else
                addr.setHouseNumberOrBusinessName(house_number);

            String street_text = "";

            if( nearestAddress.getThoroughfare() != null && !nearestAddress.getThoroughfare().equals("") )
                street_text += nearestAddress.getThoroughfare();

            String sub_locality = nearestAddress.getSubLocality();
            String sub_admin_area = nearestAddress.getSubAdminArea();
            String locality = nearestAddress.getLocality();
            String admin_area = nearestAddress.getAdminArea();

            if( sub_locality != null && !sub_locality.equals("") )
            {
                street_text = addComma(street_text);
                street_text += sub_locality;
            }

            if( sub_admin_area != null && !sub_admin_area.equals("") && !sub_admin_area.equals(sub_locality) )
            {
                street_text = addComma(street_text);
                street_text += sub_admin_area;
            }

            if( locality != null && !locality.equals("") && !locality.equals(sub_locality) && !locality.equals(sub_admin_area) )
            {
                street_text = addComma(street_text);
                street_text += locality;
            }

            if( admin_area != null && !admin_area.equals("") && !admin_area.equals(sub_locality) && !admin_area.equals(sub_admin_area) && !admin_area.equals(locality) )
            {
                street_text = addComma(street_text);
                street_text += admin_area;
            }

            if( nearestAddress.getPostalCode() !=  null && !nearestAddress.getPostalCode().equals("") )
            {
                street_text = addComma(street_text);
                street_text += nearestAddress.getPostalCode();
            }
            addr.setStreetText(street_text);

            addr.setCountry(nearestAddress.getCountryCode());
            addr.setLatitude(nearestAddress.getLatitude());
            addr.setLongitude(nearestAddress.getLongitude());

            // Validate the address.
            addr.setValidAddress( ( addr.getHouseNumberOrBusinessName() != null && !addr.getHouseNumberOrBusinessName().equals("") ) ? true : false );

            return addr;
        }

        // - addComma --------------------------------------------------------
        // Adds a comma if the text is not empty.
        private String addComma(String street_text)
        {
            if( street_text != null && !street_text.equals("") )
            {
                if( !street_text.trim().endsWith(",") )
                {
                    street_text = street_text.trim();
                    street_text += ", ";
                }
            }

            return street_text;
        }

        //- GoogleAddressLookup ----------------------------------------------

        private byte[] GoogleAddressLookup(NearestAddressRequest request)
        {
            Address addr;
            Geocoder geo;
            List<android.location.Address> addresses;
            Locale search_locale;

            search_locale = NewFormatAddress.getLastCountryLocale();
            geo = new Geocoder(ModelLibrary.getInstance().getApplicationContext(), search_locale);

            try
            {
                addresses = geo.getFromLocation(request.getLatitude(), request.getLongitude(), 1);

                if (addresses.size() > 0)
                {
                    android.location.Address nearestAddress = addresses.get(0);

                    // The country of the address may require a new search with its own locale.
                    if (nearestAddress.getCountryCode() != null && NewFormatAddress.requiresNewLocaleSearch(nearestAddress.getCountryCode()))
                    {
                        search_locale = NewFormatAddress.getLastCountryLocale();
                        geo = new Geocoder(ModelLibrary.getInstance().getApplicationContext(), search_locale);
                        addresses = geo.getFromLocation(request.getLatitude(), request.getLongitude(), 1);

                        if (addresses.size() > 0)
                            nearestAddress = addresses.get(0);
                    }

                    // Creates a Colombian address.
                    if ("CO".equalsIgnoreCase(nearestAddress.getCountryCode()))
                        addr = parseColombianAddress(nearestAddress);
                    else
                        // Creates a default address.
                        addr = parseDefaultAddress(nearestAddress);

                    ((NearestAddressResponse) response).setAddress(addr);

                    response.setSuccess(true);
                }
                else
                {
                    response.setSuccess(false);

                    ResponseMessage msg = new ResponseMessage();

                    msg.setSummary(ModelLibrary.getStringByName("error_invalid_address"));

                    response.setMessage(msg);
                }
            }
            catch (IOException e)
            {
                response.setSuccess(false);

                ResponseMessage msg = new ResponseMessage();
                msg.setSummary(ModelLibrary.getStringByName("error_invalid_address"));

                // Check if the error has been generated by a service not available
                if (e.getMessage() != null && e.getMessage().equalsIgnoreCase("Service not available"))
                    msg.setCode(LOCATIONSERVICEUNAVAILABLE);

                response.setMessage(msg);
            }

            return null;
        }

        //- onPostExecute -------------------

        @Override
        protected void onPostExecute(byte[] result)
        {
            // Runs on the main thread after doInBackground.
            super.onPostExecute(result);

            // Remove from the queue
            queue.remove(name);

            if (SHOW_REQUEST_QUEUE)
                Log.e("DEV LOG", "Completed: " + name + ". Size = " + queue.size());

            if (result != null)
            {
                // Unparseable JSON turns into a failed response with code err001 instead of an
                // exception reaching the caller.
                String responseString = EncodingUtils.getString(result, "utf-8");

                try
                {
                    response.fromJSON(responseString);
                }
                catch (Exception e)
                {
                    response.setSuccess(false);

                    ResponseMessage msg = new ResponseMessage();
                    msg.setCode("err001");
                    msg.setSummary("Connection Error");
                    msg.setDetails("Cannot connect to server");

                    response.setMessage(msg);
                }
            }

            // If not cancelled
            if (!isCancelled())
            {
                try
                {
                    if (action != null)
                        action.run(response);
                }

                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
