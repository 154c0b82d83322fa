/*
 * Holds a calendar's ID, display name and color as strings. The constructor takes them in the
 * order id, display name, color.
 */
package slide.watchFrenzy;

class MyCalendar
{
	public String ID;
	public String Color;
	public String DisplayName;

	public MyCalendar(String id_, String displayName_, String color_)
	{
		this.ID = id_;
		this.DisplayName = displayName_;
		this.Color = color_;
	}
}
