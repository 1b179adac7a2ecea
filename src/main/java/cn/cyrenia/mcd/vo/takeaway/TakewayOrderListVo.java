/*
 * One order in the takeaway order list, filled by Gson from JSON. Every scalar is a string, status
 * codes and amounts included; type and isComm stay null when the JSON omits them.
 */
package cn.cyrenia.mcd.vo.takeaway;

import java.util.ArrayList;

/**
 * 外卖订单列表项
 */
public class TakewayOrderListVo
{
	private String shopName;
	private String totalNumber;
	private String orderPrice;
	private ArrayList<TakeawayProductVo> productList;
	private String orderStatus;
	private String type;
	private String isComm;

	public String getShopName()
	{
		return shopName;
	}

	public String getTotalNumber()
	{
		return totalNumber;
	}

	public String getOrderPrice()
	{
		return orderPrice;
	}

	public ArrayList<TakeawayProductVo> getProductList()
	{
		return productList;
	}

	public String getOrderStatus()
	{
		return orderStatus;
	}

	public String getType()
	{
		return type;
	}

	public String getIsComm()
	{
		return isComm;
	}
}
