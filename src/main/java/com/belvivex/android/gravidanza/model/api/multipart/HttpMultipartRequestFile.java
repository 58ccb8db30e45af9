package com.belvivex.android.gravidanza.model.api.multipart;

/**
 * One file part of a multipart request: the form key and the local path of the file to send.
 */
public class HttpMultipartRequestFile {

	String fileKey;
	String filePath;

	/**
	 * Both values are stored as given; nothing checks that the file exists.
	 */
	public HttpMultipartRequestFile(String fileKey, String filePath) {
		this.fileKey = fileKey;
		this.filePath = filePath;
	}

	public String getFileKey() {
		return fileKey;
	}

	public String getFilePath() {
		return filePath;
	}

}
