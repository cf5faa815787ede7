package com.zalriro.NormalAdventure.iap.util;

/**
 * The answer of a billing call: a Play billing response code (0 OK, 1 user cancelled, 7 item
 * already owned, 8 item not owned), or the helper's -1003 (signature verification failed).
 */
public class IabResult {

	private final int mResponse;

	public IabResult(int response) {
		mResponse = response;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		// Only response 0 counts as success. An already owned answer (7) is not a success here; a
		// caller can tell it apart through getResponse.
		return mResponse == 0;
	}

	@Override
	public String toString() {
		return "IabResult: response " + mResponse;
	}
}
