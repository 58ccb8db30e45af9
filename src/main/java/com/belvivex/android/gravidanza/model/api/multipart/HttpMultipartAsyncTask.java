/*
 * Runs one HTTP request off the main thread with HttpURLConnection and hands the result to
 * listeners on the main thread. doInBackground takes everything from the request bean: method,
 * connect timeout, headers, and a body made of either a custom string or form fields, a JSON
 * object and file parts. It then fills a response bean. The listeners, the connection and the
 * opened file streams are kept in fields so onPostExecute and the finally block can reach them.
 */
package com.belvivex.android.gravidanza.model.api.multipart;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HttpMultipartAsyncTask extends
		AsyncTask<HttpMultipartRequestBean, String, HttpMultipartResponseBean> {

	/**
	 * Copied from the bean at the start of doInBackground; if it throws before that, both stay
	 * null and no listener hears of the failure.
	 */
	MultipartResponseListener multipartResponseListener;
	MultipartErrorListener multipartErrorListener;

	HttpURLConnection connection = null;

	/**
	 * Each file opened for upload is added here so the finally block can close it, even when the
	 * copy stops part way.
	 */
	List<FileInputStream> fileInputStreams = new ArrayList<FileInputStream>();

	@Override
	protected HttpMultipartResponseBean doInBackground(
			HttpMultipartRequestBean... req) {

		HttpMultipartResponseBean rb = new HttpMultipartResponseBean();
		try {
			HttpMultipartRequestBean httpMultipartRequestBean = req[0];
			boolean multipartRequest;
			// An explicit flag wins; otherwise the body is multipart only when at least one file
			// is present, so posts without files are form-encoded.
			if (httpMultipartRequestBean.getMultipartedRequest() == null) {
				multipartRequest = (httpMultipartRequestBean.getFiles() != null && httpMultipartRequestBean
						.getFiles().size() > 0);
			} else {
				multipartRequest = httpMultipartRequestBean.getMultipartedRequest();
			}
			/**
			 * Bean delivery
			 */
			this.multipartResponseListener = httpMultipartRequestBean
					.getMultipartResponseListener();
			this.multipartErrorListener = httpMultipartRequestBean
					.getErrorListener();

			/**
			 * Connection Open Param
			 */
			URL url = new URL(httpMultipartRequestBean.getUri());
			connection = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set; any value below 1 falls back to 10000 ms, so 0 or
			// -5 both give 10 s.
			connection
					.setConnectTimeout((httpMultipartRequestBean
							.getTimeoutMillisecond() < 1) ? 10000
							: httpMultipartRequestBean
									.getTimeoutMillisecond());

			/**
			 * Data Param
			 */

			String twoHyphens = "--";
			// Each part opens with "--" plus this boundary, and the last part ends with the
			// boundary followed by "--".
			String boundary = "*****" + Long.toString(System.currentTimeMillis())
					+ "*****";
			String lineEnd = "\r\n";

			connection.setDoInput(true);
			// Method code 1 is POST and 3 is DELETE, the only codes given an output stream; any
			// other code sends a GET.
			connection.setDoOutput(httpMultipartRequestBean.getMethod() == 1
					|| httpMultipartRequestBean.getMethod() == 3);
			connection.setUseCaches(false);
			if (httpMultipartRequestBean.getMethod() == 1) {
				connection.setRequestMethod("POST");
			} else if (httpMultipartRequestBean.getMethod() == 3) {
				connection.setRequestMethod("DELETE");
			} else {
				connection.setRequestMethod("GET");
			}
			connection.setRequestProperty("Connection", "Keep-Alive");
			// Content-Type follows the force flag or the presence of files, not multipartRequest,
			// so the header and the body format can differ when the explicit flag is set. With no
			// files or posts but a JSON object, only Accept is set.
			if (httpMultipartRequestBean.addContentType) {
				if ((httpMultipartRequestBean.getForceAddHeaderMultipart() != null && httpMultipartRequestBean.getForceAddHeaderMultipart())
						|| (httpMultipartRequestBean.getFiles() != null && httpMultipartRequestBean
								.getFiles().size() > 0)) {
					connection.setRequestProperty("Content-Type",
							"multipart/form-data; " + "boundary=" + boundary);
				} else {
					if (httpMultipartRequestBean.getPosts() != null
							&& httpMultipartRequestBean.getPosts().size() > 0) {
						connection
								.setRequestProperty("Content-Type",
										"application/x-www-form-urlencoded;charset=UTF-8");
					} else {
						if (httpMultipartRequestBean.getJsonObject() != null) {
							connection.setRequestProperty("Accept",
									"application/json");
						}
					}
				}
			}
			/**
			 * HeadersStuff
			 */
			if (httpMultipartRequestBean.getHeaders() != null
					&& httpMultipartRequestBean.getHeaders().size() > 0) {
				for (Iterator<String> iMap = httpMultipartRequestBean
						.getHeaders().keySet().iterator(); iMap.hasNext();) {
					String key = iMap.next();
					String val = httpMultipartRequestBean.getHeaders()
							.get(key);
					if (val != null) {
						connection.setRequestProperty(key, val);
					}
				}
			}

			/**
			 * postStuff
			 */
			DataOutputStream outputStream = new DataOutputStream(connection.getDoOutput()
					? connection.getOutputStream() : new ByteArrayOutputStream());
			
			// Without output (GET), the stream above writes to an in-memory buffer that is never
			// sent. A custom body replaces everything else: posts, the JSON object and files are
			// skipped.
			if (httpMultipartRequestBean.getCustomBody() != null){
				
				outputStream.write(httpMultipartRequestBean.getCustomBody().getBytes("UTF-8"));
				
			} else {

				if (httpMultipartRequestBean.getPosts() != null
						&& httpMultipartRequestBean.getPosts().size() > 0) {
	
					for (Iterator<String> iMap = httpMultipartRequestBean.getPosts()
							.keySet().iterator(); iMap.hasNext();) {
						String key = iMap.next();
						String val = httpMultipartRequestBean.getPosts()
								.get(key);
						// Multipart parts are written as text/plain fields; otherwise the pairs
						// are form-encoded with URL escaping, for example "a=1&b=x%26y".
						if (multipartRequest) {
							outputStream.writeBytes(twoHyphens + boundary + lineEnd);
							outputStream
									.writeBytes("Content-Disposition: form-data; name=\""
											+ key + "\"" + lineEnd);
							outputStream.writeBytes("Content-Type: text/plain"
									+ lineEnd);
						}
	
						if (multipartRequest) {
							outputStream.writeBytes(lineEnd);
							outputStream.writeBytes(val);
							outputStream.writeBytes(lineEnd);
						} else {
							outputStream.writeBytes(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(val, "UTF-8"));
							if (iMap.hasNext())
								outputStream.writeBytes("&");
						}
	
					}
				}
	
				// The JSON text follows any fields directly with no part header of its own; in
				// multipart mode only a line end is added after it.
				if (httpMultipartRequestBean.getJsonObject() != null) {
					outputStream.write(httpMultipartRequestBean
							.getJsonObject().toString().getBytes("UTF-8"));
					if (multipartRequest)
						outputStream.writeBytes(lineEnd);
				}
	
				/**
				 * file Stuff
				 */
	
				if (httpMultipartRequestBean.getFiles() != null
						&& httpMultipartRequestBean.getFiles().size() > 0) {
	
					int bytesRead, bytesAvailable, bufferSize;
					int maxBufferSize = 1 * 1024 * 1024;
	
					for (HttpMultipartRequestFile mpf : httpMultipartRequestBean
							.getFiles()) {
						if (mpf != null && mpf.getFileKey() != null
								&& mpf.getFilePath() != null) {
							// The filename sent is the last "/" segment of the path, e.g.
							// "/sdcard/pics/a.jpg" gives "a.jpg".
							String q[] = mpf.getFilePath().split("/");
							int idx = q.length - 1;
							File file = new File(mpf.getFilePath());
							// Registered before any copying, so the finally block closes it even
							// if a later write throws.
							fileInputStreams.add(new FileInputStream(file));							
							outputStream = new DataOutputStream(connection
									.getOutputStream());
							outputStream.writeBytes(twoHyphens + boundary
									+ lineEnd);
							outputStream
									.writeBytes("Content-Disposition: form-data; name=\""
											+ mpf.getFileKey()
											+ "\"; filename=\"" + q[idx] + "\""
											+ lineEnd);
							// Every file part is labelled image/jpeg, with the length taken from
							// File.length().
							outputStream.writeBytes("Content-Type: image/jpeg"
									+ lineEnd);
							outputStream
									.writeBytes("Content-Transfer-Encoding: binary"
											+ lineEnd);
							outputStream.writeBytes("Content-Length: "
									+ file.length() + lineEnd);
							outputStream.writeBytes(lineEnd);
	
							// Chunks are sized by available() and capped at 1 MiB (1 * 1024 * 1024
							// = 1048576 bytes); a 2.5 MiB file goes out as 1 MiB, 1 MiB, then 0.5
							// MiB. When available() reports 0, the read asks for 0 bytes, returns
							// 0 and the loop ends.
							bytesAvailable = fileInputStreams.get(fileInputStreams.size()-1).available();
							bufferSize = Math.min(bytesAvailable, maxBufferSize);
							byte[] buffer = new byte[bufferSize];
							
							// read file and write it into form...
							bytesRead = fileInputStreams.get(fileInputStreams.size()-1).read(
									buffer, 0, bufferSize);
	
							while (bytesRead > 0) {
								outputStream.write(buffer, 0, bufferSize);
	
								bytesAvailable = fileInputStreams.get(fileInputStreams.size()-1)
										.available();
								bufferSize = Math
										.min(bytesAvailable, maxBufferSize);
								bytesRead = fileInputStreams.get(fileInputStreams.size()-1).read(
										buffer, 0, bufferSize);
	
							}	
							
							outputStream.writeBytes(lineEnd);
						}
					}
					// The closing boundary is written once, after the last file.
					outputStream.writeBytes(twoHyphens + boundary
							+ twoHyphens + lineEnd);
				}
			}

			/**
			 * read response
			 */
			InputStream inputStream = connection.getInputStream();

			// getInputStream sends the request and waits for the reply; for an error status it
			// throws an IOException, and control moves to the catch block.
			String result = this.convertStreamToString(inputStream);
			inputStream.close();
			outputStream.flush();
			outputStream.close();

			// response
			rb.setResponse(result);
			rb.setError(null);
			rb.setResponseCode(connection.getResponseCode());
			rb.setHeaders(connection.getHeaderFields());

		} catch (Exception e) {
			Log.e("MultipartRequest", "Multipart Form Upload Error");
			e.printStackTrace();
			String messageError;
			if (e != null && e.getMessage() != null) {
				messageError = e.getMessage();
			} else {
				messageError = "generic error";
			}
			rb.setError(e);
			String serverMessageError = "";
			if (connection != null &&
					connection.getErrorStream() != null) {
				serverMessageError = convertStreamToString(connection
						.getErrorStream());
			}
			rb.setResponse(serverMessageError);
			rb.setResponseError(messageError);
			return rb;
		} finally {

			// Runs on every path, including the return in catch: closes each opened file, ignoring
			// close failures, and drops the connection.
			if(this.fileInputStreams != null && this.fileInputStreams.size() > 0) {
				for (FileInputStream fis : this.fileInputStreams) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
			connection = null;
		}

		return rb;
	}

	@Override
	protected void onPostExecute(HttpMultipartResponseBean result) {
		super.onPostExecute(result);
		if (result != null && result.getError() != null) {
			sendError(result);
		} else {
			sendSuccess(result);
		}
	}

	private void sendSuccess(HttpMultipartResponseBean message) {
		if (multipartResponseListener != null)
			multipartResponseListener.onResponse(message);
	}

	private void sendError(HttpMultipartResponseBean message) {
		if (multipartErrorListener != null)
			multipartErrorListener.onErrorResponse(message);
	}

	/**
	 * Reads with the platform default charset and joins lines without line breaks, so "a\nb"
	 * becomes "ab". A read failure returns what was read so far, and the stream is always closed.
	 */
	private String convertStreamToString(InputStream is) {
		/*
		 * To convert the InputStream to String we use the
		 * BufferedReader.readLine() method. We iterate until the BufferedReader
		 * return null which means there's no more data to read. Each line will
		 * appended to a StringBuilder and returned as String.
		 */
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

}
