/*
 * Connects to Google Play in-app billing through IabHelper and passes product data and completed
 * purchases to native code. Init picks a public key by build flag, builds the SKU list and starts
 * setup. Once setup succeeds it queries the inventory, and that listener sends a string of prices
 * and owned flags to IABInfo. LaunchPurchase starts a purchase, and its result comes back through
 * handleActivityResult. paid_watch_ SKUs are consumed before IABCallback fires, while other SKUs
 * fire it at once. All state is static, so Init must run before LaunchPurchase can reach the
 * helper.
 */
package slide.watchFrenzy;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import slide.watchFrenzy.util.IabHelper;
import slide.watchFrenzy.util.IabResult;
import slide.watchFrenzy.util.Inventory;
import slide.watchFrenzy.util.Purchase;
import slide.watchFrenzy.util.SkuDetails;

public class InAppBillingManager
{
	private static Activity m_activity;
	private static IabHelper mHelper;
    private static ArrayList<String> m_skus;
    private static String base64EncodedPublicKey = "";

	public static void Init(Activity activity_)
	{
		Log.d("iab", "*** IABSTART ***");

		m_activity = activity_;
		
		// The WP flag takes precedence over LWPS, and the last branch covers builds with neither
		// flag set. In each branch the four key parts are appended in order.
		if(Globals.IsWP)
		{
			base64EncodedPublicKey = base64EncodedPublicKey + "YOUR_WP_PUBLIC_KEY_PART_1";
			base64EncodedPublicKey = base64EncodedPublicKey + "YOUR_WP_PUBLIC_KEY_PART_2";
			base64EncodedPublicKey = base64EncodedPublicKey + "YOUR_WP_PUBLIC_KEY_PART_3";
			base64EncodedPublicKey = base64EncodedPublicKey + "YOUR_WP_PUBLIC_KEY_PART_4";
		}
		else if(Globals.IsLWPS)
		{
			base64EncodedPublicKey = base64EncodedPublicKey + "YOUR_LWPS_PUBLIC_KEY_PART_1";
			base64EncodedPublicKey = base64EncodedPublicKey + "YOUR_LWPS_PUBLIC_KEY_PART_2";
			base64EncodedPublicKey = base64EncodedPublicKey + "YOUR_LWPS_PUBLIC_KEY_PART_3";
			base64EncodedPublicKey = base64EncodedPublicKey + "YOUR_LWPS_PUBLIC_KEY_PART_4";
		}
		else
		{
			base64EncodedPublicKey = base64EncodedPublicKey + "YOUR_PUBLIC_KEY_PART_1";
			base64EncodedPublicKey = base64EncodedPublicKey + "YOUR_PUBLIC_KEY_PART_2";
			base64EncodedPublicKey = base64EncodedPublicKey + "YOUR_PUBLIC_KEY_PART_3";
			base64EncodedPublicKey = base64EncodedPublicKey + "YOUR_PUBLIC_KEY_PART_4";
		}
		
		// The helper is built here, but the billing service is only bound when startSetup runs
		// below.
		mHelper = new IabHelper(m_activity, base64EncodedPublicKey);
		
		m_skus = new ArrayList<String>();
		// app_premium is the only SKU in WP builds. Other builds add 104 more, for 105 in all: two
		// paid_watch_ SKUs, then i1 to i100, then two more paid_watch_ SKUs.
		m_skus.add("app_premium");
		
		if(!Globals.IsWP)
		{
			m_skus.add("paid_watch_5");
			m_skus.add("paid_watch_10");
			for(int i = 1; i <= 100; i++)
			{
				m_skus.add("i" + i);
			}
			m_skus.add("paid_watch_20");
			m_skus.add("paid_watch_30");
		}
		
		// IABSTART - Bind the IAB Service
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				// IABSTART - Check we are connected
				if (!result.isSuccess())
				{
					Log.d("iab", "Problem connecting IAB: " + result);
					return;
				}
				else
					Log.d("iab", "Connected IAB");
				
				// IABSTART - Query inventory for all products
				Log.d("iab", "Querying inventory.");
				// Passing true asks for SKU details, which the inventory listener needs for
				// prices. If setup failed, the method returned above, so no query runs and IABInfo
				// is never sent.
				mHelper.queryInventoryAsync(true, m_skus, mGotInventoryListener);
			}
		});
	}
	
	// IABDISPOSE - Dispose of the service
	public static void Destroy()
	{
		// Any exception from dispose is swallowed so shutdown goes on. Nulling mHelper makes
		// handleActivityResult return false from then on.
		Log.d("iab", "*** IABSTOP ***");
		try
		{
			if (mHelper != null)
				mHelper.dispose();
			mHelper = null;
		}
		catch(Exception e) { }
	}
	
	// IABPURCHASE - Launch the purchase flow
	public static void LaunchPurchase(String sku_)
	{
		try
		{
			Log.d("iab", "LaunchPurchase: " + sku_);
			// Store number 3 sends the purchase to InAppBillingSamsung instead of IabHelper. If
			// the helper call throws, for example after Destroy has nulled mHelper, the catch
			// below logs it. For app_premium only, it then opens the store listing.
			if(Globals.StoreNo == 3)
				InAppBillingSamsung.LaunchPurchase(sku_);
			else
				mHelper.launchPurchaseFlow(m_activity, sku_, 50, mPurchaseFinishedListener);
		}
		catch(Exception e)
		{
			SlideUtil.LogException("iab", "LaunchPurchase error", e);
			if(sku_.equals("app_premium"))
				SlideUtil.GoToGooglePlayLink("slide.watchFrenzy.premium");
		}
	}
	
	// IABACTIVITYRESULT - Let the billing helper handle the activity result
	// Returns true if the result was handled
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// With no helper, the result is reported as unhandled so the caller can process it itself.
		if(mHelper == null)
			return false;
			
		Log.d("iab", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	// IABQUERYINVENTORY - Called when the inventory query finishes
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			try
			{
				Log.d("iab", "Query inventory finished.");

				if (result.isFailure())
					Log.d("iab", "Failed to query inventory: " + result);
				else
				{
					Log.d("iab", "Query inventory was successful.");
				
					// If we have pending purchases for consuming, consume them asap.
				
					String iabInfo = "";

					// Each SKU that has details adds sku`price`Y or N~, where Y means the
					// inventory holds a purchase. For example, two SKUs give
					// app_premium`p1`Y~i1`p2`N~. SKUs without details are left out.
					for(String sku : m_skus)
					{
						if(inventory.hasDetails(sku))
						{
							SkuDetails skuDetails = inventory.getSkuDetails(sku);
							iabInfo += sku + "`" + skuDetails.getPrice() + "`" + (inventory.hasPurchase(sku) ? "Y" : "N") + "~";
						
							// An owned paid_watch_ SKU is a purchase that was never consumed.
							// Consuming it now lets mConsumeFinishedListener fire IABCallback for
							// it and lets the SKU be bought again.
							if(sku.startsWith("paid_watch_") && inventory.hasPurchase(sku))
							{
								Log.d("iab", "extra consume2 " + sku);
								mHelper.consumeAsync(inventory.getPurchase(sku),mConsumeFinishedListener);
							}
						}
					}

					iabInfo = SlideUtil.TextRemoveChars(iabInfo, 1);
				
					Log.d("iab", "send " + iabInfo);
				
					// IABInfo gets the entries in the order of m_skus.
					IABInfo(iabInfo); //native
				}
			}
			catch(Exception e) { SlideUtil.LogException("iab", "onQueryInventoryFinished", e); }
		}
	
	};
	
	// IABPURCHASE - Purchase finished
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			// A missing purchase or SKU ends the callback before the result is checked, so such
			// failures are not logged.
			if(purchase == null || purchase.getSku() == null) return;
			String sku = purchase.getSku();
			
			Log.d("iab", "Purchase finished: " + result + ", purchase: " + sku);

			if (result.isSuccess())
			{
				Log.d("iab", "Purchase successful.");
				// IABPURCHASE - Find the item we just purchased
				
				if(sku.startsWith("paid_watch_"))
				{
					// IABCallback for a paid_watch_ SKU waits until consumption succeeds in
					// mConsumeFinishedListener.
					Log.d("iab", "extra consume1 " + sku);
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
				else
					IABCallbackSafe(sku);
			}
			else
				Log.d("iab", "Purchase failed.");
		}
	};
	
	// IABPURCHASE - Consume Step
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			Log.d("iab", "Consumption finished. Purchase: " + purchase.getSku() + ", result: " + result.isSuccess());
			
			// A failed consume sends nothing to native code. The purchase stays owned, so the next
			// inventory query tries to consume it again.
			if(result.isSuccess())
				IABCallbackSafe(purchase.getSku());
		}
	};
	
	static void IABCallbackSafe(final String sku)
	{
		// IABCallback is queued onto the GL view's thread so that native code runs there. If there
		// is no GL view, the callback is dropped.
		if(SlideUtil.mGLView != null)
		{
			SlideUtil.mGLView.queueEvent(new Runnable()
			{ public void run() { IABCallback(sku); } });
		}
	}
	
	/**
	 * IABCallback gets one purchased SKU; IABInfo gets the joined SKU string.
	 */
	public static native void IABCallback(String sku);
	public static native void IABInfo(String info);
}
