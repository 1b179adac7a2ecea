/*
 * Product line read from server JSON and exposed through getters only. It carries two quantities:
 * count is an int, left at 0 when absent, while productNumber is a string, as in the order list
 * sample parsed by Gson.
 */
package cn.cyrenia.mcd.vo.takeaway;

/**
 * 外卖商品项
 */
public class TakeawayProductVo
{
	private String productId;
	private String productName;
	private String standardId;
	private String standardValueId;
	private String standardStr;
	private String productPic;
	private int count;
	private String productNumber;

	public String getProductId()
	{
		return productId;
	}

	public String getProductName()
	{
		return productName;
	}

	public String getStandardId()
	{
		return standardId;
	}

	public String getStandardValueId()
	{
		return standardValueId;
	}

	public String getStandardStr()
	{
		return standardStr;
	}

	public String getProductPic()
	{
		return productPic;
	}

	public int getCount()
	{
		return count;
	}

	public String getProductNumber()
	{
		return productNumber;
	}
}
