/*
 * Stand-in for the app store client (android-market-api) and the store itself: the store holds no
 * app unless a test has put one in with putApp; a query "pname:<package>" answers that package's
 * entry, any other query the entries whose package name contains it. Requests are kept by append
 * and answered, in order, on the calling thread by flush.
 */
package com.gc.android.market.api;

import com.gc.android.market.api.model.Market;

import java.util.ArrayList;
import java.util.List;

public class MarketSession {
	private static final List<Market.App> sApps = new ArrayList<Market.App>();

	public interface Callback<T> {
		void onResult(Market.ResponseContext context, T response);
	}

	private final Market.RequestContext.Builder mContext = Market.RequestContext.newBuilder();
	private final List<Market.AppsRequest> mRequests = new ArrayList<Market.AppsRequest>();
	private final List<Callback<Market.AppsResponse>> mCallbacks = new ArrayList<Callback<Market.AppsResponse>>();
	private String mAccount = null;

	/** Test hook: puts an app into the store, replacing an earlier entry of the same package. */
	public static void putApp(String packageName, int versionCode, String version, String recentChanges) {
		synchronized (sApps) {
			removeApp(packageName);
			sApps.add(new Market.App(packageName, versionCode, version, new Market.ExtendedInfo(recentChanges)));
		}
	}

	/** Test hook: takes an app out of the store. */
	public static void removeApp(String packageName) {
		synchronized (sApps) {
			for (int i = sApps.size() - 1; i >= 0; i--) {
				if (sApps.get(i).getPackageName().equals(packageName)) {
					sApps.remove(i);
				}
			}
		}
	}

	/** Fails on an empty account or password. */
	public void login(String email, String password) {
		if (null == email || email.trim().length() == 0 || null == password || password.length() == 0) {
			throw new RuntimeException("Login failed: no account or password");
		}
		mAccount = email.trim();
	}

	public Market.RequestContext.Builder getContext() {
		return mContext;
	}

	public void append(Market.AppsRequest request, Callback<Market.AppsResponse> callback) {
		mRequests.add(request);
		mCallbacks.add(callback);
	}

	/** Answers the appended requests in order; fails when not logged in. */
	public void flush() {
		if (null == mAccount) {
			throw new RuntimeException("Not logged in");
		}
		List<Market.AppsRequest> requests = new ArrayList<Market.AppsRequest>(mRequests);
		List<Callback<Market.AppsResponse>> callbacks = new ArrayList<Callback<Market.AppsResponse>>(mCallbacks);
		mRequests.clear();
		mCallbacks.clear();
		Market.ResponseContext context = new Market.ResponseContext(mContext.build().getAndroidId());
		for (int i = 0; i < requests.size(); i++) {
			callbacks.get(i).onResult(context, query(requests.get(i)));
		}
	}

	private static Market.AppsResponse query(Market.AppsRequest request) {
		String query = request.getQuery();
		List<Market.App> found = new ArrayList<Market.App>();
		synchronized (sApps) {
			for (Market.App app : sApps) {
				boolean match = query.startsWith("pname:") ? app.getPackageName().equals(query.substring(6))
						: app.getPackageName().contains(query);
				if (match) {
					found.add(request.getWithExtendedInfo() ? app
							: new Market.App(app.getPackageName(), app.getVersionCode(), app.getVersion(), null));
				}
			}
		}
		int from = (int) Math.min(request.getStartIndex(), found.size());
		int to = Math.min(from + request.getEntriesCount(), found.size());
		return new Market.AppsResponse(found.subList(from, to));
	}
}
