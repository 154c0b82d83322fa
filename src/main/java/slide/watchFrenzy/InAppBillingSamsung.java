/*
 * Offers Init, LaunchPurchase and RestorePurchases; each body is empty and returns at once.
 */
package slide.watchFrenzy;

import android.app.Activity;

public class InAppBillingSamsung
{
	public static void Init(Activity activity_)
	{
	}

	public static void LaunchPurchase(String sku_)
	{
	}
	
	public static void RestorePurchases()
	{
	}
}
