// Stand-in for Simple Facebook's OnProfileListener (not on the registry): receives the signed-in
// user's profile, or a failure, which callers may leave unhandled.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public abstract class OnProfileListener {

	public abstract void onComplete(Profile response);

	public void onFail(String reason) {
	}
}
