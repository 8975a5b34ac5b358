/*
 * Fetches ads and sends tracking pings over HTTP, running each network call on the shared task
 * executor so callers never block. requestAd builds a query URL from the request slot and global
 * ad parameters, sends it through executeRequest, maps the status and Content-Type into callbacks
 * on the caller's AdRequest2, and hands over the possibly gzip-decoded body. sendPings reuses the
 * same executeRequest path for a batch of URLs. Both paths share one lazily built pooled HTTP
 * client, and the scheme and host from loadPreferences form every ad URL's base.
 */
package com.qualara.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.qualara.sdk.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AdServerClient {

	/**
	 * Built once on first use by getHttpClient and then shared by every request from this
	 * instance.
	 */
	private HttpClient httpClient;
	private String userAgentCache;
	private String scheme = "https";
	private String host = "ads.geornmd.net";
	
	/**
	 * Sent as the "user" header on tracked requests only.
	 */
	private final String userId;

	/**
	 * Skips preference loading and location tracking, so the default scheme and host stay in
	 * effect and the user id is a fixed string.
	 */
	public AdServerClient()
	{
		this.userId = String.format("%stest", "DROID");
	}
	public AdServerClient(Context c)
	{
		// Runs before any request, so ad URLs use the stored scheme and host rather than the field
		// defaults.
		loadPreferences(c);
		
	    this.userId = Util.getUserId(c);
		
		if(LocationTracker.isAvailable(c))
		{
			LocationTracker.instance.start(c);
		}
	}

	/**
	 * Reads the scheme and host from shared preferences, replacing a missing or whitespace-only
	 * value with the built-in default; if reading throws, whatever defaults are already held in
	 * the locals are kept.
	 */
	public final void loadPreferences(Context c){
		String localScheme = "https";
		String localHost = "ads.geornmd.net";
		try{
		SharedPreferences prefs = c.getSharedPreferences("rnmdSDKPrefs", 0);
		localScheme = prefs.getString("RhythmSDKAdScheme", null);
		if (localScheme == null || localScheme.trim().equals("")){
			localScheme = "https";
		}
		localHost = prefs.getString("rnmdAdServer", null);
		if (localHost == null || localHost.trim().equals("")) {
			localHost = "ads.geornmd.net";
		}
		
		}catch(Exception x){
			AdLog.debug("error getting adserver host");
		}
		scheme = localScheme;
		host = localHost;
	}
	
	/**
	 * Lazily creates a shared, thread-safe http client.
	 */
	private HttpClient getHttpClient() {
		// Double-checked creation under this instance's lock keeps concurrent first callers from
		// building two clients.
		if (httpClient == null) {
			synchronized (this) {
				if (httpClient == null) {
					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
					HttpConnectionParams.setSoTimeout(httpParams, 5000);				
					HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
					
					// limits the number of connections per route
					ConnManagerParams.setMaxConnectionsPerRoute(
							httpParams,
							new ConnPerRoute() {
		 
								// Allows two connections per route and five in total, so a large
								// ping batch queues for pooled connections instead of opening new
								// sockets.
								public int getMaxForRoute(HttpRoute route) {
									return 2;
								}						
							});
					ConnManagerParams.setMaxTotalConnections(httpParams, 5);
		
					HttpClientParams.setAuthenticating(httpParams, false);
					// Redirects are not followed, so a 3xx from the ad server reaches requestAd as
					// unexpectedStatus.
					HttpClientParams.setRedirecting(httpParams, false);
					
					SchemeRegistry registry = new SchemeRegistry();
					registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
					registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
					ClientConnectionManager conManager = new ThreadSafeClientConnManager(httpParams, registry);
					httpClient = new DefaultHttpClient(conManager, httpParams);
				}
			}
		}
		return httpClient;
	}	
	
	/**
	 * Built once and cached; if the app id is null it appears as "null" in the string.
	 */
	private String getSdkAgent() {
		if (userAgentCache == null) {
			synchronized (this) {
				if (userAgentCache == null) {
					String appId = resolveAppId();
					appId = appId == null ? appId : appId.replace('-', '_');
					String versionStr = AdParameters.getVersion();
					// For example, app id "ab-cd" and version "1.2.3b" give a value ending in
					// "-ab_cd-1.2.3", since dashes become underscores and the version keeps only
					// digits and dots.
					userAgentCache = "RhythmSDK-" + appId + "-" + versionStr.replaceAll("[^\\d\\.]", "");
				}
			}
		}
		return userAgentCache;	
	}
	
	private static String resolveAppId() {
		return AdParameters.isTestMode() ? "55" : AdParameters.getAppId();
	}
	
	//****url creation ****
	
	protected final String getBaseUrl()
	{
		// Scheme and host come from loadPreferences or the field defaults.
		return String.format("%s://%s",scheme,host);
	}
	
	/**
	 * Null values are skipped entirely, so absent parameters leave no empty key; a value of "a b"
	 * becomes "&z=a+b".
	 */
	private static void appendParam(StringBuilder sb, String name, String value) {
		if (value != null) {
			sb.append("&");
			sb.append(name);
			sb.append("=");
			try {
				sb.append(URLEncoder.encode(value, "UTF-8"));
			} catch (UnsupportedEncodingException x) {
				throw new IllegalStateException(x);
			}
		}
	}
	
	/**
	 * The app id and cl are written first without encoding; optional parameters follow only when
	 * they have values.
	 */
	final String buildAdUrl(AdRequest2 request) {
		StringBuilder sb = new StringBuilder(this.getBaseUrl());
		sb.append("/getAds?appId=");
		sb.append(resolveAppId());
		sb.append("&cl=");
		sb.append(3);
		appendParam(sb, "t", request.getSlot());
		appendParam(sb, "g", AdParameters.getGender() != null ? AdParameters.getGender().name() : null);
		appendParam(sb, "z", AdParameters.getPostalCode());
		appendParam(sb, "ac", AdParameters.getAreaCode());
		
		Calendar calendar = AdParameters.getBirthday();
		if (calendar != null) {
			// Calendar months count from zero, so 5 March 1990 gives "&dob=19900305".
			sb.append(String.format("&dob=%04d%02d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
		}		
		
		// Coordinates are sent only when the tracker is running and already has a fix.
		if(LocationTracker.isRunning()) {
			Location loc = LocationTracker.instance.getLastLocation();
			if(loc != null) {
				sb.append("&lat=").append(loc.getLatitude());
				sb.append("&lon=").append(loc.getLongitude());
			}
		}
		
		// Appended verbatim with no separator or encoding added, so the caller's string must
		// already be in query form.
		String extra = request.getExtraParams();
		if (extra != null) {
			sb.append(extra);
		}
		
		return sb.toString();
	}

	//***** http client ****
	
	protected static void closeResponse(HttpResponse response) {
		// Consuming the entity returns the pooled connection; failures are only logged so cleanup
		// never masks the caller's own result.
		if (response != null) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				try {
					httpEntity.consumeContent();
				} catch (Throwable x) {
					AdLog.debug("problem closing http connection");
				}
			}
		}
	}

	/**
	 * The caller owns the returned response and must pass it to closeResponse, otherwise its
	 * connection stays checked out of the pool.
	 */
	protected final HttpResponse executeRequest(AdUrlRequest urlRequest, AdRequest2 requestInfo) throws IOException {
        HttpUriRequest httpRequest;
        if (urlRequest.useGet) {
        	httpRequest = new HttpGet(urlRequest.url);
        } else {
        	httpRequest = new HttpPost(urlRequest.url);
        }   

		// A random number from 0 to 9999 pairs the request and response log lines when calls
		// overlap.
		int logId = (int) (Math.random() * 10000);
		AdLog.debug("(%d) Executing URL: %s", logId, httpRequest.getURI().toString());
		
		//set up request headers
		if (requestInfo != null) {
			httpRequest.addHeader(new BasicHeader("User-Agent", requestInfo.getUserAgent()));
		}
		else {
			String agent = Util.getUserAgent();
			if(agent != null) {
				httpRequest.addHeader(new BasicHeader("User-Agent", agent));
			}
		}		
		// Only tracked requests carry the user id and SDK agent headers.
		if(urlRequest.tracked) {	
			httpRequest.addHeader(new BasicHeader("user", this.userId));				
			httpRequest.addHeader(new BasicHeader("X-rnmd-ua", getSdkAgent()));
		}			
		httpRequest.addHeader(new BasicHeader("Cache-Control", "no-transform"));
        // Pairs with the gzip check in requestAd, which wraps the body in a GZIPInputStream.
        httpRequest.addHeader(new BasicHeader("Accept-Encoding", "gzip"));
	
		HttpResponse resp = this.getHttpClient().execute(httpRequest);
		AdLog.debug(" - (%d) response received", logId);
		return resp;
	}		
	
	//****public requests****
	
	public interface AdRequest2 extends AdListener2 {
		String getSlot();
		String getUserAgent();
		String getExtraParams();
		void onContentType(ContentType type);
	}

	public interface AdListener2 {
		void onAdStream(InputStream input);
		void onAdFailed(AdFailure failure);
	}
	
	public enum ContentType {
		html,
		xml
	}
	
	public enum AdFailure {
		noAd,
		unexpectedStatus,
		noContentType,
		unexpectedContentType,
		serverError
	}	

	public final void requestAd(final AdRequest2 request) {
		String appId = resolveAppId();
		// Checked on the calling thread so a missing app id fails immediately instead of inside
		// the background task.
		if (appId == null) {
			throw new IllegalStateException("Attempted to request an ad without first setting an appId - please call AdParameters.setAppId() or AdParameters.setTestMode(true)");
	    }
		
        TaskExecutor.instance.execute(new Runnable() {

			public void run() {
				
				String url = buildAdUrl(request);
				HttpResponse httpResp = null;
				try {
					// Ad queries always use GET and are tracked.
					httpResp = executeRequest(new AdUrlRequest(url, true, true), request);
					ContentType contentType = null;
					int status = httpResp.getStatusLine().getStatusCode();
					Header type = httpResp.getFirstHeader("Content-Type");
					// A 204 means the server had no ad to return.
					if (status == 204) {
						request.onAdFailed(AdFailure.noAd);
					}
					else if (status == 200) {
						if (type == null) {
							AdLog.error("AdServer error: no content type");
							request.onAdFailed(AdFailure.noContentType);
						}
						else {
							// Substring matching lets values with parameters, such as "text/html;
							// charset=utf-8", still match.
							if (type.getValue().indexOf("text/html") != -1 || type.getValue().indexOf("application/vnd.wap.xhtml+xml") != -1) {
								contentType = ContentType.html;
							}
							else if (type.getValue().indexOf("text/xml") != -1 || type.getValue().indexOf("application/xml") != -1) {
								contentType = ContentType.xml;
							}
							else {
								AdLog.error("AdServer error: unexpected content type of %s", type.getValue());
							}
							if (contentType == null) {
								request.onAdFailed(AdFailure.unexpectedContentType);
							}						
						}
					}
					else {
						AdLog.error("AdServer error: unexpected server status of %d", httpResp.getStatusLine().getStatusCode());
						request.onAdFailed(AdFailure.unexpectedStatus);
					}
					// Called on every non-throwing path, with null after a failure, so a listener
					// may see onAdFailed followed by onContentType(null).
					request.onContentType(contentType);
					if (contentType != null) {
						HttpEntity entity = httpResp.getEntity();
						InputStream input = entity.getContent();
						Header contentEncoding = entity.getContentEncoding();
						if (contentEncoding != null && contentEncoding.getValue().equals("gzip")) {
							input = new GZIPInputStream(input);
						}
						// The stream is only readable during this callback, because the finally
						// block consumes the entity once it returns.
						request.onAdStream(input);
					}
				}
				catch (Throwable x) {
					// Any Throwable, including one thrown by a listener callback, is reported as
					// serverError.
					AdLog.debug(x, "AdServer error");
					request.onAdFailed(AdFailure.serverError);
				}
				finally {
					closeResponse(httpResp);
				}	      
			}
		});  
	}
	
	/**
	 * useGet picks GET or POST, tracked adds identifying headers, and url is sent as given.
	 */
	public static final class AdUrlRequest {
		
		/**
		 * Builds a tracked POST request.
		 */
		public static AdUrlRequest fromUrl(String url) {
			return new AdUrlRequest(url, false, true);
		}
		
		public AdUrlRequest(String url, boolean useGet, boolean tracked) {
			this.url = url;
			this.useGet = useGet;
			this.tracked = tracked;			
		}
		
		boolean useGet = true;
		
		public boolean tracked = true;
		
		public String url;
	}	
	
	/**
	 * Each ping runs in turn on one background task; a failure is logged and the loop moves on,
	 * and every response is closed.
	 */
	public final void sendPings(final Iterable<AdUrlRequest> pings) {
		if (pings == null) { return; }
		
        TaskExecutor.instance.execute(new Runnable() {

			public void run() {
				// tracked pings are sent first, then the untracked ones
				Iterator<AdUrlRequest> i = pings.iterator();
				while(i.hasNext()) {
					AdUrlRequest request = i.next();
					if (!request.tracked) { continue; }
					HttpResponse httpResp = null;
	        		try {
	    				httpResp = executeRequest(request, null);
	    			}
	        		catch (Throwable x) {
	        			AdLog.debug(x, "Error pinging %s", request);
	    			}
	    			finally {
	    				closeResponse(httpResp);
	    			}    			
				}
				// The iterable is walked a second time for untracked pings, so it must support
				// repeated iteration.
				i = pings.iterator();
				while(i.hasNext()) {
					AdUrlRequest request = i.next();
					if (request.tracked) { continue; }
					HttpResponse httpResp = null;
	        		try {
	    				httpResp = executeRequest(request, null);
	    			}
	        		catch (Throwable x) {
	        			AdLog.debug(x, "Error pinging %s", request);
	    			}
	    			finally {
	    				closeResponse(httpResp);
	    			}
				}
			}
		});     		
	}
	
}
