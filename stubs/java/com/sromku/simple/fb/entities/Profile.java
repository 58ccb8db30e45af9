// Stand-in for Simple Facebook's Profile (not on the registry): a Facebook user's profile; the
// stand-in never signs anyone in, so none is ever made.
package com.sromku.simple.fb.entities;

public final class Profile {

	private String id;
	private String name;
	private String firstName;
	private String lastName;
	private String email;
	private String gender;
	private String birthday;

	private Profile() {
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}
}
