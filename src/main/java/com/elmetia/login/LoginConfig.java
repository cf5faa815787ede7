package com.elmetia.login;

import android.content.Context;

/**
 * How the log-in screens look and whom they tell: the game's callbacks on a successful log-in.
 */
public class LoginConfig {

	/** Whether the screens show their own title bar. */
	public boolean useTitleBar;
	/** 1 restyles the screens' fields and buttons (LoginViewStyler). */
	public int skin;
	/**
	 * Gets a context after a successful log-in.
	 */
	public LoginCallback loginCallback;
	/**
	 * Gets the outcome of a log-in: a success flag, the user id and the error text.
	 */
	public LoginListener loginListener;

	public interface LoginCallback {
		void onLoggedIn(Context context);
	}

	public interface LoginListener {
		void onLoginResult(boolean success, String userId, String error);
	}
}
