/*
 * Builds TakeawayOrderListAdapter over six orders parsed from lenient JSON and checks the rows
 * getView returns: status text and colour, product lines, and which buttons show. A Proxy listener
 * records every callback as its method name followed by its first argument, and buttons() pairs
 * each visible button's text with the callbacks its click made.
 */
package cn.cyrenia.vertify.activity.take_away.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyrenia.ckj10941459.R;
import cn.cyrenia.mcd.vo.takeaway.TakewayOrderListVo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Order list rows in a caller's ListView, and the callbacks of their buttons. **/
@RunWith(RobolectricTestRunner.class)
public class TakeawayOrderListAdapterTest
{
	/**
	 * The three button slots of a row, checked in this order by buttons().
	 */
	private static final int[] BUTTONS = { R.id.takeaway_orderlist_item_btn1, R.id.takeaway_orderlist_item_btn2, R.id.takeaway_orderlist_item_btn3 };
	private final List<String> calls = new ArrayList<>();
	private TakeawayOrderListAdapter adapter;
	private ListView listView;

	@Before
	public void setUp()
	{
		// Unquoted keys and single quotes, which Gson reads leniently. By index: status 0 with two
		// products, status 4 with and without type, status 5 with isComm 0 and 1, and status 6.
		String json = "[{shopName:'川味小馆',totalNumber:'3',orderPrice:'61.00',orderStatus:'0',productList:[{productName:'宫保鸡丁',productNumber:'2'},{productName:'米饭',productNumber:'1'}]},"
				+ "{orderStatus:'4',type:'1',productList:[{productName:'牛肉面',productNumber:'1'}]},{orderStatus:'4',productList:[]},"
				+ "{orderStatus:'5',isComm:'0',productList:[]},{orderStatus:'5',isComm:'1',productList:[]},{orderStatus:'6',productList:[]}]";
		ArrayList<TakewayOrderListVo> orders = new Gson().fromJson(json, new TypeToken<ArrayList<TakewayOrderListVo>>() {}.getType());
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		listView = new ListView(caller);
		adapter = new TakeawayOrderListAdapter(orders, caller);
		// A click on row 3's delete button adds onDelClick3; as the expected strings show, the
		// first argument is the row's position.
		adapter.setOrderBtnClickListener((TakeawayOrderListAdapter.OrderBtnClickListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { TakeawayOrderListAdapter.OrderBtnClickListener.class }, (proxy, method, args) -> calls.add(method.getName() + args[0])));
		listView.setAdapter(adapter);
	}

	private static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The shown buttons' texts and what each tap called back, "text>callback" each. **/
	private String buttons(View row)
	{
		List<String> out = new ArrayList<>();
		for (int id : BUTTONS)
			if (row.findViewById(id).getVisibility() == View.VISIBLE)
			{
				// Cleared for each button, so an entry lists only that click's callbacks, and an
				// empty list marks a button whose click called nothing.
				calls.clear();
				row.findViewById(id).performClick();
				out.add(text(row, id) + ">" + calls);
			}
		return out.toString();
	}

	@Test
	public void rowShowsOrderAndReorders()
	{
		View row = adapter.getView(0, null, listView);
		assertEquals("川味小馆", text(row, R.id.takeaway_orderlist_item_tv_shop));
		assertEquals("待接单", text(row, R.id.takeaway_orderlist_item_tv_status));
		assertEquals(0xff2bba43, ((TextView) row.findViewById(R.id.takeaway_orderlist_item_tv_status)).getCurrentTextColor());
		assertEquals("共3件商品，实付￥61.00", text(row, R.id.takeaway_orderlist_item_tv_priceandcount));
		LinearLayout products = row.findViewById(R.id.takeaway_orderlist_item_ll_dynroot);
		assertEquals(2, products.getChildCount());
		assertEquals("x2", text(products.getChildAt(0), R.id.takeaway_orderlist_item_productitem_tv_number));
		// The button background must be a GradientDrawable, or this cast throws.
		assertEquals(0xfffd8f33, ((GradientDrawable) row.findViewById(R.id.takeaway_orderlist_item_btn1).getBackground()).getColor().getDefaultColor());
		assertEquals("[再来一单>[onOnemoreClick0]]", buttons(row));
	}

	@Test
	public void recycledRowShowsOnlyItsOwnOrder()
	{
		// Row 0 is reused for row 1; a single product line means the old two were removed, and the
		// callback must carry position 1, not 0.
		View row = adapter.getView(1, adapter.getView(0, null, listView), listView);
		assertEquals(1, ((LinearLayout) row.findViewById(R.id.takeaway_orderlist_item_ll_dynroot)).getChildCount());
		assertEquals("[再来一单>[onOnemoreClick1]]", buttons(row));
	}

	@Test
	public void pickupLabelFollowsType()
	{
		assertEquals("待取货", text(adapter.getView(1, null, listView), R.id.takeaway_orderlist_item_tv_status));
		// Both orders have status 4; only the one with type 1 shows the first label.
		assertEquals("店内取货", text(adapter.getView(2, null, listView), R.id.takeaway_orderlist_item_tv_status));
	}

	@Test
	public void completedAndCancelledOrdersOfferTheirActions()
	{
		// With status 5, isComm 0 offers a review and isComm 1 offers viewing it.
		assertEquals("[评价>[onCommClick3], 删除订单>[onDelClick3], 再来一单>[onOnemoreClick3]]", buttons(adapter.getView(3, null, listView)));
		assertEquals("[查看评价>[onCheckCommClick4], 删除订单>[onDelClick4], 再来一单>[onOnemoreClick4]]", buttons(adapter.getView(4, null, listView)));
		View cancelled = adapter.getView(5, null, listView);
		assertEquals("已取消", text(cancelled, R.id.takeaway_orderlist_item_tv_status));
		assertEquals("[删除订单>[onDelClick5], 再来一单>[onOnemoreClick5]]", buttons(cancelled));
	}
}
