/*
 * Runs HTTP requests on background threads through one-shot AsyncTasks and reports each outcome to
 * a caller-supplied listener instead of blocking. Every request method follows the same path:
 * doInBackground builds a fresh client, sends the request, and packs status code, body text, an
 * IGGError and, where relevant, headers or a downloaded file into a string-keyed HashMap;
 * onPostExecute unpacks that map on the main thread and calls the listener. Exceptions never reach
 * the caller; they become a status code of 0, a null body and a system IGGError. The CGI methods
 * sit on top of postRequest and add status, length, trailer and JSON error checks.
 */
package com.syvitia.iggsdkbusiness;

import android.os.AsyncTask;
import android.util.Log;

import com.syvitia.sdk.error.IGGError;
import com.syvitia.util.FileHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpService {
	
	/**
	 * Tag for the warning and error logs; the header dumps and the upload and download traces log
	 * under their own tags instead.
	 */
	private static String TAG = "IGGService";
	
	// Asynchronous callback for general requests.
	public interface GeneralRequestListener {
		/**
		 * error is NoneError even for a non-200 response, so callers must check statusCode
		 * themselves; statusCode is 0 and responseString null when an exception stopped the
		 * request.
		 */
		public void onGeneralRequestFinished (IGGError error, Integer statusCode, String responseString);
	}
	
	// Asynchronous callback for file downloads.
	public interface DownloadRequestListener {
		/**
		 * responseString holds a short status text or an exception message, never the downloaded
		 * bytes; file is non-null only when the content was written to disk.
		 */
		public void onDownloadRequestFinished (IGGError error, String responseString, File file);
	}
	
	// Asynchronous callback for CGI: 
	public interface CGIRequestListener {
		/**
		 * result is non-null only on full success; responseString is always the untrimmed body, or
		 * null on transport failure, so it can be inspected on every failure path.
		 */
		public void onCGIRequestFinished (IGGError error, JSONObject result, String responseString);
	}
	
	// Asynchronous callback for headers, reporting success as a flag.
	public interface HeadersRequestResultListener {
		/**
		 * isSuccess comes from IGGError.isNone(), so an HTTP error status still reports true; only
		 * an exception gives false, and then headers and rawresponse are null.
		 */
		public void onHeadersRequestFinished(boolean isSuccess, Header[] headers, String rawresponse);
	}
	
	// Asynchronous callback for headers, reporting the error object.
	public interface HeadersRequestListener {
		/**
		 * Same outcome as the boolean variant, but the IGGError itself is passed, so callers can
		 * tell a system error from success.
		 */
		public void onHeadersRequestFinished (IGGError error, Header[] headers, String rawresponse);
	}
	
	/**
	 * Sends a GET to URL exactly as given, with a 10 s read timeout and a 30 s connect timeout,
	 * and reports headers and body; the listener runs in onPostExecute, on the main thread.
	 */
	public void getRequest(final String URL, final HeadersRequestResultListener listener) {
		
		AsyncTask<Object,Integer,Object> task = new AsyncTask<Object,Integer,Object>() {
			
			@Override
			protected Object doInBackground(Object... params) {
				// A fresh client per call means the parameters set below apply only to this one
				// request.
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet;
				
				// These four parameters all name UTF-8 as the charset used for request content and
				// protocol text.
				httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
            	httpClient.getParams().setParameter(HTTP.CONTENT_ENCODING, HTTP.UTF_8);
            	httpClient.getParams().setParameter(HTTP.CHARSET_PARAM, HTTP.UTF_8);
            	httpClient.getParams().setParameter(HTTP.DEFAULT_PROTOCOL_CHARSET, HTTP.UTF_8);
            	
            	// set socket timeout to 10 seconds
            	httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
				// set connection timeout to 30 seconds
				httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
				
				String actualURL = URL;
				// Hands the outcome from the worker thread to onPostExecute; the string keys must
				// match on both sides, since a key renamed on only one side reads back as null.
				HashMap<String, Object> map = new HashMap<String, Object>();
				
	            try {

					httpGet = new HttpGet(actualURL);
					// execute blocks this worker thread until a response arrives or one of the
					// timeouts above expires.
					HttpResponse response = httpClient.execute(httpGet);

					HttpEntity httpEntity = response.getEntity();
	            	Integer statusCode = response.getStatusLine().getStatusCode();
	            	// The body is read fully into a String before headers are collected; an
	            	// exception here discards the status and headers as well, because the catch
	            	// replaces every key.
	            	String rawResponse = FileHelper.readStream(httpEntity.getContent());
	            	
	            	Header[] headers = response.getAllHeaders();
	                // Each response header is logged as a name and value pair, purely for tracing.
	                for(Header head:headers)
	                {
	                    Log.i("headers","Key : " + head.getName() + " ,Value : " + head.getValue());
	                }
	
	            	map.put("statuscode", statusCode);
	            	map.put("rawresponse", rawResponse);
	            	map.put("iggerror", IGGError.NoneError());
	            	map.put("headers", headers);
					
				} catch (Exception e) {
					Log.w(TAG, "Exception occured: " + e.getMessage());
					e.printStackTrace();
					// Every key is still stored on failure so onPostExecute finds all of them; a
					// status of 0 marks that no response was read.
					map.put("statuscode", 0);
					map.put("rawresponse", null);
					map.put("headers", null);
					map.put("iggerror", IGGError.systemError(e));
				}
	            return map;
			}
			
			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object result) {
				// result is always the HashMap built in doInBackground, which makes the unchecked
				// cast hold.
				HashMap<String,Object> map = (HashMap<String,Object>) result;
				IGGError iggError = (IGGError) map.get("iggerror");
				String response = null;
				Header[] headers = null;
				
				// Body and headers stay null when the background step stored null for them after
				// an exception.
				if (map.get("rawresponse") != null) {
					response = (String) map.get("rawresponse");
				}
				if (map.get("headers") != null) {
					headers = (Header[]) map.get("headers");
				}
				// Only the boolean isNone() is passed on, so the error detail is dropped for this
				// listener type.
				listener.onHeadersRequestFinished(iggError.isNone(), headers, response);
			}
		};
		// doInBackground ignores its arguments, so the single null only satisfies the varargs call
		// that starts the task.
		task.execute(new Object[]{null});
	}
	
	/**
	 * Same as the two-argument GET, except both timeouts come from the caller in milliseconds; for
	 * example 5000 and 15000 give a 5 s connect limit and a 15 s read limit.
	 */
	public void getRequest(final String URL, final int ConnectTimeOut, final int LoadDataTimeOut, final HeadersRequestResultListener listener) {
		
		AsyncTask<Object,Integer,Object> task = new AsyncTask<Object,Integer,Object>() {
			
			@Override
			protected Object doInBackground(Object... params) {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet;
				
				httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
            	httpClient.getParams().setParameter(HTTP.CONTENT_ENCODING, HTTP.UTF_8);
            	httpClient.getParams().setParameter(HTTP.CHARSET_PARAM, HTTP.UTF_8);
            	httpClient.getParams().setParameter(HTTP.DEFAULT_PROTOCOL_CHARSET, HTTP.UTF_8);
            	
            	// set socket timeout
            	httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, LoadDataTimeOut);
				// set connection timeout
				httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, ConnectTimeOut);
				
				String actualURL = URL;
				HashMap<String, Object> map = new HashMap<String, Object>();
				
	            try {

					httpGet = new HttpGet(actualURL);
					HttpResponse response = httpClient.execute(httpGet);

					HttpEntity httpEntity = response.getEntity();
	            	Integer statusCode = response.getStatusLine().getStatusCode();
	            	String rawResponse = FileHelper.readStream(httpEntity.getContent());
	            	
	            	Header[] headers = response.getAllHeaders();
	                for(Header head:headers)
	                {
	                    Log.i("headers","Key : " + head.getName() + " ,Value : " + head.getValue());
	                }
	
	            	map.put("statuscode", statusCode);
	            	map.put("rawresponse", rawResponse);
	            	map.put("iggerror", IGGError.NoneError());
	            	map.put("headers", headers);
					
				} catch (Exception e) {
					Log.w(TAG, "Exception occured: " + e.getMessage());
					e.printStackTrace();
					map.put("statuscode", 0);
					map.put("rawresponse", null);
					map.put("headers", null);
					map.put("iggerror", IGGError.systemError(e));
				}
	            return map;
			}
			
			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object result) {
				HashMap<String,Object> map = (HashMap<String,Object>) result;
				IGGError iggError = (IGGError) map.get("iggerror");
				String response = null;
				Header[] headers = null;
				
				if (map.get("rawresponse") != null) {
					response = (String) map.get("rawresponse");
				}
				if (map.get("headers") != null) {
					headers = (Header[]) map.get("headers");
				}
				listener.onHeadersRequestFinished(iggError.isNone(), headers, response);
			}
		};
		task.execute(new Object[]{null});
	}
	
	/**
	 * Adds parameters to any query already in URL, sends a GET, and reports status and body
	 * without headers.
	 */
	public void getRequest(final String URL, final HashMap<String, String> parameters, final GeneralRequestListener listener) {
		
		AsyncTask<Object,Integer,Object> task = new AsyncTask<Object,Integer,Object>() {
			
			@Override
			protected Object doInBackground(Object... params) {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet;
				
				httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
            	httpClient.getParams().setParameter(HTTP.CONTENT_ENCODING, HTTP.UTF_8);
            	httpClient.getParams().setParameter(HTTP.CHARSET_PARAM, HTTP.UTF_8);
            	httpClient.getParams().setParameter(HTTP.DEFAULT_PROTOCOL_CHARSET, HTTP.UTF_8);
            	
            	// set socket timeout to 10 seconds
            	httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
				// set connection timeout to 30 seconds
				httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
				
				String actualURL = URL;
				HashMap<String, Object> map = new HashMap<String, Object>();
				
	            try {
					// With null parameters the URL is used unchanged; an empty map still rebuilds
					// the URL, re-encoding its existing query.
					if (parameters!=null) {
						List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
						
						for (NameValuePair nameValuePair : URLEncodedUtils.parse(new URI(URL), "UTF-8")) {
							paramsList.add(nameValuePair);
		        		}
						
						// HashMap iteration order is unspecified, so the added pairs do not follow
						// the order in which the caller put them.
						Iterator<String> keyIterator = parameters.keySet().iterator();
			        	while (keyIterator.hasNext()) {
			        		String key = keyIterator.next();
			        		paramsList.add(new BasicNameValuePair(key, parameters.get(key)));
						}
						
						URI URIObject = new URI(URL);
						// The URI is rebuilt from its scheme, host, port, path and fragment so
						// that the newly formatted query replaces the old one, whose pairs are
						// already in paramsList.
						actualURL = URIUtils.createURI(URIObject.getScheme(), URIObject.getHost(), URIObject.getPort(), 
								URIObject.getPath(), URLEncodedUtils.format(paramsList, "UTF-8"), URIObject.getFragment()).toString();
					}

					httpGet = new HttpGet(actualURL);
					HttpResponse response = httpClient.execute(httpGet);

					HttpEntity httpEntity = response.getEntity();
	            	Integer statusCode = response.getStatusLine().getStatusCode();
	            	// Any status code, 404 included, is stored alongside NoneError; only
	            	// exceptions count as errors here.
	            	String rawResponse = FileHelper.readStream(httpEntity.getContent());
	
	            	map.put("statuscode", statusCode);
	            	map.put("rawresponse", rawResponse);
	            	map.put("iggerror", IGGError.NoneError());
					
				} catch (Exception e) {
					Log.w(TAG, "Exception occured: " + e.getMessage());
					e.printStackTrace();
					// No headers key is stored on this path because GeneralRequestListener has no
					// headers argument.
					map.put("statuscode", 0);
					map.put("rawresponse", null);
					map.put("iggerror", IGGError.systemError(e));
				}
	            return map;
			}
			
			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object result) {
				HashMap<String,Object> map = (HashMap<String,Object>) result;
				// Both doInBackground paths store statuscode, so unboxing to int always finds a
				// value.
				int statusCode = (Integer)map.get("statuscode");
				IGGError iggError = (IGGError) map.get("iggerror");
				String response = null;
				if (map.get("rawresponse") != null) {
					response = (String) map.get("rawresponse");
				}
				listener.onGeneralRequestFinished(iggError, statusCode, response);
			}
		};
		task.execute(new Object[]{null});
	}
	
	/**
	 * Builds the URL the same way as the parameterised GET above, but reports headers too and
	 * passes the full IGGError to the listener.
	 */
	public void getRequest(final String URL, final HashMap<String, String> parameters, final HeadersRequestListener listener) {
		
		AsyncTask<Object,Integer,Object> task = new AsyncTask<Object,Integer,Object>() {
			
			@Override
			protected Object doInBackground(Object... params) {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet;
				
				httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
            	httpClient.getParams().setParameter(HTTP.CONTENT_ENCODING, HTTP.UTF_8);
            	httpClient.getParams().setParameter(HTTP.CHARSET_PARAM, HTTP.UTF_8);
            	httpClient.getParams().setParameter(HTTP.DEFAULT_PROTOCOL_CHARSET, HTTP.UTF_8);
            	
            	// set socket timeout to 10 seconds
            	httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
				// set connection timeout to 30 seconds
				httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
				
				String actualURL = URL;
				HashMap<String, Object> map = new HashMap<String, Object>();
				
	            try {
					if (parameters!=null) {
						List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
						
						// HTTP.UTF_8 is the "UTF-8" charset name, so parsing and formatting match
						// the literal used in the previous method.
						for (NameValuePair nameValuePair : URLEncodedUtils.parse(new URI(URL), HTTP.UTF_8)) {
							paramsList.add(nameValuePair);
		        		}
						
						Iterator<String> keyIterator = parameters.keySet().iterator();
			        	while (keyIterator.hasNext()) {
			        		String key = keyIterator.next();
			        		paramsList.add(new BasicNameValuePair(key, parameters.get(key)));
						}
						
						URI URIObject = new URI(URL);
						actualURL = URIUtils.createURI(URIObject.getScheme(), URIObject.getHost(), URIObject.getPort(), 
								URIObject.getPath(), URLEncodedUtils.format(paramsList, HTTP.UTF_8), URIObject.getFragment()).toString();
					}

					httpGet = new HttpGet(actualURL);
					HttpResponse response = httpClient.execute(httpGet);

					HttpEntity httpEntity = response.getEntity();
	            	Integer statusCode = response.getStatusLine().getStatusCode();
	            	String rawResponse = FileHelper.readStream(httpEntity.getContent());
	            	
	            	Header[] headers = response.getAllHeaders();
	                for(Header head:headers)
	                {
	                    Log.i("headers","Key : " + head.getName() + " ,Value : " + head.getValue());
	                }
	
	            	map.put("statuscode", statusCode);
	            	map.put("rawresponse", rawResponse);
	            	map.put("iggerror", IGGError.NoneError());
	            	map.put("headers", headers);
					
				} catch (Exception e) {
					Log.w(TAG, "Exception occured: " + e.getMessage());
					e.printStackTrace();
					map.put("statuscode", 0);
					map.put("rawresponse", null);
					map.put("headers", null);
					map.put("iggerror", IGGError.systemError(e));
				}
	            return map;
			}
			
			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object result) {
				HashMap<String,Object> map = (HashMap<String,Object>) result;
				IGGError iggError = (IGGError) map.get("iggerror");
				String response = null;
				Header[] headers = null;
				
				if (map.get("rawresponse") != null) {
					response = (String) map.get("rawresponse");
				}
				if (map.get("headers") != null) {
					headers = (Header[]) map.get("headers");
				}
				// Unlike the boolean listener, the full IGGError is passed, so a system error
				// stays distinguishable from success.
				listener.onHeadersRequestFinished(iggError, headers, response);
			}
		};
		task.execute(new Object[]{null});
	}
	
	/**
	 * Sends a form-encoded POST and reports status and body; CGIRequest builds its checks on top
	 * of this method.
	 */
	public void postRequest(final String URL, final HashMap<String, String> parameters, final GeneralRequestListener listener) {
		AsyncTask<Object,Integer,Object> task = new AsyncTask<Object,Integer,Object>() {
			
			@Override
			protected Object doInBackground(Object... params) {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost;
				
				httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
            	httpClient.getParams().setParameter(HTTP.CONTENT_ENCODING, HTTP.UTF_8);
            	httpClient.getParams().setParameter(HTTP.CHARSET_PARAM, HTTP.UTF_8);
            	httpClient.getParams().setParameter(HTTP.DEFAULT_PROTOCOL_CHARSET, HTTP.UTF_8);
            	
            	// set socket timeout to 10 seconds
            	httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
				// set connection timeout to 30 seconds
				httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				
	            try {
	            	httpPost = new HttpPost(URL);
					// With null parameters no entity is set, so the POST goes out with an empty
					// body.
					if (parameters!=null) {
						List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
						
						Iterator<String> keyIterator = parameters.keySet().iterator();
			        	while (keyIterator.hasNext()) {
			        		String key = keyIterator.next();
			        		paramsList.add(new BasicNameValuePair(key, parameters.get(key)));
						}
						
			        	// Pairs are encoded as application/x-www-form-urlencoded in UTF-8; for
			        	// example {k="a&b"} is sent as k=a%26b.
			        	httpPost.setEntity(new UrlEncodedFormEntity(paramsList, HTTP.UTF_8));
					}
	            	
					HttpResponse response = httpClient.execute(httpPost);
					HttpEntity httpEntity = response.getEntity();
	            	Integer statusCode = response.getStatusLine().getStatusCode();
	            	String rawResponse = FileHelper.readStream(httpEntity.getContent());
	            	
	            	map.put("statuscode", statusCode);
	            	map.put("rawresponse", rawResponse);
	            	map.put("iggerror", IGGError.NoneError());
				} catch (Exception e) {
					Log.w(TAG, "Exception occured: " + e.getMessage());
					// On failure the status is 0 and the body null, so CGIRequest's first branch,
					// which tests the error, handles it before the status check.
					map.put("statuscode", 0);
					map.put("rawresponse", null);
					map.put("iggerror", IGGError.systemError(e));
				}
	            return map;
			}
			
			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object result) {
				HashMap<String,Object> map = (HashMap<String,Object>) result;
				int statusCode = (Integer)map.get("statuscode");
				IGGError iggError = (IGGError) map.get("iggerror");
				String response = null;
				if (map.get("rawresponse") != null) {
					response = (String) map.get("rawresponse");
				}
				listener.onGeneralRequestFinished(iggError, statusCode, response);
			}
		};
		task.execute(new Object[]{null});
	}
	
	/**
	 * Send CGI requst (all CGI requests should send by post method.)
	 */
	public void CGIRequest(final String URL, final HashMap<String, String> parameters, final CGIRequestListener listener) {
		
		// Nested-result form: on success the listener gets the object stored under "0" inside the
		// response's "result" object.
		this.CGIRequest(URL, parameters, false, listener);
	}
	
	/**
	 * Send CGI requst, and return flat struct api
	 */
	public void CGIRequestForFlatStruct(final String URL, final HashMap<String, String> parameters, final CGIRequestListener listener) {
		
		// Flat form: on success the listener gets the response's "result" object itself, without
		// looking up "0".
		this.CGIRequest(URL, parameters, true, listener);
	}
	
	/**
	 * Checks the POST outcome in a fixed order: transport error, then non-200 status, then missing
	 * body, then length, and only then JSON. Each earlier check guarantees what the later steps
	 * need; for example the substring below relies on the length being at least 32. A 40-character
	 * body leaves its first 8 characters for JSON parsing.
	 */
	protected void CGIRequest(final String URL, final HashMap<String, String> parameters, final boolean isFlatStruct, final CGIRequestListener listener) {
		
		this.postRequest(URL, parameters, new GeneralRequestListener() {
			
			@Override
			public void onGeneralRequestFinished(IGGError error,
					Integer statusCode, String responseString) {
				
				// A transport failure is passed on with the original system error; responseString
				// is null in this case.
				if (error.isOccurred()) {
					listener.onCGIRequestFinished(error, null, responseString);
				} else if (statusCode!=HttpStatus.SC_OK) {
					String description = "The response status code is " + statusCode + "but not HttpStatus.SC_OK";
					Log.e(TAG, description);
					// Remote Server error: the response status code is not HttpStatus.SC_OK.
					listener.onCGIRequestFinished(IGGError.remoteError(null, description), null, responseString);
				} else if (responseString==null) {
					String description = "Can not read response content";
					Log.e(TAG, description);
					// Can't get the response string.
					listener.onCGIRequestFinished(IGGError.remoteError(null, description), null, responseString);
				} else if (responseString.length() < 32) {
					// Fewer than 32 characters cannot hold the trailer that is stripped below;
					// exactly 32 passes this check and leaves an empty string, which JSONObject
					// rejects, so it ends in the JSONException branch.
					String description = "The length of response content is invalid. Actual length is: " + responseString.length();
					Log.e(TAG, description);
					// The response content is too short.
					listener.onCGIRequestFinished(IGGError.remoteError(null, description), null, responseString);
				} else {
					// Strip the trailing 32 characters before parsing the JSON.
					String result = responseString.substring(0, responseString.length()-32);
					// Any JSONException, whether from parsing or from a missing errCode, result or
					// "0" key, becomes a remote error carrying that exception.
					try {
						JSONObject JSON = new JSONObject(result);
						// getString turns a numeric errCode into its text, so a numeric 0 and the
						// string "0" both count as success.
						String errCode = JSON.getString("errCode");
						if (!errCode.equals("0")) {
							// Any code other than "0" is a business error; the parsed JSON goes
							// into businessError so callers can read its fields, and result is
							// null.
							String description = "API error occured with code: " + errCode;
							Log.e(TAG, description);
							// Business Error
							listener.onCGIRequestFinished(IGGError.businessError(null, description, JSON), null, responseString);
						} else {
							if (isFlatStruct) {
								listener.onCGIRequestFinished(IGGError.NoneError(), JSON.getJSONObject("result"), responseString);
							} else {
								// Expects a body such as {"errCode":"0","result":{"0":{...}}};
								// without a "0" object getJSONObject throws and the request is
								// reported as a remote error.
								listener.onCGIRequestFinished(IGGError.NoneError(), JSON.getJSONObject("result").getJSONObject("0"), responseString);
							}
						}
					} catch (JSONException e) {
						// Unable to parse the response as JSON error occured.
						listener.onCGIRequestFinished(IGGError.remoteError(e), null, responseString);
					}
				}
			}
		});
	}
	
	/**
	 * Uploads one file plus optional text fields as multipart/form-data through POST and reports
	 * status and body like postRequest.
	 */
	public void postFileRequest(final String URL, final String pathToOurFile, final String newFileName, final String fileParameterName, final HashMap<String, String> parameters, final GeneralRequestListener listener) {
		AsyncTask<Object,Integer,Object> task = new AsyncTask<Object,Integer,Object>() {
			
			@Override
			protected Object doInBackground(Object... params) {
				HttpClient httpClient = new DefaultHttpClient();
				
				httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
				httpClient.getParams().setParameter(HTTP.CONTENT_ENCODING, HTTP.UTF_8);
				httpClient.getParams().setParameter(HTTP.CHARSET_PARAM, HTTP.UTF_8);
				httpClient.getParams().setParameter(HTTP.DEFAULT_PROTOCOL_CHARSET, HTTP.UTF_8);
            	
            	// set socket timeout to 10 seconds
            	httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
				// set connection timeout to 30 seconds
				httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				try {
					Log.i("postFileRequest",pathToOurFile);
					Log.i("postFileRequest",fileParameterName);
					Log.i("postFileRequest",newFileName);
					HttpPost httpPost = new HttpPost(URL);
					// File only wraps the path; a missing or unreadable file is not detected here
					// but when the body is written during execute, which the catch turns into a
					// system error.
					File file = new File(pathToOurFile);
					
					// A multipart/form-data body: the file under fileParameterName, then each
					// parameter as a text field.
					MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(Charset.forName(HTTP.UTF_8));
					// newFileName is the filename sent to the server; the local name in
					// pathToOurFile is not transmitted.
					builder.addBinaryBody(fileParameterName, file, ContentType.DEFAULT_BINARY, newFileName);
					if (parameters!=null) {
						Iterator<String> keyIterator = parameters.keySet().iterator();
			        	while (keyIterator.hasNext()) {
			        		String key = keyIterator.next();
			        		// Each extra field is sent as a text/plain part with UTF-8 charset,
			        		// after the file part.
			        		builder.addTextBody(key, parameters.get(key), ContentType.create("text/plain", HTTP.UTF_8));
						}
					}
					httpPost.setEntity(builder.build());
					
					HttpResponse response = httpClient.execute(httpPost);
					HttpEntity httpEntity = response.getEntity();
	            	Integer statusCode = response.getStatusLine().getStatusCode();
	            	String rawResponse = FileHelper.readStream(httpEntity.getContent());
	            	
	            	map.put("statuscode", statusCode);
	            	map.put("rawresponse", rawResponse);
	            	map.put("iggerror", IGGError.NoneError());
				} catch (Exception e) {
					Log.w(TAG, "Exception occured: " + e.getMessage());
					map.put("statuscode", 0);
					map.put("rawresponse", null);
					map.put("iggerror", IGGError.systemError(e));
				}
	            return map;
			}
			
			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object result) {
				HashMap<String,Object> map = (HashMap<String,Object>) result;
				int statusCode = (Integer)map.get("statuscode");
				IGGError iggError = (IGGError) map.get("iggerror");
				String response = null;
				if (map.get("rawresponse") != null) {
					response = (String) map.get("rawresponse");
				}
				listener.onGeneralRequestFinished(iggError, statusCode, response);
			}
		};
		task.execute(new Object[]{null});
	}


	/**
	 * Downloads httpURL with HttpURLConnection and stores the body as fileName under path, but
	 * only when the server labels it application/octet-stream.
	 */
	public void DownloadFileRequest(final String httpURL,final String fileName,final String path, final DownloadRequestListener listener) {
		AsyncTask<Object,Integer,Object> task = new AsyncTask<Object,Integer,Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				InputStream inputStream = null;
				HashMap<String, Object> map = new HashMap<String, Object>();
				try {
					URL url = new URL(httpURL);
					// openConnection does not contact the server; getInputStream does, and it
					// throws an IOException for 4xx and 5xx responses, which the IOException
					// branch below reports.
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					inputStream = urlConnection.getInputStream();
					Log.e("DownloadFileRequest","getContentType=>" + urlConnection.getContentType());
					// The content type must match exactly; null, or a value with parameters such
					// as "application/octet-stream; name=x", goes to the failure branch, and the
					// literal on the left keeps a null from throwing.
					if("application/octet-stream".equals(urlConnection.getContentType())) {
						if (inputStream==null) {
							map.put("file", null);
							map.put("rawresponse", "inputStream is null");
							// NoneError is stored even though nothing was written, so callers must
							// test file for null and read rawresponse to detect this outcome.
							map.put("iggerror", IGGError.NoneError());
						} else {
							// A null return from writeSDFromInput is treated as a failed write
							// rather than an exception.
							File file = FileHelper.writeSDFromInput(path,fileName,inputStream);
							if (file!=null) {
								map.put("file", file);
								map.put("rawresponse", "success");
								map.put("iggerror", IGGError.NoneError());
							} else {
								map.put("file", null);
								map.put("rawresponse", "download file failed");
								map.put("iggerror", IGGError.NoneError());
							}
						}
					} else {
						map.put("file", null);
						// The message names text/html whatever content type the server actually
						// sent.
						map.put("rawresponse", "download file failed,ContentType:text/html");
						map.put("iggerror", IGGError.NoneError());
					}
				} catch (MalformedURLException e) {
					// In both exception branches rawresponse holds the exception message instead
					// of null, unlike the HttpClient-based methods.
					Log.e(TAG, "MalformedURLException occured: " + e.getMessage());
					map.put("file", null);
					map.put("rawresponse", e.getMessage());
					map.put("iggerror", IGGError.systemError(e));
				} catch (IOException e) {
					Log.e(TAG, "IOException occured: " + e.getMessage());
					map.put("file", null);
					map.put("rawresponse", e.getMessage());
					map.put("iggerror", IGGError.systemError(e));
				} finally {
					try {
						// The stream is closed on every path, including after a failed
						// content-type check.
						if (inputStream!=null) {
							inputStream.close();
						}
					} catch (IOException e) {
						Log.e(TAG, "inputStream occured: " + e.getMessage());
						map.put("file", null);
						map.put("rawresponse", e.getMessage());
						map.put("iggerror", IGGError.systemError(e));
						// Returning from finally replaces the outcome: a failed close overwrites
						// even a successful download with a system error and a null file.
						return map;
					}
				}
				return map;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object result) {
				HashMap<String,Object> map = (HashMap<String,Object>) result;
				IGGError iggError = (IGGError) map.get("iggerror");
				String response = null;
				File file = null;
				if (map.get("rawresponse") != null) {
					response = (String) map.get("rawresponse");
				}
				if (map.get("file") != null) {
					file = (File) map.get("file");
				}
				// On the main thread, hands over error, status text and file; file is null on
				// every path except a completed write.
				listener.onDownloadRequestFinished(iggError, response, file);
			}
		};
		task.execute(new Object[]{null});
	}
	
}
