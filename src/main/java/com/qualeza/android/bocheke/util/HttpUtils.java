/*
 * Holds one process-wide AsyncHttpClient, built once in a static block, that takes its trust from
 * a certificate shipped in the app's assets and times out after five seconds. Every request helper
 * first checks connectivity, then goes through getClient, which puts a fresh cookie store carrying
 * the current access token on the shared client before returning it. Offline, the helpers send
 * nothing and show a toast, and the handler gets no callback at all. Because the client is static,
 * the cookie store set by the latest getClient call is used by every request sent after it.
 */
package com.qualeza.android.bocheke.util;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.qualeza.android.bocheke.application.BochekeApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 封装的Http请求
 */
public class HttpUtils {

	/**
	 * Assigned only in the static block and shared by every caller; callers reach it through
	 * getClient.
	 */
	private static AsyncHttpClient client;


	/**
	 * In milliseconds, so 5000 gives a five-second timeout.
	 */
	private static final int TIMEOUT = 5000;

	static {
		KeyStore trustStore = null;
		CertificateFactory cf = null;
		try {
			InputStream caInput = null;

			Certificate ca = null;
			try {
				cf = CertificateFactory.getInstance("X.509");
				// The static block runs on first use of HttpUtils and reads the asset through
				// BochekeApplication.getApplication(), so the application has to exist before
				// anything touches this class.
				caInput = new BufferedInputStream(BochekeApplication.getApplication().getAssets().open("q_park.com.cn.cer"));
				ca = cf.generateCertificate(caInput);
			} catch (CertificateException e) {
				e.printStackTrace();
			} finally {
				try {
					if (caInput != null) {
						caInput.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			String keyStoreType = KeyStore.getDefaultType();
			try {
				trustStore = KeyStore.getInstance(keyStoreType);
				// A keystore must be loaded before entries can be set; loading null gives an empty
				// one.
				trustStore.load(null, null);
				// The store holds this one entry under alias "ca", and SSLSocketFactoryEx is built
				// from that store, so server chains are checked against this certificate.
				trustStore.setCertificateEntry("ca", ca);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any checked exception from here on leaves client null.
			SSLSocketFactoryEx sf = new SSLSocketFactoryEx(trustStore);
			// Browser-compatible matching lets a wildcard in the certificate's name cover
			// subdomains at any depth.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			client = new AsyncHttpClient() {
				// Each request gets its own context over the client's shared one (which holds the cookie
				// store): in one shared context a request could read another's connection, already released.
				@Override
				protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
						String contentType, ResponseHandlerInterface responseHandler, Context context) {
					return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
				}
			};
			client.setSSLSocketFactory(sf);
			client.setTimeout(TIMEOUT);
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the cookie store on each call so every host under .example gets the current access
	 * token. Returns null when offline.
	 */
	public static AsyncHttpClient getClient() {
		// A new PersistentCookieStore reads back cookies saved earlier in preferences, so those
		// travel along with the two token cookies added here.
		if (checkNet()) {
			PersistentCookieStore myCookieStore = new PersistentCookieStore(BochekeApplication.getApplication());
			// Two cookies carry the same token, one for the whole parent domain and one for a
			// single host; whatever getAccessToken returns is sent as is.
			BasicClientCookie newCookie = new BasicClientCookie("token", BochekeApplication.getAccessToken());
			newCookie.setVersion(1);
			newCookie.setDomain(".example");
			newCookie.setPath("/");
			BasicClientCookie newCookie2 = new BasicClientCookie("token", BochekeApplication.getAccessToken());
			newCookie2.setVersion(1);
			newCookie2.setDomain("passport.vendor.example");
			newCookie2.setPath("/");
			myCookieStore.addCookie(newCookie);
			myCookieStore.addCookie(newCookie2);
			client.setCookieStore(myCookieStore);
			return client;
		} else {
			return null;
		}
	}


	/**
	 * Offline requests are dropped, so the handler is never called.
	 */
	public static void get(String url, RequestParams params,
						   AsyncHttpResponseHandler responseHandler) {
		if (checkNet()) {
			getClient().get(url, params, responseHandler);
		}
	}

	public static void post(String url, RequestParams params,
							AsyncHttpResponseHandler responseHandler) {
		if (checkNet()) {
			getClient().post(url, params, responseHandler);
		}
	}


	public static void delete(String url, RequestParams params,
							  AsyncHttpResponseHandler responseHandler) {
		if (checkNet()) {
			// This overload takes no context and no headers, and the params go into the request's
			// query.
			getClient().delete(null, url, null, params, responseHandler);
		}
	}


	public static void put(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		if (checkNet()) {
			getClient().put(url, params, responseHandler);
		}
	}


	public static void getCarNum(long carParkId, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		if (checkNet()) {
			// The park id is appended after a double slash, so id 42 ends the path in //42. This
			// path is fixed here rather than taken from URLS.
			getClient().get("https://service.vendor.example/parking/prediction//" + carParkId, params, responseHandler);
		}
	}


	/**
	 * Shows its own short toast whenever it reports no connection.
	 */
	private static boolean checkNet() {
		// Runs before every request, so each request dropped while offline shows its own toast.
		if (!CommonUtils.isConnectingToInternet(BochekeApplication.getApplication())) {
			Toast.makeText(BochekeApplication.getApplication(), "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}

	}


}
