/*
 * Stand-in for Google Play services' App Indexing Action, which no registry here serves: only the
 * members that HomePageActivity calls.
 */
package com.google.android.gms.appindexing;

/**
 * A Builder collects a type, object and status, and build copies them unchanged into an Action
 * whose toString joins all three with spaces.
 */
public final class Action {

	public static final String TYPE_VIEW = "http://schema.org/ViewAction";
	public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

	private final String mType;
	private final Thing mObject;
	private final String mStatus;

	private Action(String type, Thing object, String status) {
		mType = type;
		mObject = object;
		mStatus = status;
	}

	@Override
	public String toString() {
		return mType + " " + mObject + " " + mStatus;
	}

	public static final class Builder {

		private final String mType;
		private Thing mObject;
		private String mStatus;

		public Builder(String type) {
			mType = type;
		}

		public Builder setObject(Thing object) {
			mObject = object;
			return this;
		}

		public Builder setActionStatus(String status) {
			mStatus = status;
			return this;
		}

		public Action build() {
			return new Action(mType, mObject, mStatus);
		}
	}
}
