/*
 * Product line for a refund submission, written only through setters; every field, count included,
 * is a string, unlike TakeawayProductVo's int count.
 */
package cn.cyrenia.mcd.vo.takeaway;

/**
 * 退款商品（提交用）
 */
public class TakeAwayCommProductVo
{
	private String productId;
	private String count;
	private String standardId;
	private String standardValueId;

	public void setProductId(String productId)
	{
		this.productId = productId;
	}

	public void setCount(String count)
	{
		this.count = count;
	}

	public void setStandardId(String standardId)
	{
		this.standardId = standardId;
	}

	public void setStandardValueId(String standardValueId)
	{
		this.standardValueId = standardValueId;
	}
}
