// Stand-in for Simple Facebook's Permission (not on the registry): the permissions the app asks for.
package com.sromku.simple.fb;

public enum Permission {

	EMAIL, PUBLIC_PROFILE, USER_ABOUT_ME, USER_BIRTHDAY;

	/** Whether a refused permission was a read or a publish one. */
	public enum Type {
		READ, PUBLISH
	}
}
