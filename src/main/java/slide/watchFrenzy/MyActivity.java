package slide.watchFrenzy;

/**
 * An installed application: label and package name.
 */
class MyActivity
{
	// The application name in the device
	public String Name;
	
	// The application packageName
	public String PackageName;

	public MyActivity(String name_, String packageName_)
	{
		Name = name_;
		PackageName = packageName_;
	}
}
