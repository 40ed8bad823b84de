package com.dev.simcontacts.model;

/**
 * A phone contact row: one per distinct number, with its photo thumbnail URI (may be null) and the
 * colour its default avatar is painted in.
 */
public class Contact extends ContactEntry {

	private String photoUri;

	public Contact(String id, String name, String number, String photoUri, int color) {
		super(id, name, number, color);
		this.photoUri = photoUri;
	}

	public String getPhotoUri() {
		return photoUri;
	}
}
