package com.pelmetia.rsl;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebServiceUtils {

	/**
	 * The client of every batch. It goes through the JVM's http.proxyHost / http.proxyPort when
	 * they are set.
	 */
	public static HttpClient getHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		String proxyHost = System.getProperty("http.proxyHost");
		if (proxyHost != null && proxyHost.length() > 0) {
			int proxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, proxyPort));
		}
		return client;
	}
}
