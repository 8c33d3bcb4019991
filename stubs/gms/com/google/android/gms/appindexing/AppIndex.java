/*
 * Stand-in for Google Play services' App Indexing API, which no registry here serves: only the
 * members that HomePageActivity calls. Nothing is sent to Google; it keeps the actions that a
 * connected client has started and not yet ended.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class AppIndex {

	public static final Object API = new Object();

	public static final AppIndexApi AppIndexApi = new AppIndexApi();

	public static class AppIndexApi {

		/** The started actions, each as its Action.toString(). */
		public final List<String> started = new ArrayList<>();

		/**
		 * Returns void, unlike the real method's PendingResult, and records the action only while
		 * the client is connected.
		 */
		public void start(GoogleApiClient client, Action action) {
			if (client.isConnected()) {
				started.add(action.toString());
			}
		}

		public void end(GoogleApiClient client, Action action) {
			if (client.isConnected()) {
				started.remove(action.toString());
			}
		}
	}
}
