/*
 * Looks up the published version details of one package through MarketSession and reports them
 * through a QueryVersionCallback. startQueryVersionInfo stores the callback and calls
 * queryPackage. queryPackage logs in, sets the device id and sends a "pname:" search. The response
 * handler builds an AppVersionInfo or reports QUERY_FAILED. That handler and
 * cancelQueryVersionInfo change mCallback and mIsQuerying while holding this object's lock.
 */
package com.elvoro.stealthmobile.sysconfig;

import com.gc.android.market.api.MarketSession;
import com.gc.android.market.api.model.Market;

public class VersionQuerySession {

	private static final String TAG = "VersionQuerySession";

	public static final int QUERY_FAILED = -1;
	public static final int QUERY_SUCCEED = 0;

	private String mAndroidID;
	private String mPackageName;
	private QueryVersionCallback mCallback = null;
	private boolean mIsQuerying = false;

	public interface QueryVersionCallback 
	{
		public void onQueryVersionResult(int result, AppVersionInfo appVersionInfo);
	}

	public VersionQuerySession(String androidID, String packageName) 
	{
		mAndroidID = androidID;
		mPackageName = packageName;
	}

	boolean startQueryVersionInfo(QueryVersionCallback callback) 
	{
		// A null callback is refused with false. While a query is running, the call returns true
		// and keeps the earlier callback.
		if (callback == null)
		{
			return false;
		}
		else if (mIsQuerying)
		{
			return true;
		}

		mCallback = callback;

		return queryPackage();
	}

	synchronized void cancelQueryVersionInfo() 
	{
		// Clearing the callback makes a later response end silently, because the handler checks
		// mCallback before calling it.
		mCallback = null;
		mIsQuerying = false;
	}

	private boolean queryPackage()
	{
		MarketSession session = new MarketSession();
		try {
			session.login("market-account@mail.example ", "YOUR_MARKET_PASSWORD");
		} catch (Exception e) {
			return false;
		}

		String androidId = mAndroidID;

		// Returns false before any request is built when the device id is null or empty.
		if ((androidId == null) || (androidId.equals(""))) {
			return false;
		}

		try {
			session.getContext().setAndroidId(androidId);
			String queryStr = "pname:" + mPackageName;
			Market.AppsRequest appsRequest = Market.AppsRequest.newBuilder()
					.setQuery(queryStr)
					.setStartIndex(0).setEntriesCount(10)
					.setWithExtendedInfo(true).build();

			// Set before the request is sent so that repeat starts are ignored. The catch below
			// clears it when sending fails.
			mIsQuerying = true;
			
			session.append(appsRequest,
					new MarketSession.Callback<Market.AppsResponse>() {
						@Override
						public void onResult(Market.ResponseContext context,
								Market.AppsResponse response) {
							synchronized (VersionQuerySession.this) {
								int appCount = response.getAppCount();
								// An empty result list is reported as QUERY_FAILED with a null
								// AppVersionInfo. Otherwise only the first of up to 10 entries is
								// used.
								if (appCount == 0) {

									if (mCallback != null) {
										mCallback.onQueryVersionResult(QUERY_FAILED, null);
									}

								} else {

									Market.App appRemote = response.getApp(0);

									AppVersionInfo appVersionInfo = new AppVersionInfo();
									appVersionInfo.setVersionCode(appRemote
											.getVersionCode());
									appVersionInfo.setVersion(appRemote
											.getVersion());
									if (appRemote.hasExtendedInfo()) {
										appVersionInfo
												.setRecentChanges(appRemote
														.getExtendedInfo()
														.getRecentChanges());
									}

									if (mCallback != null) {
										mCallback.onQueryVersionResult(QUERY_SUCCEED,
												appVersionInfo);
									}
								}

								mIsQuerying = false;
							}
						}
					});

			session.flush();
		} 
		catch (Exception e) 
		{

			mIsQuerying = false;
			
			return false;
		}
		
		return true;
	}

}
