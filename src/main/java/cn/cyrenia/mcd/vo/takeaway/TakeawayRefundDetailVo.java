/*
 * Refund detail read from server JSON: the products, the pay type as an int, and the delivery fee
 * and refund price kept as strings.
 */
package cn.cyrenia.mcd.vo.takeaway;

import java.util.ArrayList;

/**
 * 退单详情：商品、配送费、退款金额
 */
public class TakeawayRefundDetailVo
{
	private ArrayList<TakeawayProductVo> productList;
	private int payType;
	private String deliveryFee;
	private String refundPrice;

	public ArrayList<TakeawayProductVo> getProductList()
	{
		return productList;
	}

	public int getPayType()
	{
		return payType;
	}

	public String getDeliveryFee()
	{
		return deliveryFee;
	}

	public String getRefundPrice()
	{
		return refundPrice;
	}
}
