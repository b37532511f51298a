/*
 * Fetches HTTP resources with HttpURLConnection through static methods. Two return the whole body
 * of a 200 reply as one string, either directly or through an HTTP proxy. Two return the open
 * connection after following 302 redirects by calling themselves with the Location header. Non-200
 * replies surface as FileNotFoundException in the string methods and as null in the connection
 * methods. An instance only holds a DefaultHttpClient configured with timeouts, buffer size,
 * redirect handling and a user agent, plus the Context passed in.
 */
package com.sun.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class MyHttpClient
{

	private static final int CONN_TIME_OUT = 10000; // 连接超时时间
	private static final int READ_TIME_OUT = 10000; // 数据传输超时时间
	private static final int BUFFER_SIZE = 1024 * 8; // buffer 长度
	private static final String USER_AGENT = "SAMSUNG_GT-I9008_TD/1.0 OPhone/2.0 (Linux; Android 2.1) Release/5.1.2010 Browser/WAP2.0 (AppleWebKit/530.17) Profile/MIDP-2.1 Configuration/CLDC-1.1";

	private Context context;

	private DefaultHttpClient httpClient;

	/**
	 * Timeouts of 10000 ms for connecting and for reading, and an 8 * 1024 = 8192 byte socket
	 * buffer, are set on the params before the client is built from them.
	 */
	public MyHttpClient(Context context)
	{
		BasicHttpParams httpParam = new BasicHttpParams();

		// 设置连接超时
		HttpConnectionParams.setConnectionTimeout(httpParam, CONN_TIME_OUT);
		// 设置数据传输超时
		HttpConnectionParams.setSoTimeout(httpParam, READ_TIME_OUT);
		// 设置 buffer 长度
		HttpConnectionParams.setSocketBufferSize(httpParam, BUFFER_SIZE);

		// 是否处理重定向
		HttpClientParams.setRedirecting(httpParam, true);

		// 设置 user-agent
		HttpProtocolParams.setUserAgent(httpParam, USER_AGENT);

		httpClient = new DefaultHttpClient(httpParam);

		this.context = context;
	}

	/**
	 * 通过代理以 GET 方式获取 http 响应内容
	 * 
	 * @param urlString
	 * @param proxyHost
	 * @param proxyPort
	 * @return 响应内容
	 * @throws IOException
	 */
	public static String getRespString(String urlString, String proxyHost, int proxyPort)
			throws IOException
	{
		URL url = new URL(urlString);

		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection(proxy);

		// These 15-second limits are separate from the 10-second values used by the instance
		// client.
		urlConnection.setConnectTimeout(15 * 1000);
		urlConnection.setReadTimeout(15 * 1000);
		urlConnection.connect();

		int status = urlConnection.getResponseCode();
		// The reply is read with the charset named in this header, e.g. "utf-8" in
		// "text/xml; charset=utf-8", or with the platform default charset when it names none.
		String contentTypeString = urlConnection.getHeaderField("Content-Type");
		Matcher charset = Pattern.compile("(?i)charset=\"?([^\";\\s]+)").matcher(
				contentTypeString == null ? "" : contentTypeString);
		String charsetName = charset.find() ? charset.group(1) : Charset.defaultCharset().name();
		// getResponseCode gives -1 when the reply is not valid HTTP, and that becomes a plain
		// IOException.
		if (status <= 0)
		{
			throw new IOException();
		}

		// Any other status, redirects included, is reported as FileNotFoundException without the
		// code.
		if (status != HttpURLConnection.HTTP_OK)
		{
			throw new FileNotFoundException();
		}
		StringBuffer sb = new StringBuffer();

		BufferedReader bReader = new BufferedReader(
				new InputStreamReader(urlConnection.getInputStream(), charsetName));

		String nextline = null;
		nextline = bReader.readLine();
		if (nextline != null)
		{
			sb.append(nextline);
			// Reading goes on to the end of the reply. Line breaks are dropped, so the lines are
			// joined with nothing between them.
			while ((nextline = bReader.readLine()) != null)
			{
				sb.append(nextline);
			}
		}


		return sb.toString();
	}

    /**
     * 以 GET 方式获取 http 响应内容
     *
     * @param urlString
     * @return 响应内容
     * @throws IOException
     */
    public static String getRespString(String urlString)
            throws IOException
    {
        URL url = new URL(urlString);

        HttpURLConnection urlConnection=(HttpURLConnection) url.openConnection();

        urlConnection.setConnectTimeout(15 * 1000);
        urlConnection.setReadTimeout(15 * 1000);
        urlConnection.connect();

        int status = urlConnection.getResponseCode();
        if (status <= 0)
        {
            throw new IOException();
        }

        if (status != HttpURLConnection.HTTP_OK)
        {
            throw new FileNotFoundException();
        }
        StringBuffer sb = new StringBuffer();

        BufferedReader bReader = new BufferedReader(
                new InputStreamReader(urlConnection.getInputStream()));

        String nextline = null;
        nextline = bReader.readLine();
        if (nextline != null)
        {
            sb.append(nextline);
            while ((nextline = bReader.readLine()) != null)
            {
                sb.append(nextline);
            }
        }


        // The joined text is encoded with the platform default charset and decoded again with the
        // same charset before it is returned.
        return new String(sb.toString().getBytes());
    }

	/**
	 * 打开 http 连接，跟随 302 跳转
	 * 
	 * @param urlString
	 * @param referer
	 * @param port
	 * @return HttpURLConnection or null
	 * @throws IOException
	 */
	public static HttpURLConnection getRespInputStream(String urlString, String referer, int port)
			throws IOException
	{

		URL url = new URL(urlString);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		if (urlConnection == null)
		{
			throw new IOException("URLConnection instance is null");
		}
		if (referer != null)
		{
			urlConnection.setRequestProperty("referer", referer);
		}

		// Requests to any URL containing "chinavoice" get a mobile browser user agent, a zero
		// content length and keep-alive. They also get a fixed referer that replaces any referer
		// set above.
		if (urlString.contains("chinavoice"))
		{
			urlConnection
					.setRequestProperty(
							"User-Agent",
							"Mozilla/5.0 (Linux; U; Android 2.3.3; zh-cn; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
			urlConnection.setRequestProperty("Content-length", "0");
			urlConnection.setRequestProperty("referer", "http://ting.baidu.com/");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
		}

		urlConnection.connect();

		int status = urlConnection.getResponseCode();
		// Only 302 is followed. The Location value becomes the new URL and the same referer and
		// port are passed on, so a chain of 302s recurses once per hop; 301 and other codes give
		// null.
		if (status == HttpURLConnection.HTTP_MOVED_TEMP)
		{
			String location = urlConnection.getHeaderField("Location");

			return getRespInputStream(location, referer, port);
		}
		else if (status != HttpURLConnection.HTTP_OK)
		{
			return null;
		}

		// The returned connection is already connected with a 200 status. The caller reads its
		// stream and is left to disconnect it.
		return urlConnection;
	}

	/**
	 * 打开 http 连接（可经代理），跟随 302 跳转
	 * 
	 * @param urlString
	 * @param proxyHost
	 * @param proxyPort
	 * @param reference
	 * @return HttpURLConnection or null
	 * @throws IOException
	 */
	public static HttpURLConnection getRespInputStreamWithReference(String urlString,
			String proxyHost, int proxyPort, String reference) throws IOException
	{

		HttpURLConnection urlConnection = null;
		URL url = new URL(urlString);
		// A null or empty proxyHost means a direct connection, and proxyPort is then ignored.
		if (proxyHost != null && proxyHost.length() > 0)
		{
			// A port of zero or below becomes 80, e.g. proxyPort -1 gives 80. That value is also
			// passed to the redirect call below.
			proxyPort = proxyPort > 0 ? proxyPort : 80;
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
			urlConnection = (HttpURLConnection) url.openConnection(proxy);
		}
		else
		{
			urlConnection = (HttpURLConnection) url.openConnection();
		}
		if (urlConnection == null)
		{
			throw new IOException("URLConnection instance is null");
		}

		// Every request from this method carries this fixed user agent, and a referer only when
		// reference is non-null.
		urlConnection.setRequestProperty("User-Agent",
				"OPhone 1.5; Android 1.5(cupcake); Linux 2.6; Webkit");
		if (reference != null)
		{
			urlConnection.setRequestProperty("referer", reference);
		}
		urlConnection.connect();

		int status = urlConnection.getResponseCode();

		if (status == HttpURLConnection.HTTP_MOVED_TEMP)
		{
			String location = urlConnection.getHeaderField("Location");
			return getRespInputStreamWithReference(location, proxyHost, proxyPort, reference);
		}
		else if (status != HttpURLConnection.HTTP_OK)
		{
			return null;
		}

		return urlConnection;
	}

}
