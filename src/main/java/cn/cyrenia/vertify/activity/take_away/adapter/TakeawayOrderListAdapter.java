/*
 * Renders each takeaway order as a list row. getView inflates a row, or reuses a recycled one
 * through ViewHolder, then fills the shop name, a summary line and one child row per product. It
 * then picks the status text, the status colour and up to three buttons from the order status
 * string. Each button it binds gets a ButtonClickListener holding the row position and an action
 * code, and onClick maps that code to one method of the OrderBtnClickListener set by the host. The
 * list is kept by reference and only read here.
 */
package cn.cyrenia.vertify.activity.take_away.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyrenia.ckj10941459.HQCHApplication;
import cn.cyrenia.ckj10941459.R;
import cn.cyrenia.ckj10941459.YYGYContants;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.mcd.vo.takeaway.TakeawayProductVo;
import cn.cyrenia.mcd.vo.takeaway.TakewayOrderListVo;

import java.util.ArrayList;

/**
 * 外卖订单列表 adapter类
 */
public class TakeawayOrderListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Read in place by getCount, getItem and getView; only getCount accepts null, and the others
	 * index it directly.
	 */
	private ArrayList<TakewayOrderListVo> orderList;//数据源
	private LayoutInflater inflater;
	private boolean enabled=true;
	/**
	 * onClick calls this without a null check, so it must be set before any row button can be
	 * tapped.
	 */
	private OrderBtnClickListener clickListener;//按钮事件回调
	
	/**
	 * Gets the inflater from the given context once; getView uses it for both order rows and
	 * product rows.
	 */
	public TakeawayOrderListAdapter(ArrayList<TakewayOrderListVo> orderList,Context context){
		this.inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.orderList=orderList;
		this.context=context;
	}
	
	/**
	 * 设置按钮事件监听
	 */
	public void setOrderBtnClickListener(OrderBtnClickListener listener){
		// Takes effect for every row, old and new, because ButtonClickListener reads this field at
		// click time instead of copying it.
		this.clickListener=listener;
	}
	
	
	@Override
	public int getCount() {
		// A null list shows as an empty list rather than failing.
		return orderList==null?0:orderList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the order object itself; a position outside the list throws.
		return orderList.get(position);
	}

	@Override   
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so the view lookups and the
		// background tint run only when a row is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.takeaway_orderlist_item_layout,null);
			holder = new ViewHolder();
			holder.shopNameView=(TextView) convertView.findViewById(R.id.takeaway_orderlist_item_tv_shop);
			holder.shopLayout=(LinearLayout) convertView.findViewById(R.id.takeaway_orderlist_item_ll_shop);
			holder.button1=(TextView) convertView.findViewById(R.id.takeaway_orderlist_item_btn1);
			holder.button2=(TextView) convertView.findViewById(R.id.takeaway_orderlist_item_btn2);
			holder.button3=(TextView) convertView.findViewById(R.id.takeaway_orderlist_item_btn3);
			holder.moreView=(TextView) convertView.findViewById(R.id.takeaway_orderlist_item_tv_more);
			holder.dotView=(TextView) convertView.findViewById(R.id.takeaway_orderlist_item_tv_dot);
			holder.deleteIcon=(ImageView) convertView.findViewById(R.id.takeaway_orderlist_item_iv_delete);
			holder.dynamicRootLayout=(LinearLayout) convertView.findViewById(R.id.takeaway_orderlist_item_ll_dynroot);
			holder.priceAndCountView=(TextView) convertView.findViewById(R.id.takeaway_orderlist_item_tv_priceandcount);
			holder.statusView=(TextView) convertView.findViewById(R.id.takeaway_orderlist_item_tv_status);
			holder.moreLayout=(LinearLayout) convertView.findViewById(R.id.takeaway_orderlist_item_ll_more);
			holder.refundStatusView=(TextView) convertView.findViewById(R.id.takeaway_orderlist_item_tv_refund_status);
			//按钮设置背景色
			GradientDrawable myGrad = (GradientDrawable)holder.button1.getBackground();
			// The cast above needs button1's background to be a GradientDrawable. Tinting once at
			// creation is enough because recycled rows keep the drawable; only button1 is tinted.
			myGrad.setColor(FunctionPublic.convertColor(HQCHApplication.PERSIONCENTER_TOP_COLOR));
			// The tag links the row to its holder so later getView calls can reuse it.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Everything from here on is rebound on every call, since a recycled row still shows the
		// previous order's values.
		holder.shopNameView.setText(orderList.get(position).getShopName());
		// For an order with total number 3 and price 25.5, this reads 共3件商品，实付, then moneyFlag,
		// then 25.5.
		holder.priceAndCountView.setText("共"+orderList.get(position).getTotalNumber()+"件商品，实付"+ YYGYContants.moneyFlag +orderList.get(position).getOrderPrice());
		
		//动态加入商品项
		holder.dynamicRootLayout.removeAllViews();
		// The container was emptied just above so a recycled row drops the previous order's
		// products. Each product then gets a freshly inflated row with its name and an x-prefixed
		// quantity such as x2.
		for(int i=0;i<orderList.get(position).getProductList().size();i++){
			View itemView=inflater.inflate(R.layout.takeaway_orderlist_item_productitem,null);
			
			TextView productNameView=(TextView) itemView.findViewById(R.id.takeaway_orderlist_item_productitem_tv_name);
			TextView productNumberView=(TextView) itemView.findViewById(R.id.takeaway_orderlist_item_productitem_tv_number);
			holder.dynamicRootLayout.addView(itemView);
			
			productNameView.setText(orderList.get(position).getProductList().get(i).getProductName());
			productNumberView.setText("x"+orderList.get(position).getProductList().get(i).getProductNumber());
			
		}
		// The delete icon, more section and refund status are hidden for every order, whatever its
		// status.
		holder.deleteIcon.setVisibility(View.INVISIBLE);
		holder.moreLayout.setVisibility(View.GONE);
		// Status codes are compared as strings: 0 awaiting acceptance, 1 and 2 preparing, 3
		// delivering, 4 pickup, 5 finished, 6 cancelled. Codes 0 to 4 show only button1, as
		// reorder. Any other code matches no branch, so the status and buttons keep what the
		// recycled row last showed.
		if("0".equals(orderList.get(position).getOrderStatus())){
			holder.statusView.setText("待接单");
			FunctionPublic.setTextColor(holder.statusView, "2BBA43");
			holder.button3.setVisibility(View.GONE);
			holder.button2.setVisibility(View.GONE);
			holder.button1.setText("再来一单");
			holder.moreLayout.setVisibility(View.GONE);
			
			// A new listener is set on every bind because the position and action it captures
			// change when the row is recycled; action 4 routes to onOnemoreClick.
			holder.button1.setOnClickListener(new ButtonClickListener(null, position, 4));
		}else if("1".equals(orderList.get(position).getOrderStatus())){
			holder.statusView.setText("备货中");
			FunctionPublic.setTextColor(holder.statusView, "FD8F33");
			holder.button3.setVisibility(View.GONE);
			holder.button2.setVisibility(View.GONE);
			holder.button1.setText("再来一单");
			holder.moreLayout.setVisibility(View.GONE);
			holder.button1.setOnClickListener(new ButtonClickListener(null, position, 4));
		}else if("2".equals(orderList.get(position).getOrderStatus())){
			holder.statusView.setText("备货中");
			FunctionPublic.setTextColor(holder.statusView, "FD8F33");
			holder.button3.setVisibility(View.GONE);
			holder.button2.setVisibility(View.GONE);
			holder.button1.setText("再来一单");
			holder.moreLayout.setVisibility(View.GONE);
			holder.button1.setOnClickListener(new ButtonClickListener(null, position, 4));
		}else if("3".equals(orderList.get(position).getOrderStatus())){
			holder.statusView.setText("正在配送");
			FunctionPublic.setTextColor(holder.statusView, "FD8F33");
			holder.button3.setVisibility(View.GONE);
			holder.button2.setVisibility(View.VISIBLE);
			holder.button1.setText("再来一单");
			holder.button2.setVisibility(View.GONE);
			holder.moreLayout.setVisibility(View.GONE);
			holder.button1.setOnClickListener(new ButtonClickListener(null, position, 4));
			
		}else if("4".equals(orderList.get(position).getOrderStatus())){
			// Type "1" shows 待取货; any other type, including null, shows 店内取货.
			if("1".equals(orderList.get(position).getType())){
				holder.statusView.setText("待取货");
			}else{
				holder.statusView.setText("店内取货");
			}
			FunctionPublic.setTextColor(holder.statusView, "FD8F33");
			holder.button3.setVisibility(View.GONE);
			holder.button1.setText("再来一单");
			holder.button2.setVisibility(View.GONE);
			holder.moreLayout.setVisibility(View.GONE);	
			holder.button1.setOnClickListener(new ButtonClickListener(null, position, 4));
		}else if("5".equals(orderList.get(position).getOrderStatus())){//已完成
			// IsComm "0" means not yet reviewed, so button1 becomes 评价 (action 1, onCommClick);
			// otherwise it becomes 查看评价 (action 2, onCheckCommClick). In both cases button2
			// deletes (action 3) and button3 reorders (action 4).
			if("0".equals(orderList.get(position).getIsComm())){
				holder.statusView.setText("待评价");
				FunctionPublic.setTextColor(holder.statusView, "2BBA43");
				
				holder.button3.setVisibility(View.VISIBLE);
				holder.button2.setVisibility(View.VISIBLE);
				holder.button2.setText("删除订单");
				holder.button1.setText("评价");
				holder.button3.setText("再来一单");
				holder.button1.setOnClickListener(new ButtonClickListener(null, position, 1));
				holder.button2.setOnClickListener(new ButtonClickListener(null, position, 3));
				holder.button3.setOnClickListener(new ButtonClickListener(null, position, 4));
			}else{
				holder.statusView.setText("已完成");
				FunctionPublic.setTextColor(holder.statusView, "999999");
				holder.button3.setVisibility(View.VISIBLE);
				holder.button2.setVisibility(View.VISIBLE);
				holder.button2.setText("删除订单");
				holder.button1.setText("查看评价");
				holder.button3.setText("再来一单");
				
				holder.button1.setOnClickListener(new ButtonClickListener(null, position, 2));
				holder.button2.setOnClickListener(new ButtonClickListener(null, position, 3));
				holder.button3.setOnClickListener(new ButtonClickListener(null, position, 4));
			}
			holder.moreLayout.setVisibility(View.GONE);	
		}else if("6".equals(orderList.get(position).getOrderStatus())){//已取消
			holder.statusView.setText("已取消");
			FunctionPublic.setTextColor(holder.statusView, "999999");
			holder.button3.setVisibility(View.VISIBLE);
			holder.button2.setVisibility(View.VISIBLE);
			holder.button2.setText("删除订单");
			holder.button3.setText("再来一单");
			holder.moreLayout.setVisibility(View.GONE);	
			
			// These settings replace the ones just above. The row ends with button1 as 删除订单
			// (action 3), button2 as 再来一单 (action 4) and button3 hidden.
			holder.button1.setVisibility(View.VISIBLE);
			holder.button2.setVisibility(View.VISIBLE);
			holder.button3.setVisibility(View.GONE);
			holder.button1.setText("删除订单");
			holder.button2.setText("再来一单");
			holder.button1.setOnClickListener(new ButtonClickListener(null, position, 3));
			holder.button2.setOnClickListener(new ButtonClickListener(null, position, 4));
		}
		holder.refundStatusView.setVisibility(View.GONE);
			
		return convertView;
	}


	/**
	 * Caches the row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	static class ViewHolder{
		TextView moreView;
		TextView dotView;
		TextView shopNameView;
		ImageView deleteIcon;
		TextView button1;
		TextView button2;
		TextView button3;
		LinearLayout shopLayout;
		LinearLayout dynamicRootLayout;//商品项容器
		TextView priceAndCountView;//价格以及商品数量
		TextView statusView;//状态
		TextView refundStatusView;//退款详情
		LinearLayout moreLayout;
	}
	
	
	/**
	 * Declared as an inner class so onClick reaches the adapter's current clickListener.
	 */
	class ButtonClickListener implements View.OnClickListener{
		private ImageView imageView;
		private int position;
		private int action;
		/**
		 * position is the list index at bind time and is passed unchanged to the callback.
		 */
		public ButtonClickListener(ImageView imageView,int position,int action){
			this.imageView=imageView;
			this.position=position;
			this.action=action;
		}

		@Override
		public void onClick(View v) {
			// Codes 1 to 6 map to the six interface methods in declaration order. getView assigns
			// only codes 1 to 4, and any other code does nothing.
			switch(action){
			case 1:
				clickListener.onCommClick(position);
				break;
			case 2:
				clickListener.onCheckCommClick(position);
				break;
			case 3:
				clickListener.onDelClick(position);
				break;
			case 4:
				clickListener.onOnemoreClick(position);
				break;
			case 5:
				clickListener.onRefundDetailClick(position);
				break;
			case 6:
				clickListener.onApplyRefund(position);
				break;
			}
		}
	}
	
	
	/**
	 * 按钮点击监听，实现接口，对按钮点击做回调
	 */
	public interface OrderBtnClickListener{
		/**
		 * 评价
		 */
		public void onCommClick(int position);
		
		/**
		 * 对应 查看评价
		 */
		public void onCheckCommClick(int position);
		
		/**
		 * 对应 删除订单
		 */
		public void onDelClick(int position);
		
		/**
		 * 对应 再来一单
		 */
		public void onOnemoreClick(int position);
		
		/**
		 * 对应 查看退单详情
		 */
		public void onRefundDetailClick(int position);
		
		/**
		 * 对应 申请退款
		 */
		public void onApplyRefund(int position);
		
	}
}
