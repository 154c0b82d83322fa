/*
 * Pairs a file name with its last-modified time, kept as a boxed Long that may be null.
 */
package slide.watchFrenzy;

class MyFile
{
	String FileName;
	Long LastModified;

	MyFile(String fileName_, Long lastModified_)
	{
		this.FileName = fileName_;
		this.LastModified = lastModified_;
	}
}
