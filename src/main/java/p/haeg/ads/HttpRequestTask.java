/*
 * Runs one HTTPS request described by an AdRequest and wraps the status, body text and optional
 * parsed type in a ResponseHolder. call checks the body size first. A body at or over the limit
 * gets a 413 holder without touching the network; otherwise requestWithBody opens the connection,
 * writes any body and reads either the normal or the error stream. Exceptions are reported to
 * ErrorReporter, and the method returns null instead of throwing. equals and hashCode use only the
 * request spec and the response type, so two tasks for the same request compare equal.
 */
package p.haeg.ads;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class HttpRequestTask<T> implements AdTask<ResponseHolder<T>> {
	/**
	 * Read once, when the class loads, from the registry key req_limit, defaulting to 524288 (512
	 * KiB). It is compared with the body's character count, not its encoded byte count.
	 */
	public static final int maxRequestBytes = ServiceLocator.INSTANCE.getGenericRegistry().getInt("req_limit", 524288);
	@NonNull
	public final AdRequest<T> requestSpec;
	@Nullable
	public final Class<T> responseType;
	// Platform default trust managers; null falls back to the default as well.
	public TrustManager[] trustManagers = defaultTrustManagers();


	public HttpRequestTask(@NonNull AdRequest<T> requestSpec, @Nullable Class<T> responseType) {
		this.requestSpec = requestSpec;
		this.responseType = responseType;
	}

	private static TrustManager[] defaultTrustManagers() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			factory.init((KeyStore) null);
			return factory.getTrustManagers();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public ResponseHolder<T> call() throws Exception {
		String body = requestSpec.getBodyString();
		// With the default limit, a 600000-character body returns 413 and never connects; a null
		// body always goes to the network.
		if (body != null && body.length() >= maxRequestBytes) {
			return new ResponseHolder<>(413, null, null, requestSpec.getResponseHandler());
		} else {
			return requestWithBody(body);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		HttpRequestTask<?> that = (HttpRequestTask<?>) o;
		return requestSpec.equals(that.requestSpec) && Objects.equals(responseType, that.responseType);
	}

	/**
	 * No special cleanup is done.
	 */
	@Override
	public void runTask() {
	}

	@Nullable
	public final ResponseHolder<T> requestWithBody(String body) {
		HttpsURLConnection connection = null;
		ResponseHolder<T> response = null;
		try {
			// A missing URL or tag is logged and thrown, so the catch below reports it and the
			// method returns null.
			if (requestSpec == null || requestSpec.getUrl() == null || requestSpec.getTag() == null) {
				Logger2.error("BAD " + "HttpRequest", true);
				throw new Exception();
			}
			// The cast means a URL whose connection is not HTTPS throws ClassCastException, which
			// the catch turns into a null result.
			connection = (HttpsURLConnection) (new URL(requestSpec.getUrl())).openConnection();

			// On API 21 and lower, this replaces the process-wide default socket factory with one
			// built from trustManagers, which affects HTTPS connections created after this point.
			if (Build.VERSION.SDK_INT <= 21) {
				SSLContext sc = SSLContext.getInstance("SSL");
				sc.init(null, trustManagers, new SecureRandom());
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			}
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			if (body != null) connection.setChunkedStreamingMode(0); // a JVM connection refuses a GET in streaming mode
			connection.setRequestMethod(requestSpec.getRequestMethod());
			if (requestSpec.getHeaders() != null) {
				for (Map.Entry<String, String> it : requestSpec.getHeaders().entrySet()) {
					connection.setRequestProperty(it.getKey(), it.getValue());
				}
			}
			if (body != null) {
				connection.setDoOutput(true);
				DataOutputStream localDataOutputStream = new DataOutputStream(connection.getOutputStream());
				// Cacheable requests send the spec's encoded body, not the body string whose size
				// was checked in call.
				if (requestSpec.isCacheable()) {
					localDataOutputStream.write(requestSpec.getEncodedBody().getBytes());
				} else {
					localDataOutputStream.write(body.getBytes());
				}
			}

			connection.connect();
			int responseCode = connection.getResponseCode();
			String data;
			// Only a 200 reads the input stream. Any other code reads the error body, if there is
			// one, and the response keeps that code.
			if (responseCode == 200) {
				data = this.readStream(connection.getInputStream());
			} else {
				InputStream errorStream = connection.getErrorStream();
				data = errorStream != null ? this.readStream(errorStream) : null;
			}
			// The holder parses data into responseType when one is set; for a non-200 response,
			// data is the error text or null.
			response = new ResponseHolder<>(responseCode, data, this.responseType, requestSpec.getResponseHandler());
			if (response.hasType() && response.getParsed() != null) {
				Logger2.debug("Response As Object:\n" + response.getParsed().toString(), true);
			}

		} catch (Exception e) {
			ErrorReporter.INSTANCE.report(e, "saved_exception", ErrorCategory.SDK_EXCEPTION, "exception", null);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}

		}

		// Null when anything threw before the holder was built.
		return response;
	}

	/**
	 * readLine drops line breaks, so a multi-line body comes back as one joined line. An
	 * IOException partway through returns what was read up to that point.
	 */
	public final String readStream(InputStream in) {
		BufferedReader reader = null;
		StringBuffer response = new StringBuffer();
		try {
			reader = new BufferedReader(new InputStreamReader(in));
			String line = "";
			while ((line = reader.readLine()) != null) {
				response.append(line);
			}
		} catch (IOException e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return response.toString();
	}

	@Override
	public int hashCode() {
		return Objects.hash(requestSpec, responseType);
	}
}
