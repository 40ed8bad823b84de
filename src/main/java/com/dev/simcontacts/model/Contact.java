package com.dev.simcontacts.model;

/**
 * A phone contact row: one per distinct number, with its photo thumbnail URI (may be null) and the
 * colour its default avatar is painted in.
 */
public class Contact {

	private String id;
	private String name;
	private String number;
	private String photoUri;
	private int color;

	public Contact(String id, String name, String number, String photoUri, int color) {
		this.id = id;
		this.name = name;
		this.number = number;
		this.photoUri = photoUri;
		this.color = color;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public int getColor() {
		return color;
	}
}
