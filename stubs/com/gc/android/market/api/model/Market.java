/*
 * Stand-in for the app store client's model (android-market-api protobuf messages): the requests,
 * answers and app entries MarketSession exchanges, with the members the app calls.
 */
package com.gc.android.market.api.model;

import java.util.ArrayList;
import java.util.List;

public final class Market {
	private Market() {
	}

	public static final class RequestContext {
		private final String mAndroidId;

		private RequestContext(String androidId) {
			mAndroidId = androidId;
		}

		public String getAndroidId() {
			return mAndroidId;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private String mAndroidId = "";

			public Builder setAndroidId(String androidId) {
				mAndroidId = androidId;
				return this;
			}

			public RequestContext build() {
				return new RequestContext(mAndroidId);
			}
		}
	}

	public static final class AppsRequest {
		private final String mQuery;
		private final long mStartIndex;
		private final int mEntriesCount;
		private final boolean mWithExtendedInfo;

		private AppsRequest(Builder b) {
			mQuery = b.mQuery;
			mStartIndex = b.mStartIndex;
			mEntriesCount = b.mEntriesCount;
			mWithExtendedInfo = b.mWithExtendedInfo;
		}

		public String getQuery() {
			return mQuery;
		}

		public long getStartIndex() {
			return mStartIndex;
		}

		public int getEntriesCount() {
			return mEntriesCount;
		}

		public boolean getWithExtendedInfo() {
			return mWithExtendedInfo;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private String mQuery = "";
			private long mStartIndex = 0;
			private int mEntriesCount = 10;
			private boolean mWithExtendedInfo = false;

			public Builder setQuery(String query) {
				mQuery = query;
				return this;
			}

			public Builder setStartIndex(long startIndex) {
				mStartIndex = startIndex;
				return this;
			}

			public Builder setEntriesCount(int entriesCount) {
				mEntriesCount = entriesCount;
				return this;
			}

			public Builder setWithExtendedInfo(boolean withExtendedInfo) {
				mWithExtendedInfo = withExtendedInfo;
				return this;
			}

			public AppsRequest build() {
				return new AppsRequest(this);
			}
		}
	}

	public static final class AppsResponse {
		private final List<App> mApps;

		public AppsResponse(List<App> apps) {
			mApps = new ArrayList<App>(apps);
		}

		public int getAppCount() {
			return mApps.size();
		}

		public App getApp(int index) {
			return mApps.get(index);
		}
	}

	public static final class App {
		private final String mPackageName;
		private final int mVersionCode;
		private final String mVersion;
		private final ExtendedInfo mExtendedInfo;

		/** extendedInfo may be null. */
		public App(String packageName, int versionCode, String version, ExtendedInfo extendedInfo) {
			mPackageName = packageName;
			mVersionCode = versionCode;
			mVersion = version;
			mExtendedInfo = extendedInfo;
		}

		public String getPackageName() {
			return mPackageName;
		}

		public int getVersionCode() {
			return mVersionCode;
		}

		public String getVersion() {
			return mVersion;
		}

		public boolean hasExtendedInfo() {
			return null != mExtendedInfo;
		}

		public ExtendedInfo getExtendedInfo() {
			return mExtendedInfo;
		}
	}

	public static final class ExtendedInfo {
		private final String mRecentChanges;

		public ExtendedInfo(String recentChanges) {
			mRecentChanges = recentChanges;
		}

		public String getRecentChanges() {
			return mRecentChanges;
		}
	}

	/** What the store says about the exchange: the context the request was made in. */
	public static final class ResponseContext {
		private final String mAndroidId;

		public ResponseContext(String androidId) {
			mAndroidId = androidId;
		}

		public String getAndroidId() {
			return mAndroidId;
		}
	}
}
