/*
 * API element for an image: on top of the ApiElement fields it holds a post reference by luid and
 * by id, one photo value with its file name, and a tag array.
 */
package com.belvivex.android.gravidanza.model.api.entities;

public class ImageEntity extends ApiElement {
	String post_luid;
	String post_id;
	String photo_1;
	String photo_1_filename;
	String[] tags;

	public String getPost_id() {
		return post_id;
	}

	public void setPost_id(final String post_id) {
		this.post_id = post_id;
	}

	public String getPost_luid() {
		return post_luid;
	}

	public void setPost_luid(final String post_luid) {
		this.post_luid = post_luid;
	}

	public String getPhoto_1() {
		return photo_1;
	}

	public void setPhoto_1(final String photo_1) {
		this.photo_1 = photo_1;
	}

	public String getPhoto_1_filename() {
		return photo_1_filename;
	}

	public void setPhoto_1_filename(final String photo_1_filename) {
		this.photo_1_filename = photo_1_filename;
	}

	/**
	 * Returns the stored array itself, so changes to its items show in this entity.
	 */
	public String[] getTags() {
		return tags;
	}

	public void setTags(final String[] tags) {
		this.tags = tags;
	}

}
