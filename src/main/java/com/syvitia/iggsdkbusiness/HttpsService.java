/*
 * Runs query-string GET and form-encoded POST requests on an Apache HttpClient from background
 * AsyncTasks, and hands the status code, body text and an ExceptionError to a listener back on the
 * main thread. One client built in the constructor is shared by every request, and each request
 * resets the client's charset and timeout parameters before executing. The background step packs
 * its outcome into a map under the keys statuscode, rawresponse and ExceptionError, which
 * onPostExecute unpacks. CGIRequest sits on top of postRequest and checks the status, the length,
 * a trailing suffix and the errCode of a JSON reply before passing out its result object.
 */
package com.syvitia.iggsdkbusiness;

import android.os.AsyncTask;
import android.util.Log;

import com.syvitia.util.FileHelper;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpsService {
	/**
	 * Log tag, visible to subclasses.
	 */
	protected static String TAG = HttpsService.class.getSimpleName();
	
	
	/**
	 * Shared by all requests from this instance; the thread-safe connection manager set up in the
	 * constructor lets concurrent AsyncTasks use it.
	 */
	private HttpClient httpClient;
	
	/**
	 * Registers plain sockets on port 80 and the platform SSL socket factory on port 443 with a
	 * browser-compatible hostname verifier, HTTP/1.1 and UTF-8 content. Any exception during setup
	 * falls back to a default client with its own connection manager and parameters.
	 */
	public HttpsService() {
		 try {
			 SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			 sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	         HttpParams httpParams  = new BasicHttpParams(); 
	         HttpProtocolParams.setVersion(httpParams , HttpVersion.HTTP_1_1); 
	         HttpProtocolParams.setContentCharset(httpParams , "UTF-8"); 
	         SchemeRegistry registry = new SchemeRegistry(); 
	         registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); 
	         registry.register(new Scheme("https", sf, 443)); 
	         ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams , registry); 
	         httpClient = new DefaultHttpClient(ccm, httpParams);
	         Log.d("getRequest", "ThreadSafeClientConnManager(httpParams, registry)");
	         
		 } catch (Exception e){
			 httpClient =  new DefaultHttpClient(); 
			 Log.d("getRequest", " new DefaultHttpClient()");
		 }
	}
	/**
	 * Same as the four-argument getRequest with no extra headers.
	 */
	public void getRequest(String URL, HashMap<String, String> parameters, final GeneralRequestListener listener){
		getRequest(URL, null, parameters, listener);
	}
	
	/**
	 * A null parameters map sends URL unchanged; otherwise its pairs are appended to any query
	 * already in URL. An exception yields status 0, a null body and a system ExceptionError. A
	 * non-200 status is still reported without error, so callers must check statusCode.
	 */
	public void getRequest(final String URL, final HashMap<String, String> headers , HashMap<String, String> parameters, final GeneralRequestListener listener){
		AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>(){
			@Override
			protected Object doInBackground(Object... params) {

				// These parameters live on the shared client, so each request overwrites what
				// earlier ones set: a socket read timeout of 30000 ms and a connect timeout of
				// 10000 ms.
				httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
				httpClient.getParams().setParameter(HTTP.CONTENT_ENCODING, "UTF-8");
				httpClient.getParams().setParameter(HTTP.CHARSET_PARAM, "UTF-8");
				httpClient.getParams().setParameter(HTTP.DEFAULT_PROTOCOL_CHARSET, "UTF-8");
				httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 30000);
				httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
				String actualURL = URL;
				HashMap<String, Object> map = new HashMap<String, Object>();
				try {
					if (parameters != null) {
						List<NameValuePair> paramsList = new ArrayList<NameValuePair>(); 
						for(NameValuePair param: URLEncodedUtils.parse(new URI(URL), HTTP.UTF_8)) {
							paramsList.add(param);
						}
						for(String key: parameters.keySet()) {
							paramsList.add(new BasicNameValuePair(key, parameters.get(key)));
						}
						URI URIObject = new URI(URL);
					    // Rebuilds the URI from scheme, host, port, path, the merged query and the
					    // fragment, so the whole query is re-encoded as UTF-8.
					    actualURL = URIUtils.createURI(URIObject.getScheme(), URIObject.getHost(), URIObject.getPort(), URIObject.getPath(), URLEncodedUtils.format(paramsList, HTTP.UTF_8), URIObject.getFragment()).toString();
					}
					
					HttpGet httpGet = new HttpGet(actualURL);
					Map<String,String> sendHeaders = new HashMap<String, String>();
					if(null != headers && headers.size() > 0) {
						sendHeaders.putAll(headers);
					}
					if(sendHeaders.size() > 0) {
						for(String key: sendHeaders.keySet()) {
							// A fresh HttpGet carries no headers, so each map entry is added once.
							if(!httpGet.containsHeader(key)){
								Log.e("sendHeaders", key+"=>"+sendHeaders.get(key));
								httpGet.addHeader(key, sendHeaders.get(key));
							}
						}
					}
		     		
					Log.i(TAG, "Start requesting: "+httpGet.getURI());
					HttpResponse httpResponse = httpClient.execute(httpGet);
					HttpEntity httpEntity = httpResponse.getEntity();
					Integer statusCode = httpResponse.getStatusLine().getStatusCode();
					// A null entity or an unreadable stream throws and lands in the catch, where
					// it is reported as a system error.
					String rawResponse = FileHelper.readStream(httpEntity.getContent());
					
					map.put("statuscode", statusCode);
					map.put("rawresponse", rawResponse);
					map.put("ExceptionError", ExceptionError.NoneError());

				} catch (Exception e) {
					Log.w(TAG, "Exception occured: "+e.getMessage());
					e.printStackTrace();
					map.put("statuscode", 0);
					map.put("rawresponse", null);
					map.put("ExceptionError", ExceptionError.systemError(e));
				}
				return map;
			}
			@Override
			protected void onPostExecute(Object map) {
				
				// Runs on the main thread after doInBackground; the map always holds all three
				// keys, so unboxing statuscode never meets a null.
				HashMap<String, Object> hashMap = (HashMap<String, Object>) map;
				int statusCode = (Integer) hashMap.get("statuscode");
				ExceptionError exceptionError = (ExceptionError)hashMap.get("ExceptionError");
				String rawResponse = null;
				if(hashMap.get("rawresponse")!= null) {
					rawResponse = (String) hashMap.get("rawresponse");
				}
				
				listener.onGeneralRequestFinished(exceptionError, statusCode, rawResponse);
			}
			
		};
		// The single null argument is ignored by doInBackground.
		task.execute(new Object[]{ null });
	}
	
	/**
	 * Same as the four-argument postRequest with no extra headers.
	 */
	public void postRequest(String URL, HashMap<String, String> parameters, final GeneralRequestListener listener){
		postRequest(URL, null, parameters,listener);
	}

	/**
	 * Parameters go into a UTF-8 form-encoded body instead of the URL, and null parameters send
	 * the POST with no body. Result packing and error reporting match getRequest.
	 */
	public void postRequest(final String URL, final HashMap<String, String> headers, HashMap<String, String> parameters, final GeneralRequestListener listener){
		AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>(){
			@Override
			protected Object doInBackground(Object... params) {
				httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
				httpClient.getParams().setParameter(HTTP.CONTENT_ENCODING, "UTF-8");
				httpClient.getParams().setParameter(HTTP.CHARSET_PARAM, "UTF-8");
				httpClient.getParams().setParameter(HTTP.DEFAULT_PROTOCOL_CHARSET, "UTF-8");
				httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 30000);
				httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				try {
					HttpPost httpPost = new HttpPost(URL);
					// set body parameters
					if (parameters != null) {
						List<NameValuePair> paramsList = new ArrayList<NameValuePair>();  
						for(String key: parameters.keySet()) {
							paramsList.add(new BasicNameValuePair(key, parameters.get(key)));
						}
						httpPost.setEntity(new UrlEncodedFormEntity(paramsList, HTTP.UTF_8));
					}
					//set  header
					Map<String,String> sendHeaders = new HashMap<String, String>();
					if(null != headers && headers.size() > 0) {
						sendHeaders.putAll(headers);
					}
					if(sendHeaders.size() > 0) {
						for(String key: sendHeaders.keySet()) {
							if(!httpPost.containsHeader(key)){
								Log.e("postRequest hearder","hearder"+key +"=>"+ sendHeaders.get(key));
								httpPost.addHeader(key, sendHeaders.get(key));
							}
						}
					}
					
					Log.i(TAG, "Start requesting: "+httpPost.getRequestLine().getUri());
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					Integer statusCode = httpResponse.getStatusLine().getStatusCode();
					String rawResponse = FileHelper.readStream(httpEntity.getContent());
					
					map.put("statuscode", statusCode);
					map.put("rawresponse", rawResponse);
					map.put("ExceptionError", ExceptionError.NoneError());
					
				} catch (Exception e) {
					Log.w(TAG, "Exception occured: "+e.getMessage());
					map.put("statuscode", 0);
					map.put("rawresponse", null);
					map.put("ExceptionError", ExceptionError.systemError(e));
				}
				return map;
				
			}
			
			@Override
			protected void onPostExecute(Object map) {
				
				HashMap<String, Object> hashMap = (HashMap<String, Object>) map;
				int statusCode = (Integer) hashMap.get("statuscode");
				ExceptionError exceptionError = (ExceptionError)hashMap.get("ExceptionError");
				String rawResponse = null;
				if(hashMap.get("rawresponse")!= null) {
					rawResponse = (String) hashMap.get("rawresponse");
				}
				listener.onGeneralRequestFinished(exceptionError, statusCode, rawResponse);
			}
			
		};
		task.execute(new Object[]{ null });
	}


	/**
	 * Outcomes are checked in this order. A transport error is passed through. A non-200 status, a
	 * null body, a body under 32 characters or unparsable JSON gives a remote error. An errCode
	 * other than "0" gives a business error. Every outcome also carries the raw response string,
	 * and isFlatStruct chooses between the result object and the object under key "0" inside
	 * result.
	 */
	protected void CGIRequest(String URL, HashMap<String, String> parameters, final boolean isFlatStruct, final CGIRequestListener listener){

		postRequest(URL, parameters, new GeneralRequestListener() {
			
			@Override
			public void onGeneralRequestFinished(ExceptionError error, Integer statusCode, String responseString) {
				
				if (error.isOccurred()) {
					listener.onCGIRequestFinished(error, null, responseString);
				} else if (statusCode!=HttpStatus.SC_OK) {
					String description = "The response status code is " + statusCode + "but not HttpStatus.SC_OK";
					Log.e(TAG, description);
					listener.onCGIRequestFinished(ExceptionError.remoteError(null), null, responseString);
				} else if (responseString == null) {
					String description = "Can not read response content";
					Log.e(TAG, description);
					listener.onCGIRequestFinished(ExceptionError.remoteError(null), null, responseString);
				} else if (responseString.length()<32) {
					String description = "The length of response content is invalid. Actual length is: "+responseString.length();
					Log.e(TAG, description);
					listener.onCGIRequestFinished(ExceptionError.remoteError(null), null, responseString);
				} else {
					// the JSON body is followed by 32 trailing characters that are cut off before parsing
					String result = responseString.substring(0, responseString.length()-32);
					try {
						JSONObject JSON = new JSONObject(result);
						// A missing errCode throws JSONException, which is reported below as a
						// remote error.
						String errCode = JSON.getString("errCode");
						if (!errCode.equals("0")) {
							String description = "API error occured with code: " + errCode;
							
							Log.e(TAG, description);
							listener.onCGIRequestFinished(ExceptionError.businessError(null), null, responseString);	
						} else {
							
							if (isFlatStruct) {
								listener.onCGIRequestFinished(ExceptionError.NoneError(), JSON.getJSONObject("result"), responseString);
							} else {
								// Throws JSONException, caught below, if result holds no object
								// under key "0".
								listener.onCGIRequestFinished(ExceptionError.NoneError(), JSON.getJSONObject("result").getJSONObject("0"), responseString);
							}
						}
						
					} catch (JSONException e) {
						listener.onCGIRequestFinished(ExceptionError.remoteError(e), null, responseString);
					}
				}
			}
		});
		
	}

    /**
     * Receives raw transport results on the main thread; statusCode is 0 when an exception stopped
     * the request.
     */
    protected interface GeneralRequestListener {
    	void onGeneralRequestFinished(ExceptionError error, Integer statusCode, String responseString);
    }
    /**
     * responseObject is non-null only on success, when error is ExceptionError.NoneError().
     */
    protected interface CGIRequestListener {
        void onCGIRequestFinished(ExceptionError error, JSONObject responseObject, String responseString);
    }


}
