/*
 * Holds a watch's Id, Name and LastModified. There is no constructor, so each field starts as null
 * until it is set.
 */
package slide.watchFrenzy;

class MyWatch
{
	String Id;
	String Name;
	Long LastModified;
}
