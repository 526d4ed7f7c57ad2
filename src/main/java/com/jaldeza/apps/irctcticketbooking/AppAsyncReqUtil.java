/*
 * Static helpers that fetch text from HTTP endpoints and report network state. GET reads run in a
 * retry loop that builds a fresh client for each attempt, sets connect and read timeouts, and
 * trims the body. POST reads build a form-encoded body from two parallel arrays, send it once, and
 * shut the client's connections down afterwards. Every read method catches any exception and
 * returns ERROR_DEF_RESP, so callers test the returned string rather than catching. The short
 * wrappers pass zero retries, which means a single attempt.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Facade class for simple Http access
 */
public class AppAsyncReqUtil 
{
	private static final String TAG = "AppAsyncReqUtil";
	/**
	 * Sentinel that every read method returns when the request fails; a server body that is
	 * exactly this text cannot be told apart from a failure.
	 */
	public final static String ERROR_DEF_RESP = "ERROR";
	
	/**
	 * Checks only the currently active network: no active network, or one that is not yet
	 * connected, gives false and logs an error.
	 */
	public static boolean isNetworkAvailable(ConnectivityManager conMan)
	{
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();  
		boolean b = true;
		if( netInfo == null || ! netInfo.isConnected() ) {
			b = false;
			Log.e(TAG, "Network Not Available...");
		}
		return b;
	}
	
	//---- Begin Web Methods ----
	public static String readHttpRtrResp( String httpURL, int noRtrs ) {
		// Makes up to noRtrs + 1 GET attempts with 30-second connect and read timeouts, stopping
		// at the first success. Trace with noRtrs = 2: failures at rtryCnt 0 and 1 keep looping,
		// and the failure at rtryCnt 2 meets rtryCnt >= noRtrs and ends the loop, so three
		// attempts are made. Zero or a negative count gives one attempt, and attempts follow each
		// other with no pause.
		String resp = ERROR_DEF_RESP;
		boolean is2Retry = true;
		int rtryCnt = 0;
		while( is2Retry ) {
			try {
				Log.d(TAG, "Reading 4rm HTTP API ["+rtryCnt+"/"+noRtrs+"] = " +httpURL);
				HttpGet getMethod = new HttpGet(httpURL);
				// A new client per attempt, so no connection state carries over from a failed
				// attempt.
				DefaultHttpClient httpclient = new DefaultHttpClient();
				// BasicResponseHandler returns the body as a string and throws
				// HttpResponseException, a ClientProtocolException, for any status of 300 or
				// above, so error statuses are retried like network failures.
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				HttpParams params = httpclient.getParams();
				int CONNECTION_TIMEOUT = 30000;
				int SOCKET_TIMEOUT = 30000;
				// Set the timeout in milliseconds until a connection is established.
				params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
				// Set the default socket timeout (SO_TIMEOUT) 
				// in milliseconds which is the timeout for waiting for data.
				params.setParameter(CoreConnectionPNames.SO_TIMEOUT, SOCKET_TIMEOUT);
				// Setting the changes in parameter back to the client
				httpclient.setParams(params);
				resp = httpclient.execute(getMethod, responseHandler);
				// A response with no entity makes the handler return null, and trim then throws a
				// NullPointerException that the generic catch counts as one more failed attempt.
				resp = resp.trim();
				is2Retry = false;
			} catch (ClientProtocolException e) {
				// Each catch resets resp to the sentinel and keeps looping unless this attempt
				// used up the retry budget; the three branches behave identically.
				is2Retry = true;
				Log.e(TAG, "HTTP API Read Error:- ", e);
				if( rtryCnt >= noRtrs ) {
					is2Retry = false;
				}
				resp = ERROR_DEF_RESP;
			} catch (IOException e) {
				is2Retry = true;
				Log.e(TAG, "HTTP API Read Error:- ", e);
				if( rtryCnt >= noRtrs ) {
					is2Retry = false;
				}
				resp = ERROR_DEF_RESP;
			} catch (Exception e) {
				is2Retry = true;
				Log.e(TAG, "HTTP API Read Error:- ", e);
				if( rtryCnt >= noRtrs ) {
					is2Retry = false;
				}
				resp = ERROR_DEF_RESP;
			} finally {
				// Counted in finally so that successful and failed attempts both advance the
				// counter that the retry test reads.
				rtryCnt++;
				Log.d(TAG, "Reading HTTP API Response Done........["+resp+"]");
			}
		}
		return resp;
	}
	
/**
 * Same retry loop and attempt count as readHttpRtrResp, differing only in 10-second connect and
 * read timeouts. With noRtrs = 1, an unreachable host can hold the caller for about two connect
 * timeouts, roughly 20 seconds.
 */
public static String readHttpRtrRespWithTimeOut( String httpURL, int noRtrs ) {
		
		String resp = ERROR_DEF_RESP;
		boolean is2Retry = true;
		int rtryCnt = 0;
		while( is2Retry ) {
			try {
				Log.d(TAG, "Reading 4rm HTTP API ["+rtryCnt+"/"+noRtrs+"] = " +httpURL);
				HttpGet getMethod = new HttpGet(httpURL);
				DefaultHttpClient httpclient = new DefaultHttpClient();
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				HttpParams params = httpclient.getParams();
				int CONNECTION_TIMEOUT = 10000;
				int SOCKET_TIMEOUT = 10000;
				// Set the timeout in milliseconds until a connection is established.
				params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
				// Set the default socket timeout (SO_TIMEOUT) 
				// in milliseconds which is the timeout for waiting for data.
				params.setParameter(CoreConnectionPNames.SO_TIMEOUT, SOCKET_TIMEOUT);
				// Setting the changes in parameter back to the client
				httpclient.setParams(params);
				resp = httpclient.execute(getMethod, responseHandler);
				resp = resp.trim();
				is2Retry = false;
			} catch (ClientProtocolException e) {
				is2Retry = true;
				Log.e(TAG, "HTTP API Read Error:- ", e);
				if( rtryCnt >= noRtrs ) {
					is2Retry = false;
				}
				resp = ERROR_DEF_RESP;
			} catch (IOException e) {
				is2Retry = true;
				Log.e(TAG, "HTTP API Read Error:- ", e);
				if( rtryCnt >= noRtrs ) {
					is2Retry = false;
				}
				resp = ERROR_DEF_RESP;
			} catch (Exception e) {
				is2Retry = true;
				Log.e(TAG, "HTTP API Read Error:- ", e);
				if( rtryCnt >= noRtrs ) {
					is2Retry = false;
				}
				resp = ERROR_DEF_RESP;
			} finally {
				rtryCnt++;
				Log.d(TAG, "Reading HTTP API Response Done........["+resp+"]");
			}
		}
		return resp;
	}
	
	
	/**
	 * Single attempt: zero retries means the loop stops after the first failure.
	 */
	public static String readHttpResp( String httpURL ) {
		return readHttpRtrResp(httpURL, 0);
	}
	
	public static String readHttpRespWithTimeOut( String httpURL ) {
		return readHttpRtrRespWithTimeOut(httpURL, 0);
	}
	
	/**
	 * Single-attempt POST through the client built by createHttpsClient.
	 */
	public static String readPostResp(String url,String []name,String[]value)
	{
		return readPostRtrResp(url,name, value, 0);
	}
	
/**
 * Single POST through a default client with 30-second timeouts, instead of the client from
 * createHttpsClient.
 */
public static String readHTTPPostResp(String url,String []name,String[]value)
	
	{
		return readHTTPPostRtrResp(url,name, value, 0);
	}
	
/**
 * Posts name[i]=value[i] pairs as an application/x-www-form-urlencoded body and returns the
 * trimmed response body, whatever the HTTP status. name drives the loop, so a value array shorter
 * than it throws ArrayIndexOutOfBoundsException, which the catch turns into ERROR_DEF_RESP. An
 * empty name array sends an empty form.
 */
public static String readPostRtrResp(String url,String []name,String[]value,int noOfRTRs)
	
	{
		Log.d("url",url);
		String res = ERROR_DEF_RESP;
		HttpClient client = null;
		try
		{
			client = createHttpsClient();
			
			HttpPost postConn = new HttpPost(url);
			List<NameValuePair>nameValuePairs=new ArrayList<NameValuePair>();
			
			for(int i=0;i<name.length;i++)
			{
				// Every parameter name and value is written to the debug log.
				Log.d("IRCTCTicketBooking","param..."+name[i]+"...value..."+value[i]);
				nameValuePairs.add(new BasicNameValuePair(name[i],value[i]));
			}
			
			postConn.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = client.execute(postConn);
			HttpEntity entity  = response.getEntity();
			// No status check here: an error page's body is returned like a normal one. A response
			// with no entity makes toString throw, which ends in the sentinel.
			res = EntityUtils.toString(entity);
			res = res.trim();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			res = ERROR_DEF_RESP;	
		}
		finally {
			// The client is made for this call alone, so its connections go with it.
			if(client != null)
				client.getConnectionManager().shutdown();
			Log.d(TAG, "Reading Post Response Done........["+res+"]");
		}
		return res;
		
	}
	
/**
 * Builds a client with 30-second timeouts, HTTP/1.1, the library's default content charset and
 * Expect: 100-continue, so a request with a body first sends its headers and waits for the
 * server's go-ahead. http is registered on port 80 and https on 443 with the library's SSL socket
 * factory and browser-compatible host-name matching. The thread-safe connection manager lets one
 * client serve several threads, and the caller must shut that manager down, as readPostRtrResp
 * does.
 */
public static HttpClient createHttpsClient() throws Exception { 
		
		 HttpParams params = new BasicHttpParams(); 
		 
		 int CONNECTION_TIMEOUT = 30000;
			int SOCKET_TIMEOUT = 30000;
			// Set the timeout in milliseconds until a connection is established.
			params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			params.setParameter(CoreConnectionPNames.SO_TIMEOUT, SOCKET_TIMEOUT);
			
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1); 
		     HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET); 
		     HttpProtocolParams.setUseExpectContinue(params, true);
		
		         SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		         sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		         SchemeRegistry schReg = new SchemeRegistry();
		         schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		         schReg.register(new Scheme("https", sf, 443));
		         ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

		         return new DefaultHttpClient(conMgr, params);
		         
		    } 


/**
 * Same parameters as createHttpsClient, but DefaultHttpClient supplies its own connection manager
 * and default schemes instead of the explicit registry.
 */
public static HttpClient createHttpClient() throws Exception { 
	
	 HttpParams params = new BasicHttpParams(); 
	 
	 int CONNECTION_TIMEOUT = 30000;
		int SOCKET_TIMEOUT = 30000;
		// Set the timeout in milliseconds until a connection is established.
		params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		params.setParameter(CoreConnectionPNames.SO_TIMEOUT, SOCKET_TIMEOUT);
		
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1); 
	     HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET); 
	     HttpProtocolParams.setUseExpectContinue(params, true);
	HttpClient httpclient = new DefaultHttpClient(params);
	
     return httpclient;
    
         
    } 

/**
 * Same form POST and error handling as readPostRtrResp, but on a plain DefaultHttpClient with
 * 30-second timeouts set through its parameters; the request is sent once.
 */
public static String readHTTPPostRtrResp(String url,String []name,String[]value,int noOfRTRs)

{
	Log.d("url",url);
	String res = ERROR_DEF_RESP;
	DefaultHttpClient httpclient = null;
	try
	{
		httpclient = new DefaultHttpClient();
		HttpParams params = httpclient.getParams();
		int CONNECTION_TIMEOUT = 30000;
		int SOCKET_TIMEOUT = 30000;
		// Set the timeout in milliseconds until a connection is established.
		params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		params.setParameter(CoreConnectionPNames.SO_TIMEOUT, SOCKET_TIMEOUT);
		// Setting the changes in parameter back to the client
		httpclient.setParams(params);
		
		
		HttpPost postConn = new HttpPost(url);
		List<NameValuePair>nameValuePairs=new ArrayList<NameValuePair>();
		
		for(int i=0;i<name.length;i++)
		{
			Log.d("IRCTCTicketBooking","param..."+name[i]+"...value..."+value[i]);
			nameValuePairs.add(new BasicNameValuePair(name[i],value[i]));
		}
		
		postConn.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		
		HttpResponse response = httpclient.execute(postConn);
		HttpEntity entity  = response.getEntity();
		res = EntityUtils.toString(entity);
		res = res.trim();
	}
	catch(Exception e)
	{
		e.printStackTrace();
		res = ERROR_DEF_RESP;	
	}
	finally {
		// Shutting down closes the connections of this per-call client on success and failure
		// alike.
		if(httpclient != null)
			httpclient.getConnectionManager().shutdown();
		Log.d(TAG, "Reading Post Response Done........["+res+"]");
	}
	return res;
	
}
	
}
