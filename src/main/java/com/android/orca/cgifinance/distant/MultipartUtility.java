package com.android.orca.cgifinance.distant;

import android.content.Context;
import android.net.Uri;

import com.android.orca.cgifinance.Constants;
import com.android.orca.cgifinance.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP transport of CgiFinanceApi. Every call is a POST whose form fields go as
 * multipart/form-data, with the session token (Constants.token) in the "token" header. When the
 * server refuses the token (HTTP 401), a new one is fetched through GetTokenWS with the stored
 * credentials, and the request is replayed once through onGetToken.
 */
public class MultipartUtility implements OnGetToken {

	private static final String LINE_FEED = "\r\n";
	private static final String TOKEN_HEADER = "token";
	private static final int METHOD_POST = 1;
	private static final int CONNECT_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 120000;

	/**
	 * Per thread, because the API instance is shared by requests running in parallel. Set while a
	 * token is being fetched, so that a refused token request is not refreshed in turn.
	 */
	private final ThreadLocal<Boolean> mTokenRefresh = new ThreadLocal<Boolean>();
	/**
	 * Charset of the request waiting for a new token, and what its replay gave.
	 */
	private final ThreadLocal<String> mReplayCharset = new ThreadLocal<String>();
	private final ThreadLocal<String> mReplayResponse = new ThreadLocal<String>();
	private final ThreadLocal<CallException> mReplayError = new ThreadLocal<CallException>();

	/**
	 * Network failure, refused reply (HTTP status other than 2xx) or empty reply.
	 */
	public static class CallException extends Exception {

		private static final long serialVersionUID = 1L;

		public CallException(String message) {
			super(message);
		}

		public CallException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Reply of one POST: its HTTP status and its body.
	 */
	private static class HttpReply {
		final int code;
		final String body;

		HttpReply(int code, String body) {
			this.code = code;
			this.body = body;
		}
	}

	/**
	 * Posts params (null means no field; null values are left out) to url and returns the body of
	 * the reply, read in charset. On HTTP 401 the token is renewed and the request sent once more.
	 *
	 * @throws CallException on a network failure or a reply other than 2xx
	 */
	public String sendPostRequest(Context context, String url, String charset,
			HashMap<String, String> params) throws CallException {
		HttpReply reply = post(url, charset, params);

		if (reply.code == HttpURLConnection.HTTP_UNAUTHORIZED && context != null
				&& !Boolean.TRUE.equals(mTokenRefresh.get())) {
			return replayWithNewToken(context, url, charset, params);
		}

		return checkReply(url, reply);
	}

	/**
	 * Hands the body to the parsers: a byte order mark and surrounding white space are removed.
	 * Never returns null.
	 *
	 * @throws CallException when there is no body
	 */
	public String getStringResponse(String rawResponse) throws CallException {
		if (rawResponse == null)
			throw new CallException("Empty reply");

		String response = rawResponse;
		if (response.startsWith("\uFEFF"))
			response = response.substring(1);
		response = response.trim();

		if (response.length() == 0)
			throw new CallException("Empty reply");

		return response;
	}

	/**
	 * Called with the token GetTokenWS fetched: keeps it for the following requests and replays
	 * the refused request. Its reply (or failure) is left for sendPostRequest.
	 */
	@Override
	public void onGetToken(String token, Context context,
			HashMap<String, String> params, Uri uri, int methodType) {
		if (token == null || token.length() == 0) {
			mReplayError.set(new CallException("Token refused"));
			return;
		}

		Constants.token = token;
		try {
			String charset = mReplayCharset.get() != null ? mReplayCharset.get() : "UTF-8";
			mReplayResponse.set(checkReply(uri.toString(), post(uri.toString(), charset, params)));
		} catch (CallException e) {
			mReplayError.set(e);
		}
	}

	private String replayWithNewToken(Context context, String url, String charset,
			HashMap<String, String> params) throws CallException {
		mTokenRefresh.set(Boolean.TRUE);
		mReplayCharset.set(charset);
		mReplayResponse.remove();
		mReplayError.remove();
		try {
			GetTokenWS getTokenWS = new GetTokenWS(this, context, Uri.parse(url), METHOD_POST);
			String token = getTokenWS.getToken();
			if (getTokenWS.onGetToken != null) {
				getTokenWS.onGetToken.onGetToken(token, context, params,
						getTokenWS.method_uri, getTokenWS.methed_type);
			}

			if (mReplayError.get() != null)
				throw mReplayError.get();
			if (mReplayResponse.get() == null)
				throw new CallException("HTTP 401 " + url);
			return mReplayResponse.get();
		} finally {
			mTokenRefresh.remove();
			mReplayCharset.remove();
			mReplayResponse.remove();
			mReplayError.remove();
		}
	}

	private String checkReply(String url, HttpReply reply) throws CallException {
		if (reply.code < 200 || reply.code >= 300)
			throw new CallException("HTTP " + reply.code + " " + url);
		return reply.body;
	}

	/**
	 * One multipart/form-data POST, with the token header when a token is known.
	 */
	private HttpReply post(String url, String charset, HashMap<String, String> params)
			throws CallException {
		String boundary = "===" + System.currentTimeMillis() + "===";
		HttpURLConnection connection = null;
		try {
			byte[] body = buildBody(boundary, charset, params);

			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			connection.setRequestProperty("Accept", "application/json");
			if (Constants.token != null && Constants.token.length() > 0)
				connection.setRequestProperty(TOKEN_HEADER, Constants.token);
			connection.setFixedLengthStreamingMode(body.length);

			OutputStream output = connection.getOutputStream();
			try {
				output.write(body);
				output.flush();
			} finally {
				output.close();
			}

			int code = connection.getResponseCode();
			InputStream input = (code >= 400) ? connection.getErrorStream()
					: connection.getInputStream();
			return new HttpReply(code, read(input, charset));
		} catch (IOException e) {
			throw new CallException("Request failed: " + url, e);
		} catch (RuntimeException e) {
			// e.g. a malformed URL text or a closed network interface
			throw new CallException("Request failed: " + url, e);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * One part per non-null field, then the closing boundary.
	 */
	private byte[] buildBody(String boundary, String charset, HashMap<String, String> params)
			throws UnsupportedEncodingException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> field : params.entrySet()) {
				if (field.getKey() == null || field.getValue() == null)
					continue;
				body.append("--").append(boundary).append(LINE_FEED);
				body.append("Content-Disposition: form-data; name=\"").append(field.getKey())
						.append("\"").append(LINE_FEED);
				body.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
				body.append(LINE_FEED);
				body.append(field.getValue()).append(LINE_FEED);
			}
		}
		body.append("--").append(boundary).append("--").append(LINE_FEED);
		return body.toString().getBytes(charset);
	}

	private String read(InputStream input, String charset) throws IOException {
		if (input == null)
			return "";
		return Utils.readText(input, charset);
	}

}
