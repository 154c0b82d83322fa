/*
 * Handles package-added broadcasts. It takes the new package name from the intent data and finds
 * that package among the installed ones. It then loads the package's label and checks its manifest
 * metadata for a watchmaker.watch key.
 */
package slide.watchFrenzy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class InstallReceiver extends BroadcastReceiver
{
	public void onReceive(Context context_, Intent intent_)
	{
		if("android.intent.action.PACKAGE_ADDED".equals(intent_.getAction()))
		{
			// Data such as package:com.example.app splits on the colon into the scheme and the
			// name, so str[1] is the package name. Data with no colon is ignored.
			String[] str = intent_.getData().toString().split(":");
			if(str.length >= 2)
			{
				String packName = str[1];

				PackageManager packageManager = context_.getPackageManager();
				List<PackageInfo> apps = packageManager.getInstalledPackages(0);
				for(int i = 0; i < apps.size(); i++)
				{
					PackageInfo p = apps.get(i);
					if(p.packageName.equals(packName))
					{
						String appName = p.applicationInfo.loadLabel(packageManager).toString();
						try
						{
							// GET_META_DATA is needed for metaData to be filled in. If the package
							// is gone by now, NameNotFoundException is thrown and ignored.
							ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packName, PackageManager.GET_META_DATA);
							if(applicationInfo.metaData != null)
							{
								if(applicationInfo.metaData.containsKey("watchmaker.watch"))
								{
									// This is a watchmaker watch
								}
							}

						}
						catch(PackageManager.NameNotFoundException e) { }
					}
				}
			}
		}
	}
}
