/*
 * Drives TakeawayRefundApply through Launcher against a StubServer and checks both what the screen
 * shows and what the server recorded. setUp takes the server before each test; open() brings up
 * the screen for an order, tap() and Launcher.type() are given strings that match the screen's id
 * names, and commit() submits and returns the refund StubServer recorded. The pay-on-delivery
 * tests use T1002, T1001 has two products, and T2001 belongs to another member.
 */
package cn.cyrenia.vertify.activity.take_away;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.cyrenia.ckj10941459.R;
import cn.cyrenia.launch.Launcher;
import cn.cyrenia.stub.StubServer;
import cn.cyrenia.vertify.activity.BaseAct;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The refund screen as the app runs it, against the stub server in this JVM. **/
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakeawayRefundApplyTest
{
	/**
	 * Id names of the reason, commit, payment-state and receiving-method rows, used as tap steps.
	 */
	private static final String REASON = "takeaway_refund_apply_ll_reason", COMMIT = "takeaway_refund_apply_tv_commit",
			STATE = "takeaway_refund_apply_ll_receivestate", WAY = "takeaway_refund_apply_ll_receiveway";
	private StubServer stub;
	/**
	 * Set by open(), which every test calls before reading it.
	 */
	private TakeawayRefundApply screen;

	@Before
	public void setUp() throws Exception
	{
		// Taken anew before each test; refund() and refunds() read only what this server recorded.
		stub = Launcher.startStub();
	}

	private void open(String orderId)
	{
		// The pay-on-delivery tests depend on T1002 getting "4" here while every other order gets
		// "1".
		screen = Launcher.open(orderId, "S01", "T1002".equals(orderId) ? "4" : "1");
	}

	private static void tap(String... steps)
	{
		for (String step : steps)
			Launcher.tap(step);
	}

	private String text(int id)
	{
		// Only for TextView ids; any other view type throws ClassCastException.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private boolean shown(int id)
	{
		// False when the view or any ancestor is not visible, so a hidden parent row also counts
		// as not shown.
		return screen.findViewById(id).isShown();
	}

	private static String toast()
	{
		// Only the last toast, so after several taps it reads the final message alone.
		return ShadowToast.getTextOfLatestToast();
	}

	private static void photo(String name) throws Exception
	{
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The directory may not exist yet in a fresh environment.
		dir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
		// The OR sets full alpha, so each file name gives a fixed opaque colour.
		bitmap.eraseColor(name.hashCode() | 0xff000000);
		try (FileOutputStream out = new FileOutputStream(new File(dir, name)))
		{
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void openShowsProductsAndWholeOrderAmount()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakeawayRefundApply.class).putExtra("orderId", "T1001");
		// Built with create() alone, apart from open(), to see the loading view right after
		// creation.
		Activity loading = Robolectric.buildActivity(TakeawayRefundApply.class, intent).create().get();
		assertEquals(View.VISIBLE, loading.findViewById(R.id.wid_loaddata).getVisibility());
		open("T1001");
		assertFalse(shown(R.id.wid_loaddata));
		assertFalse(shown(R.id.takeaway_refund_apply_ll_receivestate));
		assertEquals(2, Launcher.find("takeaway_refitem_rel_root").size());
		// The amounts fit p101 at 28.00 and p102 at 2.00: the whole order is 2 x 28.00 + 2.00 plus
		// the 5.00 fee = 63.00, since StubServer adds the fee only when all is chosen.
		assertEquals("¥63.00", text(R.id.takeaway_refund_apply_tv_money));
		assertEquals("¥5.00", text(R.id.takeaway_refund_apply_tv_sendfree));
	}

	@Test
	public void openPayOnDeliveryShowsOnlyPaymentState()
	{
		open("T1002");
		assertTrue(shown(R.id.takeaway_refund_apply_ll_receivestate));
		assertFalse(shown(R.id.takeaway_refund_apply_ll_receiveway));
		assertFalse(shown(R.id.takeaway_refund_apply_ll_products));
		assertEquals("¥59.50", text(R.id.takeaway_refund_apply_tv_money));
	}

	@Test
	public void loadFailureShowsErrorAndTapRetries()
	{
		open("T2001"); // another member's order
		// StubServer finds an order only when both orderId and memberId match, so it answers
		// status 0 and the load view stays with its retry text.
		assertTrue(shown(R.id.wid_loaddata));
		assertTrue(Launcher.texts().contains("加载失败，点击重试"));
		// commit() writes synchronously, so the new userId is in place before the retry tap reads
		// it.
		screen.getSharedPreferences(BaseAct.USER_PREFS, Context.MODE_PRIVATE).edit().putString("userId", "m2002").commit();
		tap("wid_loaddata");
		assertFalse(shown(R.id.wid_loaddata));
		assertEquals("¥33.00", text(R.id.takeaway_refund_apply_tv_money));
	}

	@Test
	public void reasonPopupChoosesAndCloses()
	{
		open("T1001");
		// Cancel and the empty area must both close the popup without choosing; no first reason
		// row left means it closed.
		tap(REASON, "takeaway_refundapply_reason_tv_cancel");
		assertTrue(Launcher.find("takeaway_refundapply_reason_ll_reason1").isEmpty());
		tap(REASON, "takeaway_refundapply_reason_emptyview");
		assertTrue(Launcher.find("takeaway_refundapply_reason_ll_reason1").isEmpty());
		tap(REASON, "takeaway_refundapply_reason_ll_reason5");
		assertEquals("没有给承诺的优惠", text(R.id.takeaway_refund_apply_tv_reason));
		assertTrue(Launcher.find("takeaway_refundapply_reason_ll_reason1").isEmpty());
	}

	@Test
	public void paymentStatePaidShowsProductsAndUnpaidHidesThem()
	{
		open("T1002");
		tap(STATE, "takeaway_refundapply_state_ll_reason2");
		assertEquals("已付款", text(R.id.takeaway_refund_apply_tv_receivestate));
		assertTrue(shown(R.id.takeaway_refund_apply_ll_receiveway));
		assertTrue(shown(R.id.takeaway_refund_apply_ll_products));
		tap(STATE, "takeaway_refundapply_state_ll_reason1");
		assertEquals("待付款", text(R.id.takeaway_refund_apply_tv_receivestate));
		assertFalse(shown(R.id.takeaway_refund_apply_ll_receiveway));
		assertFalse(shown(R.id.takeaway_refund_apply_ll_products));
	}

	@Test
	public void receivingMethodShowsAccountRowsExceptForCash()
	{
		open("T1002");
		// Paid comes first, since the receiving-method row stays hidden until then.
		tap(STATE, "takeaway_refundapply_state_ll_reason2", WAY, "takeaway_refundapply_pay_ll_reason1");
		assertEquals("微信", text(R.id.takeaway_refund_apply_tv_receiveway));
		assertTrue(shown(R.id.takeaway_refund_apply_ll_receivenum) && shown(R.id.takeaway_refund_apply_ll_receivename));
		tap(WAY, "takeaway_refundapply_pay_ll_reason3");
		assertEquals("现金", text(R.id.takeaway_refund_apply_tv_receiveway));
		assertFalse(shown(R.id.takeaway_refund_apply_ll_receivenum) || shown(R.id.takeaway_refund_apply_ll_receivename));
		// Switching from cash back to another method must show the account and name rows again.
		tap(WAY, "takeaway_refundapply_pay_ll_reason2");
		assertTrue(shown(R.id.takeaway_refund_apply_ll_receivenum) && shown(R.id.takeaway_refund_apply_ll_receivename));
	}

	private JsonObject commit(String orderId)
	{
		// Every successful commit needs a reason, and StubServer rejects any reason outside 1 to
		// 5; the result is null when nothing was recorded.
		tap(REASON, "takeaway_refundapply_reason_ll_reason1", COMMIT);
		return stub.refund(orderId);
	}

	@Test
	public void untickingARowRefundsOnlyTheTickedProducts()
	{
		open("T1001");
		tap("takeaway_refitem_rel_root#2");
		// Partial refund: p101 alone at count 2 is 2 x 28.00 = 56.00, without the fee.
		assertEquals("¥56.00", text(R.id.takeaway_refund_apply_tv_money));
		// Lowering and raising the count back must leave the partial amount unchanged.
		tap("takeaway_refitem_iv_reduce", "takeaway_refitem_iv_add");
		assertEquals("¥56.00", text(R.id.takeaway_refund_apply_tv_money));
		assertTrue(shown(R.id.takeaway_refund_apply_tv_someref));
		TextView fee = screen.findViewById(R.id.takeaway_refund_apply_tv_sendfree);
		assertTrue((fee.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		JsonObject refund = commit("T1001");
		// "1" marks a partial refund; the whole-order tests expect "2".
		assertEquals("1", refund.get("refundType").getAsString());
		assertEquals("[{\"productId\":\"p101\",\"count\":\"2\",\"standardId\":\"st1\",\"standardValueId\":\"sv11\"}]",
				refund.get("refundProductList").toString());
	}

	@Test
	public void reducingACountRefundsThatCount()
	{
		open("T1001");
		tap("takeaway_refitem_iv_reduce");
		assertEquals("1", text(R.id.takeaway_refitem_tv_num));
		// One of each product, 28.00 + 2.00, again without the fee.
		assertEquals("¥30.00", text(R.id.takeaway_refund_apply_tv_money));
		JsonObject refund = commit("T1001");
		assertEquals("1", refund.get("refundType").getAsString());
		assertEquals("[{\"productId\":\"p101\",\"count\":\"1\",\"standardId\":\"st1\",\"standardValueId\":\"sv11\"},"
				+ "{\"productId\":\"p102\",\"count\":\"1\",\"standardId\":\"\",\"standardValueId\":\"\"}]", refund.get("refundProductList").toString());
	}

	@Test
	public void wholeOrderComesBackByCountTickAndSelectAll()
	{
		open("T1001");
		// Back at full count with every row ticked, the amount is the whole order again.
		tap("takeaway_refitem_iv_reduce", "takeaway_refitem_iv_add");
		assertEquals("¥63.00", text(R.id.takeaway_refund_apply_tv_money));
		assertFalse(shown(R.id.takeaway_refund_apply_tv_someref));
		tap("takeaway_refitem_rel_root#2", "takeaway_refitem_rel_root#2");
		assertFalse(shown(R.id.takeaway_refund_apply_tv_someref));
		// Select all here unticks everything, leaving nothing to refund.
		tap("takeaway_refund_apply_ll_selectall");
		assertEquals("¥0", text(R.id.takeaway_refund_apply_tv_money));
		// After a count is lowered, select all must restore the whole order, count 2 included.
		tap("takeaway_refitem_iv_reduce", "takeaway_refund_apply_ll_selectall");
		assertEquals("¥63.00", text(R.id.takeaway_refund_apply_tv_money));
		assertEquals("2", text(R.id.takeaway_refitem_tv_num));
		JsonObject refund = commit("T1001");
		assertEquals("2", refund.get("refundType").getAsString());
		assertEquals(2, refund.getAsJsonArray("refundProductList").size());
		assertEquals("2", refund.getAsJsonArray("refundProductList").get(0).getAsJsonObject().get("count").getAsString());
	}

	@Test
	public void picturesArePickedScaledShownAndRemoved() throws Exception
	{
		photo("a.jpg");
		photo("b.jpg");
		open("T1001");
		// Picks the two photos written above and confirms the choice in the picker.
		tap("takeaway_refund_apply_ll_pic", "mis_grid#2", "mis_grid#3", "mis_commit");
		GridView grid = screen.findViewById(R.id.takeaway_refund_apply_gridview_pic);
		// Two pictures plus the add tile, which stays last.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("000000", grid.getAdapter().getItem(2));
		for (int i = 0; i < 2; i++)
		{
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			// Bounds only, so the sizes are of the files at the grid's paths, not of any bitmap
			// the grid displays: 1280x960 written, 640x480 expected.
			BitmapFactory.decodeFile((String) grid.getAdapter().getItem(i), bounds);
			assertEquals(640, bounds.outWidth);
			assertEquals(480, bounds.outHeight);
		}
		tap("takeaway_refund_apply_gridview_pic#1");
		// Tapping a picture removes it, leaving one picture and the add tile.
		assertEquals(2, grid.getAdapter().getCount());
		tap("takeaway_refund_apply_gridview_pic#2");
		// The picker opened again counts the one remaining picture.
		assertTrue(Launcher.texts().contains("完成(1/9)"));
	}

	@Test
	public void pickerCameraReturnsThePhotoAsAFile()
	{
		open("T1001");
		tap("takeaway_refund_apply_ll_pic", "mis_grid#1");
		Activity picker = (Activity) Launcher.find("mis_grid").get(0).getContext();
		// Fakes the camera returning a 320x240 bitmap under "data".
		shadowOf(picker).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
		assertTrue(picker.isFinishing());
		String path = shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result").get(0);
		// The file at the returned path must keep the camera bitmap's width.
		assertEquals(320, BitmapFactory.decodeFile(path).getWidth());
	}

	@Test
	public void submitSendsFieldsAndPicturesThenCloses() throws Exception
	{
		photo("a.jpg");
		open("T1001");
		tap("takeaway_refund_apply_ll_pic", "mis_grid#2", "mis_commit");
		Launcher.type("takeaway_refund_apply_et", "汤洒了");
		JsonObject refund = commit("T1001");
		assertEquals("退单申请成功", toast());
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("1", refund.get("reason").getAsString());
		assertEquals("汤洒了", refund.get("remark").getAsString());
		// For T1001, StubServer accepts only this member's id together with the matching token and
		// a checkFlag it can decrypt.
		assertEquals("m1001", refund.get("memberId").getAsString());
		assertEquals("1", refund.get("payType").getAsString());
		assertEquals("2", refund.get("payStatus").getAsString());
		// An online-paid whole order sends payType 1, payStatus 2 and onlinePayType 0.
		assertEquals("0", refund.get("onlinePayType").getAsString());
		assertEquals("2", refund.get("refundType").getAsString());
		assertEquals(1, refund.getAsJsonArray("pictures").size()); // the add tile is not uploaded
	}

	@Test
	public void submitNeedsAReason()
	{
		open("T1001");
		tap(COMMIT);
		assertEquals("请选择退款原因", toast());
		assertTrue(stub.refunds().isEmpty());
	}

	@Test
	public void failureAnswerToastsAndStays()
	{
		open("T1001");
		commit("T1001");
		// StubServer refuses a second refund for an orderId it already recorded, so this commit
		// gets status 0.
		open("T1001");
		commit("T1001");
		assertEquals("退单申请失败", toast());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void payOnDeliveryPaidChecksEachFieldThenSendsThem()
	{
		open("T1002");
		tap(REASON, "takeaway_refundapply_reason_ll_reason1", COMMIT);
		// The checks run in order, reason, payment state, method, account, name, and each missing
		// one toasts without sending.
		assertEquals("请选择付款状态", toast());
		tap(STATE, "takeaway_refundapply_state_ll_reason2", COMMIT);
		assertEquals("请选择收款方式", toast());
		tap(WAY, "takeaway_refundapply_pay_ll_reason2", COMMIT);
		assertEquals("请填写收款账号", toast());
		Launcher.type("takeaway_refund_apply_et_receiptaccount", "zfb_li4");
		tap(COMMIT);
		assertEquals("请填写收款姓名", toast());
		assertTrue(stub.refunds().isEmpty());
		Launcher.type("takeaway_refund_apply_et_receiptname", "李四");
		tap(COMMIT);
		JsonObject refund = stub.refund("T1002");
		assertEquals("2", refund.get("payType").getAsString());
		assertEquals("2", refund.get("payStatus").getAsString());
		// The second receiving method is sent as 2, and cash as 3 in the next test.
		assertEquals("2", refund.get("onlinePayType").getAsString());
		assertEquals("zfb_li4", refund.get("receiptAccount").getAsString());
		assertEquals("李四", refund.get("receiptName").getAsString());
	}

	@Test
	public void payOnDeliveryCashNeedsNoAccountOrName()
	{
		open("T1002");
		tap(STATE, "takeaway_refundapply_state_ll_reason2", WAY, "takeaway_refundapply_pay_ll_reason3");
		JsonObject refund = commit("T1002");
		assertEquals("退单申请成功", toast());
		assertEquals("2", refund.get("payStatus").getAsString());
		assertEquals("3", refund.get("onlinePayType").getAsString());
	}

	@Test
	public void payOnDeliveryUnpaidSendsEmptyReceipt()
	{
		open("T1002");
		tap(STATE, "takeaway_refundapply_state_ll_reason1");
		JsonObject refund = commit("T1002");
		assertEquals("2", refund.get("payType").getAsString());
		assertEquals("1", refund.get("payStatus").getAsString());
		// Unpaid sends empty method and account and still refunds the whole order.
		assertEquals("", refund.get("onlinePayType").getAsString());
		assertEquals("", refund.get("receiptAccount").getAsString());
		assertEquals("2", refund.get("refundType").getAsString());
	}

	@Test
	public void backCloses()
	{
		open("T1001");
		tap("takeaway_refund_apply_btn_back");
		assertTrue(screen.isFinishing());
	}
}
