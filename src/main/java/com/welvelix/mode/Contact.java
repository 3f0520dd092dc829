/*
 * Holds a contact's id and image as public strings that default to empty.
 */
package com.welvelix.mode;

public class Contact {
	public String id = "";
	public String image = "";
}
