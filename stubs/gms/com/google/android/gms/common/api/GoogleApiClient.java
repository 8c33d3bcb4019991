/*
 * Stand-in for Google Play services' GoogleApiClient, which no registry here serves: only the
 * members that HomePageActivity calls. It reaches no Google service; it only keeps whether the
 * app has connected it.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

	private boolean mConnected;

	/**
	 * Connects at once, unlike the real client, which connects asynchronously.
	 */
	public void connect() {
		mConnected = true;
	}

	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public static class Builder {

		public Builder(Context context) {
		}

		public Builder addApi(Object api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient();
		}
	}
}
