/*
 * Turns text typed in the location field into place suggestions. onTextChanged trims the input
 * and, once it reaches three characters, strips accents and calls parseLocations. That method gets
 * a response stream from openServiceStream through an HTTP GET with the encoded term, reads one
 * line of JSON and builds one Site per entry. The list replaces activity.locations and the
 * suggestion adapter's contents. All of this runs on the thread that delivers text events, which
 * the constructor's StrictMode policy permits, and the loading indicator on
 * activity.nameAutoComplete is shown and hidden around each step.
 */
package app.aero.chart;

import android.content.Context;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Toast;

import origo.weathi.model.Site;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import origo.weathi.client.xcpro.ActivityLocation;

public class LocationAutoComplete implements TextWatcher {
	String serviceUrl = "http://locations.example/get_location.php?term=" ;
    ActivityLocation activity; 
    Context context;
    public String tag = "CustomAutoCompleteTextChangedListener";

	public LocationAutoComplete(Context context) {
		this.context = context;
		// The cast needs the context to be an ActivityLocation; any other context throws
		// ClassCastException.
		activity = (ActivityLocation) context;
		// permitAll lifts the thread's StrictMode checks, so the network request made from
		// onTextChanged does not raise NetworkOnMainThreadException.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
        .permitAll().build();
        StrictMode.setThreadPolicy(policy);
	}
	
	
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	/**
	 * NFD splits each accented letter into a base letter plus combining marks, and the pattern
	 * then removes the marks; for example "é" becomes "e".
	 */
	public String stripAccents(String s) {
		   String nfdNormalizedString = Normalizer.normalize(s, Normalizer.Form.NFD);
		   Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
		   return pattern.matcher(nfdNormalizedString).replaceAll("");
		}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String inpLocation = s.toString().trim();
		Log.v(tag,"onTextChanged.stringInput:" + inpLocation);
        if ( inpLocation.length() >= 3 ) {
        	activity.nameAutoComplete.showLoading();
        }
        else {
        	activity.nameAutoComplete.hideLoading();
        }
        
        // Shorter input hides progress and sends no request. From three characters on, every text
        // change makes a blocking call.
        if (inpLocation.length() < 3) {
        	return;         
        }
        else {
        	inpLocation = stripAccents(inpLocation);
        	// This blocks until the request ends or its 5000 ms timeouts expire; an empty result
        	// still clears the adapter.
        	activity.locations = parseLocations(inpLocation);        	
        	activity.suggestionAdapter.clear();
        	activity.suggestionAdapter.addAll(activity.locations);
        	activity.suggestionAdapter.notifyDataSetChanged();
        	
        }
     
	}
	private InputStream openServiceStream(String inpLocation) {
        Log.v(tag,"autocomplete:  callService start fce");
        activity.nameAutoComplete.showLoading();
		String pathPattern = "%s%s";
		String addr;
		URL url;
		HttpURLConnection conn = null;
		InputStream istream = null;
		int response;
		try {
			// The term is URL-encoded as UTF-8 before it is appended, so spaces and reserved
			// characters survive in the query string.
			addr = String.format(pathPattern, serviceUrl, URLEncoder.encode(inpLocation, "UTF-8"));
			url = new URL(addr);
			URLConnection connection = url.openConnection();
			Log.v(tag,"autocomplete:  callService 0");
			conn = (HttpURLConnection) connection;
			Log.v(tag,"autocomplete:  callService 1");
			conn.setRequestMethod("GET");
			Log.v(tag,"autocomplete:  callService 2");
			conn.setDoInput(true);
			Log.v(tag,"autocomplete:  callService 3");
			// The same 5000 ms bound applies to connecting and to each read.
			int timeoutMillis = 5000 ;  
			conn.setConnectTimeout(timeoutMillis);
			conn.setReadTimeout(timeoutMillis);
			conn.connect();
			Log.v(tag,"autocomplete:  callService 4");
			response = conn.getResponseCode();
			// Any status other than 200 leaves istream null, and parseLocations treats a null
			// stream as the service being unavailable.
			if (response == HttpURLConnection.HTTP_OK) {
				istream = conn.getInputStream();
				Log.v(tag,"autocomplete:  callService ok");
			}
		} catch (Exception ex) {
			Log.e(tag, "Error: Not not connect");
		}
		// The connection is closed here only when no stream is returned; on success the caller
		// closes it through the reader.
		if (istream == null && conn != null) conn.disconnect();
		Log.v(tag,"autocomplete:  callService end fce");
		activity.nameAutoComplete.hideLoading();
		return istream;
	}
	
	
	
    private List<Site> parseLocations(String inpLocation) {
        List<Site> sites = new ArrayList<Site>();
        String jsonString = null;
		InputStream istream = openServiceStream(inpLocation);
        if ( istream != null ) {
            JSONObject jsonResult = null;
        	String name;
        	float lat;
        	float lon;
        	short type ;
	        try {
	        	BufferedReader br = new BufferedReader(new InputStreamReader(istream));
	        	// Only the first line is read, so the response must be a single-line array; an
	        	// empty body appends the text null, which then fails JSON parsing and is logged.
	        	StringBuffer stringReader = new StringBuffer().append(br.readLine());
	        	br.close();
	        	// wrap the returned array into an object so it can be read as JSONObject
	        	jsonString = stringReader.toString().replace("[", " {\"to\": [").replace("]","]}").replace("},]","}]");	        	        	
	        	Log.v(tag,"form:"+jsonString);
	        	// Traced: [{...},] becomes {"to": [{...},]} and the last replace removes the
	        	// trailing comma, giving {"to": [{...}]}.
	        	jsonResult = new JSONObject(jsonString);
		        JSONArray jsonArray = jsonResult.getJSONArray("to"); 
		        for (int i = 0; i < jsonArray.length(); i++) {
		                JSONObject items = jsonArray.getJSONObject(i);        
		                name = items.getString("label");
		                String latString = items.getString("lat"); 
		                String lonString = items.getString("lon");
		                String typeString = items.getString("type") ;
		                
		                // lat, lon and type arrive as strings; a non-numeric value throws
		                // NumberFormatException, which the catch below does not handle.
		                lat = Float.parseFloat(latString);
		                lon = Float.parseFloat(lonString);		                
		                type  = Short.parseShort(typeString);		                
		                sites.add(new Site(name, lat, lon, (short) 0, "XX",type));        
		        }	         
	        } catch (JSONException | IOException ex) {
	            Log.e(tag, "Error: JSON Object couldn't be made");
	        } 
        }
        else {
			// A null stream covers both a failed connection and a non-200 status; the toast is
			// shown and an empty list is returned.
			Toast.makeText(context, "the service or net is not currently available, or timeout", Toast.LENGTH_LONG).show();        
            Log.e(tag, "Error: Service not returning result || not currently available");
    		Log.v(tag,"autocomplete:  result service not available");
    		activity.nameAutoComplete.hideLoading();
        }
        Log.v(tag,"autocomplete:  result ok");
 		activity.nameAutoComplete.hideLoading();
        return sites;
    }	
	

}
