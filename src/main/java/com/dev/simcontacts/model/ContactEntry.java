package com.dev.simcontacts.model;

/**
 * A SIM card entry, with the colour its avatar is painted in.
 */
public class ContactEntry {

	private String id;
	private String name;
	private String number;
	private int color;

	public ContactEntry(String id, String name, String number, int color) {
		this.id = id;
		this.name = name;
		this.number = number;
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

	public int getColor() {
		return color;
	}
}
