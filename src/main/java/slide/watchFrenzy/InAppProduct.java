/*
 * Pairs a product SKU with an IsManaged flag, both set once by the constructor.
 */
package slide.watchFrenzy;

class InAppProduct
{
	boolean IsManaged;
	String Sku;
	
	public InAppProduct(String sku_, boolean isManaged_)
	{
		Sku = sku_;
		IsManaged = isManaged_;
	}
}
