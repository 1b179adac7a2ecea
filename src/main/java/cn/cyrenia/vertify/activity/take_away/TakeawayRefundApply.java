/*
 * Lets a user apply for a refund on one takeaway order: it loads the refund detail for the order,
 * shows the ordered products as rows that can be checked and whose counts can change, and submits
 * the reason, remark, payment fields, chosen products and picked pictures. Replies reach
 * RefundHandler by message code: 1 builds the page through bindRefundDetail and bindProductItems,
 * 3 only refreshes the amount and delivery fee, and 2 closes the screen after a successful commit.
 * The lists productCountViews, productSelectIcons, productChecked and refundProducts share one row
 * index, and isAllChoose decides whether the whole order or only the checked rows are sent. Each
 * change on the shown rows reissues loadData with code 3, so the amount on screen follows the
 * selection.
 */
package cn.cyrenia.vertify.activity.take_away;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.cyrenia.ckj10941459.HQCHApplication;
import cn.cyrenia.ckj10941459.R;
import cn.cyrenia.ckj10941459.YYGYContants;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.mcd.util.PublicUtil;
import cn.cyrenia.mcd.util.imge.ImgUtil;
import cn.cyrenia.mcd.util.jsonparse.JsonParserUtil;
import cn.cyrenia.mcd.vo.takeaway.TakeAwayCommProductVo;
import cn.cyrenia.mcd.vo.takeaway.TakeawayProductVo;
import cn.cyrenia.mcd.vo.takeaway.TakeawayRefundDetailVo;
import cn.cyrenia.mcd.widget.IReloadDataProgress;
import cn.cyrenia.mcd.widget.LoadDataProgress;
import cn.cyrenia.mcd.widget.imgpicker.MultiImageSelectorActivity;
import cn.cyrenia.vertify.activity.BaseAct;
import cn.cyrenia.vertify.activity.take_away.adapter.TakeAwayPicGridView;
import cn.cyrenia.vertify.network.request.HttpUploadFileRequestPool;
import cn.cyrenia.vertify.network.request.WebServicePool;
import cn.cyrenia.vertify.network.request.WebServiceRequest;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implements OnClickListener itself, so the back button, the page sections, the submit button and
 * the rows of all three popups route their clicks into the one onClick switch below.
 */
public class TakeawayRefundApply extends BaseAct implements View.OnClickListener
{
	/** 返回 **/
	private Button backButton;
	/** 退款原因 **/
	private LinearLayout reasonLayout;
	/** 退款原因详情 **/
	private TextView selectedReasonText;
	/** 退款原因对话框 **/
	private PopupWindow reasonPopup;
	/** 备注编辑框 **/
	private EditText remarkEdit;
	/** 上传照片列表 **/
	private GridView picGridView;
	/** 图片适配器 **/
	private TakeAwayPicGridView picAdapter;
	/** 上传凭证布局 **/
	private LinearLayout picLayout; 
	/** 退单申请页面总布局 **/
	private LinearLayout rootLayout; 
	/** 退款原因1~5图标 **/
	private ImageView reasonIcon1, reasonIcon2,reasonIcon3,reasonIcon4,reasonIcon5;
	/** 退款原因1~5文本 **/
	private TextView reasonText1,reasonText2,reasonText3,reasonText4,reasonText5; 
	/**
	 * Shows the loading state. When the first detail request fails, it also shows the load-fail
	 * message and a retry callback, which RefundHandler sets.
	 */
	private LoadDataProgress loadProgress;
	/**
	 * Receives every network reply. It is created in initViews before the first loadData, so the
	 * first reply already has a target.
	 */
	private RefundHandler handler;
	/**付款状态布局**/
	private LinearLayout receiveStateLayout;
	/** 退款金额 **/
	private TextView moneyText;
	/** 付款状态**/
	private TextView receiveStateText;
	/** 付款状态对话框 **/
	private PopupWindow statePopup;
	/**微信、支付宝、现金图标**/
	private ImageView payIcon1,payIcon2,payIcon3;
	/** 微信、支付宝、现金文本 **/
	private TextView payWechatText,payAlipayText,payCashText; 
	/**收款方式布局**/
	private LinearLayout receiveWayLayout;
	/**收款方式**/
	private TextView receiveWayText;
	/** 未付款、已付款图标 **/
	private ImageView stateIcon1,stateIcon2; 
	/** 未付款、已付款文本 **/
	private TextView stateUnpaidText,statePaidText; 
	/** 付款方式对话框 **/
	private PopupWindow payPopup;
	/** 配送费 **/
	private TextView sendFeeText;
	/** 部分退款提示语、部分退款按钮 **/
	private TextView someRefText,someKnowText;
	/**
	 * Scrolled to the bottom through a posted runnable each time the page switches into
	 * partial-refund mode.
	 */
	private ScrollView scrollView;
	/**收款姓名布局**/
	private LinearLayout receiveNameLayout;
	/**收款账号布局**/
	private LinearLayout receiveNumLayout;
	/**商品编辑框、商品布局、全选布局、全选图标、确认退款**/
	private LinearLayout productLayout,productsLayout,selectAllLayout;
	/**
	 * Select-all check icon. The same colour and image pair marks it checked or unchecked, as it
	 * does for each row icon.
	 */
	private ImageView selectAllIcon;
	/**
	 * Submit button. It gets the top-menu colour in initViews.
	 */
	private TextView commitText;
	/**收款账号、收款姓名编辑框**/
	private EditText receiptAccountEdit,receiptNameEdit; 
	/**
	 * Top bar. Its background is set from the application's top colour.
	 */
	private RelativeLayout topMenuLayout;
	
	/**
	 * Width of one picture tile: the screen width less 40dp, split over three columns.
	 * refreshPicList multiplies it by the number of grid rows. Example: on a 1080px screen where
	 * dip2px(40) is 120px, (1080-120)/3 = 320px.
	 */
	private int picWidth; //图片宽度
	
	/**
	 * The three request codes double as Message.what values. Because they are final ints with
	 * constant initializers, they are compile-time constants, which lets RefundHandler use them as
	 * case labels.
	 */
	private final int loadType = 1;// 加载初始化数据
	private final int commitType = 2;//提交退单
	private final int refreshType = 3;//添加删除商品数量改变加载数据
	/**
	 * Method name posted by loadData, both for the first load and for each price refresh.
	 */
	private final String detailMethod = "getTakeawayRefundDetail";
	private final String commitMethod = "commitTakeawayRefund";
	
	/**主要一个显示，一个上传**/
	private ArrayList<String> selectedPicPaths = new ArrayList<String>();// 用户选择照片
	/**
	 * Backing list of the picture grid's adapter: the selected file paths followed by the
	 * add-picture placeholder. commitRefund uploads from a copy of it.
	 */
	private ArrayList<String> displayPicPaths = new ArrayList<String>();// 显示
	/**商品数量集合**/
	private ArrayList<TextView> productCountViews = new ArrayList<TextView>();
	/**商品选择图标集合**/
	private ArrayList<ImageView> productSelectIcons = new ArrayList<ImageView>();
	/**商品选择状态**/
	private ArrayList<Boolean> productChecked = new ArrayList<Boolean>();
	/**用户上传图片**/
	private ArrayList<String> uploadPicPaths = new ArrayList<String>();
	
	/**
	 * "0" means no reason has been chosen yet, and commitRefund then stops with a prompt. onClick
	 * sets "1" to "5" from the reason popup rows.
	 */
	private String reasonCode = "0";//退款原因编号
	/**
	 * Taken from the intent. It goes into each detail request and into the commit.
	 */
	private String orderId;//订单编号
	/**
	 * Taken from the intent and sent with each detail request.
	 */
	private String shopId;//店铺编号
	/**
	 * Set by the first reply and replaced by each refresh reply. Row counts are compared with its
	 * product counts, and commitRefund reads its pay type.
	 */
	private TakeawayRefundDetailVo refundDetail;
	/**
	 * True sends the whole order (allRefundProducts, refundType "2"). False sends only the checked
	 * rows of refundProducts (refundType "1"). It starts true, which matches the all-checked rows
	 * that bindProductItems builds.
	 */
	private boolean isAllChoose = true;//是否全选
	private String payType;//支付方式
	/**选择商品集合**/
	private ArrayList<TakeAwayCommProductVo> selectedProducts = new ArrayList<TakeAwayCommProductVo>();
	/**
	 * One product per row, indexed like the row lists. Count changes are written here.
	 * bindRefundDetail adds the same objects to allRefundProducts, so a changed count is seen
	 * through both lists.
	 */
	private ArrayList<TakeAwayCommProductVo> refundProducts = new ArrayList<TakeAwayCommProductVo>();
	/**
	 * Products sent in whole-order mode. Its objects are the same instances held by
	 * refundProducts.
	 */
	private ArrayList<TakeAwayCommProductVo> allRefundProducts = new ArrayList<TakeAwayCommProductVo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.takeaway_refund_apply_layout);
		// The caller must supply these extras. The first request is sent from initViews with
		// whatever they hold.
		orderId = getIntent().getStringExtra("orderId");
		shopId = getIntent().getStringExtra("shopId"); 
		payType = getIntent().getStringExtra("payType");
		initViews();
	}
	
	// 初始化控件
	private void initViews()
	{
		topMenuLayout = (RelativeLayout) findViewById(R.id.takeaway_refund_apply_rel_topmenu);
		backButton = (Button) findViewById(R.id.takeaway_refund_apply_btn_back);
		reasonLayout = (LinearLayout) findViewById(R.id.takeaway_refund_apply_ll_reason);
		remarkEdit = (EditText) findViewById(R.id.takeaway_refund_apply_et);
		picGridView = (GridView) findViewById(R.id.takeaway_refund_apply_gridview_pic);
		picLayout = (LinearLayout) findViewById(R.id.takeaway_refund_apply_ll_pic);
		rootLayout = (LinearLayout) findViewById(R.id.takeaway_refund_apply_ll_root);
		selectedReasonText = (TextView) findViewById(R.id.takeaway_refund_apply_tv_reason);
		loadProgress = (LoadDataProgress) findViewById(R.id.wid_loaddata);
		receiveStateLayout = (LinearLayout) findViewById(R.id.takeaway_refund_apply_ll_receivestate);
		receiveWayLayout = (LinearLayout) findViewById(R.id.takeaway_refund_apply_ll_receiveway);
		receiveNumLayout = (LinearLayout) findViewById(R.id.takeaway_refund_apply_ll_receivenum);
		receiveNameLayout = (LinearLayout) findViewById(R.id.takeaway_refund_apply_ll_receivename);
		productsLayout = (LinearLayout) findViewById(R.id.takeaway_refund_apply_ll_products);
		productLayout = (LinearLayout) findViewById(R.id.takeaway_refund_apply_ll_product);
		sendFeeText = (TextView) findViewById(R.id.takeaway_refund_apply_tv_sendfree);
		selectAllLayout = (LinearLayout) findViewById(R.id.takeaway_refund_apply_ll_selectall);
		selectAllIcon = (ImageView) findViewById(R.id.takeaway_refund_apply_iv_selecttall);
		moneyText = (TextView) findViewById(R.id.takeaway_refund_apply_tv_money);
		commitText = (TextView) findViewById(R.id.takeaway_refund_apply_tv_commit);
		receiveStateText = (TextView) findViewById(R.id.takeaway_refund_apply_tv_receivestate);
		receiveWayText = (TextView) findViewById(R.id.takeaway_refund_apply_tv_receiveway); 
		someRefText = (TextView) findViewById(R.id.takeaway_refund_apply_tv_someref); 
		someKnowText = (TextView) findViewById(R.id.takeaway_refund_apply_tv_someknow); 
		scrollView = (ScrollView) findViewById(R.id.takeaway_refund_apply_sv); 
		receiptAccountEdit= (EditText) findViewById(R.id.takeaway_refund_apply_et_receiptaccount);
		receiptNameEdit = (EditText) findViewById(R.id.takeaway_refund_apply_et_receiptname);
		
		// Created before the loadData call at the end of this method, so the first reply has a
		// handler to reach.
		handler = new RefundHandler();
		//获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		// The real screen width in pixels is the base for the tile width kept in picWidth.
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		picWidth =  ( dm.widthPixels - PublicUtil.dip2px(40))/3;
		
		// The top bar and the submit button share the application's top colour. The row and
		// select-all icons use the same colour when checked.
		FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, topMenuLayout);
		FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, commitText);
		
		backButton.setOnClickListener(this);
		reasonLayout.setOnClickListener(this);
		picLayout.setOnClickListener(this);
		receiveStateLayout.setOnClickListener(this);
		receiveWayLayout.setOnClickListener(this);
		selectAllLayout.setOnClickListener(this);
		commitText.setOnClickListener(this);
		
		// Shown by onActivityResult while picked pictures are compressed, and hidden by
		// refreshPicList once the grid is rebuilt.
		loadDialog = createLoadingDialog(R.string.loaddata);
		
		// Starts the detail request. Its reply (code 1) builds the product rows, so no row list
		// holds anything before then.
		loadData(loadType);
	}
	
	/**
	 * Sends the detail request that both builds the page and recomputes the amount. The parameter
	 * shadows the field of the same name and becomes the reply code: 1 for the first load and its
	 * retry, 3 after selection changes. Partial mode rebuilds selectedProducts from the rows whose
	 * productChecked entry is true, in row order. Example: rows checked as true, false, true send
	 * products 0 and 2. With no row checked, an empty list is sent.
	 */
	private void loadData(int loadType)
	{
		Map<String, Object> paramsMap = new HashMap<String, Object>(); 
		paramsMap.put("appId", "10941459");
		paramsMap.put("memberId", getInfo().getUserId());
		paramsMap.put("orderId", orderId);
		paramsMap.put("shopId", shopId);
		paramsMap.put("isAllChoose", isAllChoose?1:0);//1 整单退款；0部分退款
		if(isAllChoose)
			paramsMap.put("refundProductList", allRefundProducts);//退款商品
		else{
			selectedProducts.clear();
			for(int i=0;i<productChecked.size();i++){
				if(productChecked.get(i))
					selectedProducts.add(refundProducts.get(i));
			}
			paramsMap.put("refundProductList", selectedProducts);//退款商品
		}
		
		// map2Json turns the parameters into JSON, which is posted with detailMethod. The reply
		// returns to handler as a Message whose what is the loadType parameter.
		WebServicePool webServicePool = new WebServicePool(loadType,handler,"json",map2Json(paramsMap),"http://webservice.example",YYGYContants.TAKE_AWAY, detailMethod ); 
		webServicePool.doRequest(webServicePool); 
	}
	
	/**
	 * Checks the form, builds string parameters, and uploads them with the picture files through
	 * HttpUploadFileRequestPool. The reply arrives with code 2. A failed check shows a toast and
	 * returns before anything is sent. The reason is checked first, then the payment fields, so
	 * the user sees one prompt at a time. It reads the pay type from refundDetail, which the first
	 * reply sets.
	 */
	private void commitRefund(int commitType)
	{
		if(reasonCode.equals("0")){
			PublicUtil.toastMessage(this, "请选择退款原因");
			return;
		}
		Map<String, String> paramsMap = new HashMap<String, String>(); 
		// checkFlag, requestType, deviceType, token and imei go with the form fields. requestType
		// is "1" only while the application's DEBUG flag is set.
		paramsMap.put("checkFlag", PublicUtil.getAESCode());
		if(HQCHApplication.DEBUG)
			paramsMap.put("requestType", "1");
		else
			paramsMap.put("requestType", "0");
		paramsMap.put("deviceType", "1");
		paramsMap.put("token", getInfo().getUserToken());
		paramsMap.put("imei", YYGYContants.IMEI);
		
		paramsMap.put("appId", "10941459");
		paramsMap.put("memberId", getInfo().getUserId());
		paramsMap.put("orderId", orderId);
		paramsMap.put("reason", reasonCode);
		paramsMap.put("remark", remarkEdit.getText().toString());
		paramsMap.put("refundType", isAllChoose?"2":"1");//退款状态：1 部分退款，2全单退款
		// Pay type 4 takes its payment fields from the status and channel popups. Every other pay
		// type sends fixed values instead: payType "1", payStatus "2", onlinePayType "0".
		if(refundDetail.getPayType() == 4){
			// The status is read back from the label text, which is matched literally against the
			// strings onClick writes. Renaming those labels means changing these checks as well.
			// "请选择" counts as no status chosen.
			if(receiveStateText.getText().toString().equals("请选择")){
				PublicUtil.toastMessage(this, "请选择付款状态");
				return;
			}
			int payStatus;
			// "待付款" maps to payStatus 1. Any other label that gets past the check above maps to 2.
			if(receiveStateText.getText().toString().equals("待付款"))
			{
				payStatus = 1;
			}
			else
				payStatus = 2;
			
			paramsMap.put("payStatus", payStatus+"");
			
			// An unpaid status sends empty channel, account and name, whatever the hidden fields
			// contain.
			if(payStatus == 1){
				paramsMap.put("onlinePayType", "");
				paramsMap.put("receiptAccount", "");
				paramsMap.put("receiptName", "");
			}else{
				// A paid status needs a channel. Account and name are required as well, unless the
				// channel is "现金".
				if(receiveWayText.getText().toString().equals("请选择收款方式")){
					PublicUtil.toastMessage(this, "请选择收款方式");
					return;
				}
				if(!receiveWayText.getText().toString().equals("现金") && receiptAccountEdit.getText().toString().equals("")){
					PublicUtil.toastMessage(this, "请填写收款账号");
					return;
				} 
				if(!receiveWayText.getText().toString().equals("现金") && receiptNameEdit.getText().toString().equals("")){
					PublicUtil.toastMessage(this, "请填写收款姓名");
					return;
				}  
					
				// WeChat ("微信") and Alipay ("支付宝") both map to "2". The remaining choice, cash,
				// maps to "3".
				paramsMap.put("onlinePayType", receiveWayText.getText().toString().equals("微信")||receiveWayText.getText().toString().equals("支付宝")?"2":"3");
				paramsMap.put("receiptAccount", receiptAccountEdit.getText().toString());
				paramsMap.put("receiptName", receiptNameEdit.getText().toString());
			}
			// The server always receives payType "2" for pay type 4, whichever status was chosen.
			paramsMap.put("payType", "2");
		}else{
			paramsMap.put("payType", "1");
			paramsMap.put("payStatus", "2");
			paramsMap.put("onlinePayType", "0");
		}
		// The products are chosen the same way as in loadData. Here they are serialized with Gson
		// into one string, because this map holds only strings.
		if(isAllChoose)
			paramsMap.put("refundProductList", new Gson().toJson(allRefundProducts)); //退款商品
		else{
			selectedProducts.clear();
			for(int i=0;i<productChecked.size();i++){
				if(productChecked.get(i))
				selectedProducts.add(refundProducts.get(i));
			}  
			paramsMap.put("refundProductList", new Gson().toJson(selectedProducts)); //退款商品
		}
			
		// A copy is used, so dropping the placeholder below leaves the grid's own list as it is.
		uploadPicPaths.clear();
		uploadPicPaths.addAll(displayPicPaths);
	
		if(uploadPicPaths!=null && uploadPicPaths.size()>0){
			// "000000" is the placeholder for the add-picture tile, kept as the last entry of the
			// display list. It is dropped here so it is never sent as a file, also when it is the
			// only entry.
			if("000000".equals(uploadPicPaths.get(uploadPicPaths.size()-1))){
				uploadPicPaths.remove(uploadPicPaths.size()-1);
			}
		}
		
		// Keyed by path in insertion order, so files go in grid order, and a path listed twice
		// keeps one entry.
		HashMap<String, File> map = new LinkedHashMap<String, File>();
		for (int i = 0; i < uploadPicPaths.size(); i++) {
			map.put(uploadPicPaths.get(i), new File(uploadPicPaths.get(i)));
		} 
		// The full address is built from HQCHApplication.IP_CMS. The reply returns with code
		// commitType.
		HttpUploadFileRequestPool httpUploadFileRequestPool =
				new HttpUploadFileRequestPool(commitType, HQCHApplication.IP_CMS + "/v2.0/commitTakeawayRefundServlet",handler,paramsMap,map);
		httpUploadFileRequestPool.doRequest(httpUploadFileRequestPool);
	
	}
	
	/**
	 * Runs after each successful first load. It copies each ordered product into one
	 * TakeAwayCommProductVo held by both allRefundProducts and refundProducts, sets which sections
	 * show for the pay type, and builds one row per product with counts and listeners.
	 * bindProductItems, called at the end, clears productLayout and the row lists and builds the
	 * rows that stay on screen.
	 */
	private void bindRefundDetail()
	{
		//初始化选中商品详情
		for(int i=0;i<refundDetail.getProductList().size();i++){
			TakeAwayCommProductVo product = new TakeAwayCommProductVo();
			product.setProductId(refundDetail.getProductList().get(i).getProductId());
			// The count is kept as text. CountClickListener and toggleSelectAll later overwrite it
			// with the text of the row's count view.
			product.setCount(refundDetail.getProductList().get(i).getCount()+"");
			product.setStandardId(refundDetail.getProductList().get(i).getStandardId());
			product.setStandardValueId(refundDetail.getProductList().get(i).getStandardValueId());
			allRefundProducts.add(product);
			refundProducts.add(product);
		}
		
		// Pay type 4 starts with the payment-status section shown and the product section hidden.
		// onClick shows the product section again when "已付款" is picked.
		if(refundDetail.getPayType() == 4)
		{ 
			receiveStateLayout.setVisibility(View.VISIBLE);
			receiveWayLayout.setVisibility(View.GONE);
			receiveNumLayout.setVisibility(View.GONE);
			receiveNameLayout.setVisibility(View.GONE);
			productsLayout.setVisibility(View.GONE); 
			sendFeeText.setText("¥"+refundDetail.getDeliveryFee());//配送费
			moneyText.setText("¥"+refundDetail.getRefundPrice());
			
			// With at least one product, the list area is set to 243dp. bindProductItems lowers it
			// to 212dp when there are more than three products.
			if(refundDetail.getProductList().size()>0){
				LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) productLayout.getLayoutParams();  
				linearParams.height = PublicUtil.dip2px(243);
				productLayout.setLayoutParams(linearParams);
			}
			
			// Clears rows left from an earlier bind before adding the new ones.
			productLayout.removeAllViews();
			//绑定商品列表
			 for (int i = 0; i < refundDetail.getProductList().size(); i++) {
				LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.takeaway_shoppingcart_refunditem_layout, null);
				TextView productNameText = (TextView) view.findViewById(R.id.takeaway_refitem_tv_name);//商品名
				TextView standardText = (TextView) view.findViewById(R.id.takeaway_refitem_tv_standard);//商品标准
				TextView productCountText = (TextView) view.findViewById(R.id.takeaway_refitem_tv_count);//商品数量
				TextView countText = (TextView) view.findViewById(R.id.takeaway_refitem_tv_num);//商品数量
				ImageView picImage = (ImageView) view.findViewById(R.id.takeaway_refitem_iv_head);
				ImageView selectedIcon = (ImageView) view.findViewById(R.id.takeaway_refitem_iv_select);
				ImageView reduceIcon = (ImageView) view.findViewById(R.id.takeaway_refitem_iv_reduce);
				ImageView addIcon = (ImageView) view.findViewById(R.id.takeaway_refitem_iv_add);
				View line = view.findViewById(R.id.takeaway_refitem_line);
				RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.takeaway_refitem_rel_root);
				LinearLayout countLayout = (LinearLayout) view.findViewById(R.id.takeaway_refitem_ll_num);
				// These rows start unchecked (false), unlike the checked rows that
				// bindProductItems builds.
				productCountViews.add(countText);
				productSelectIcons.add(selectedIcon);
				productChecked.add(false);
				
				// The divider is hidden above the first row only.
				if(i==0)
					line.setVisibility(View.GONE);
				productNameText.setText(refundDetail.getProductList().get(i).getProductName());
				productCountText.setText("x"+refundDetail.getProductList().get(i).getCount());
				standardText.setText(refundDetail.getProductList().get(i).getStandardStr()); 
				countText.setText(refundDetail.getProductList().get(i).getCount()+"");
				// Count buttons appear only when more than one unit was ordered. Counts never go
				// below 1, so a single unit has nothing to adjust.
				if(refundDetail.getProductList().get(i).getCount()>1)
					countLayout.setVisibility(View.VISIBLE);
				else
					countLayout.setVisibility(View.GONE);  
				 
				// The ordered quantity caps the count. Each listener captures its own row's value.
				final int maxCount = refundDetail.getProductList().get(i).getCount();
				
				itemLayout.setOnClickListener(this);
				// A decrease stops at 1. In whole-order mode it also switches the page to partial
				// mode, with the same icon, hint and strike-through changes as
				// toggleSelectAll(true), but without unchecking the rows.
				reduceIcon.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) { 
						if(Integer.valueOf(countText.getText().toString())>1){ 
							countText.setText(String.valueOf(Integer.valueOf(countText.getText().toString())-1));
							//如果是全选状态，则变为部分选中
							if(isAllChoose){  
								FunctionPublic.setBackgroundColor("ffffff", selectAllIcon);
								selectAllIcon.setImageResource(R.drawable.but_ucl_gary);
								isAllChoose = false;
								someRefText.setVisibility(View.VISIBLE);
								someKnowText.setVisibility(View.VISIBLE);
								sendFeeText.setPaintFlags(sendFeeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
								new Handler().post(new Runnable() {
		                          @Override
		                          public void run() {
		                              // 滑到底部 
		                              scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		                          }
		                      });
							}  
								
						}
					}
				});
				// An increase stops at maxCount. It returns to whole-order mode through
				// toggleSelectAll(false) only when every row is checked and every count equals its
				// ordered quantity.
				addIcon.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(Integer.valueOf(countText.getText().toString())<maxCount){
							countText.setText(String.valueOf(Integer.valueOf(countText.getText().toString())+1));
							
							for(int i=0;i<productChecked.size();i++){
								if(!productChecked.get(i))
									return;
							}
							//选中商品数量
							for(int j=0;j<refundDetail.getProductList().size();j++){
								if(Integer.valueOf(productCountViews.get(j).getText().toString())!=refundDetail.getProductList().get(j).getCount())
									return;
							}
							toggleSelectAll(false);
						}
					}
				});
				productLayout.addView(view); 
				 
				// The row index travels in the tag, so one listener shape can find its own entry
				// in productChecked.
				itemLayout.setTag(i);
				itemLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						// Unchecking a row in whole-order mode switches to partial mode. Checking
						// a row in partial mode switches back only when all counts are full and
						// all rows are checked.
						if(productChecked.get(position)){
							FunctionPublic.setBackgroundColor("#f5f5f5", selectedIcon);
							selectedIcon.setImageResource(R.drawable.but_ucl_gary);
							productChecked.set(position, false);
							if(isAllChoose){//如果是全选状态而且原先是选中，则变为部分退款 
								isAllChoose = false;
								FunctionPublic.setBackgroundColor("ffffff", selectAllIcon);
								selectAllIcon.setImageResource(R.drawable.but_ucl_gary);
								someRefText.setVisibility(View.VISIBLE);
								someKnowText.setVisibility(View.VISIBLE);
								sendFeeText.setPaintFlags(sendFeeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
								new Handler().post(new Runnable() {
		                          @Override
		                          public void run() {
		                              // 滑到底部 
		                              scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		                          }
		                      });
							}  
							
						}else{//如果不是全选则在点击后看是否是全选,如果是全选，变为全选状态
							FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, selectedIcon);
							selectedIcon.setImageResource(R.drawable.icon_click_gray);
							productChecked.set(position, true);
							if(!isAllChoose){
								for(int j=0;j<refundDetail.getProductList().size();j++){
									if(Integer.valueOf(productCountViews.get(j).getText().toString())!=refundDetail.getProductList().get(j).getCount())
										return;
								}
								
								//全部选中
								for(int i=0;i<productChecked.size();i++){
									if(!productChecked.get(i))
										return;
								}
								isAllChoose = true;
								FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, selectAllIcon);
								selectAllIcon.setImageResource(R.drawable.icon_click_gray);
								someRefText.setVisibility(View.GONE);
								someKnowText.setVisibility(View.GONE);
								sendFeeText.setPaintFlags(sendFeeText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
							}
						} 
					}
				});
			} 
			 
		}else{
			// Other pay types hide every payment section and show the product section at once.
			receiveStateLayout.setVisibility(View.GONE);
			receiveWayLayout.setVisibility(View.GONE);
			receiveNumLayout.setVisibility(View.GONE);
			receiveNameLayout.setVisibility(View.GONE);
			productsLayout.setVisibility(View.VISIBLE);  
			if(refundDetail.getProductList().size()>0){
				LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) productLayout.getLayoutParams();  
				linearParams.height = PublicUtil.dip2px(243);
				productLayout.setLayoutParams(linearParams);
			}
			
			productLayout.removeAllViews();
			//绑定商品列表
			 for (int i = 0; i < refundDetail.getProductList().size(); i++) {
				LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.takeaway_shoppingcart_refunditem_layout, null);
				TextView productNameText = (TextView) view.findViewById(R.id.takeaway_refitem_tv_name);//商品名
				TextView standardText = (TextView) view.findViewById(R.id.takeaway_refitem_tv_standard);//商品标准  
				TextView productCountText = (TextView) view.findViewById(R.id.takeaway_refitem_tv_count);//商品数量
				TextView countText = (TextView) view.findViewById(R.id.takeaway_refitem_tv_num);//商品数量
				ImageView picImage = (ImageView) view.findViewById(R.id.takeaway_refitem_iv_head);
				ImageView selectedIcon = (ImageView) view.findViewById(R.id.takeaway_refitem_iv_select);
				ImageView reduceIcon = (ImageView) view.findViewById(R.id.takeaway_refitem_iv_reduce);
				ImageView addIcon = (ImageView) view.findViewById(R.id.takeaway_refitem_iv_add);
				View line = view.findViewById(R.id.takeaway_refitem_line);
				RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.takeaway_refitem_rel_root);
				LinearLayout countLayout = (LinearLayout) view.findViewById(R.id.takeaway_refitem_ll_num);
				productCountViews.add(countText);
				productSelectIcons.add(selectedIcon);
				productChecked.add(false);
				
				if(i==0)
					line.setVisibility(View.GONE);
				productNameText.setText(refundDetail.getProductList().get(i).getProductName());
				productCountText.setText("x"+refundDetail.getProductList().get(i).getCount());
				standardText.setText(refundDetail.getProductList().get(i).getStandardStr()); 
				countText.setText(refundDetail.getProductList().get(i).getCount()+"");
				if(refundDetail.getProductList().get(i).getCount()>1)
					countLayout.setVisibility(View.VISIBLE);
				else
					countLayout.setVisibility(View.GONE);  
				 
				final int maxCount = refundDetail.getProductList().get(i).getCount();
				
				itemLayout.setOnClickListener(this);
				reduceIcon.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) { 
						// Any decrease on these rows goes through toggleSelectAll(true), which
						// unchecks every row and sends a refresh.
						if(Integer.valueOf(countText.getText().toString())>1){ 
							countText.setText(String.valueOf(Integer.valueOf(countText.getText().toString())-1));
							
							//如果是全选状态，则变为部分选中 
							toggleSelectAll(true);
						}
					}
				});
				addIcon.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The increase returns to whole-order mode when all counts are back at
						// their ordered quantities. Unlike the pay type 4 rows, checked state is
						// not looked at here.
						if(Integer.valueOf(countText.getText().toString())<maxCount){
							countText.setText(String.valueOf(Integer.valueOf(countText.getText().toString())+1));
							
							//选中商品数量
							for(int j=0;j<refundDetail.getProductList().size();j++){
								if(Integer.valueOf(productCountViews.get(j).getText().toString())!=refundDetail.getProductList().get(j).getCount())
									return;
							}
							toggleSelectAll(false);
						}
					}
				});
				productLayout.addView(view); 
				 
				itemLayout.setTag(i);
				itemLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						// Same check and uncheck rules as the pay type 4 rows, except that going
						// back to whole-order mode only needs every row checked.
						if(productChecked.get(position)){
							FunctionPublic.setBackgroundColor("#f5f5f5", selectedIcon);
							selectedIcon.setImageResource(R.drawable.but_ucl_gary);
							productChecked.set(position, false);
							if(isAllChoose){//如果是全选状态而且原先是选中，则变为部分退款 
								isAllChoose = false;
								FunctionPublic.setBackgroundColor("ffffff", selectAllIcon);
								selectAllIcon.setImageResource(R.drawable.but_ucl_gary);
								someRefText.setVisibility(View.VISIBLE);
								someKnowText.setVisibility(View.VISIBLE);
								sendFeeText.setPaintFlags(sendFeeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
								new Handler().post(new Runnable() {
		                          @Override
		                          public void run() {
		                              // 滑到底部 
		                              scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		                          }
		                      });
							}  
							
						}else{//如果不是全选则在点击后看是否是全选,如果是全选，变为全选状态
							FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, selectedIcon);
							selectedIcon.setImageResource(R.drawable.icon_click_gray);
							productChecked.set(position, true);
							if(!isAllChoose){
								//全部选中
								for(int i=0;i<productChecked.size();i++){
									if(!productChecked.get(i))
										return;
								}
								isAllChoose = true;
								FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, selectAllIcon);
								selectAllIcon.setImageResource(R.drawable.icon_click_gray);
								someRefText.setVisibility(View.GONE);
								someKnowText.setVisibility(View.GONE);
								sendFeeText.setPaintFlags(sendFeeText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
							}
						} 
					}
				});
			} 
			

			// Amount and delivery fee come from the detail. Later refresh replies overwrite both.
			sendFeeText.setText("¥"+refundDetail.getDeliveryFee());//配送费
			moneyText.setText("¥"+refundDetail.getRefundPrice());
		}
		
		// Rebuilds the rows with every product checked, which matches isAllChoose starting as
		// true.
		bindProductItems();
	}
	
	/**
	 * The single dispatcher for page buttons and popup rows. Each popup sets this activity as the
	 * listener of its own views, so their ids are handled here as well.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.takeaway_refund_apply_btn_back: //返回
				this.finish();
				break;
			case R.id.takeaway_refundapply_reason_emptyview: //退单申请原因空白页面
			case R.id.takeaway_refundapply_reason_tv_cancel: //取消
				// Reached only after showReasonPopup has created the popup, because the cancel and
				// empty views exist only inside it.
				reasonPopup.dismiss();
				break;
			// Each reason row first clears all five highlights, so only the picked row stays
			// marked. It then records its code, shows the text on the page and closes the popup.
			case R.id.takeaway_refundapply_reason_ll_reason1://商品缺货
				resetReasonViews();
				reasonCode = "1";
				selectedReasonText.setText("商品缺货");
				reasonIcon1.setBackgroundResource(R.drawable.icon_check_orange);
				FunctionPublic.setTextColor(reasonText1,"FD8F33");
				reasonPopup.dismiss();
				break;
			case R.id.takeaway_refundapply_reason_ll_reason2://商家少送商品
				resetReasonViews();
				reasonCode = "2";
				selectedReasonText.setText("商家少送商品");
				reasonIcon2.setBackgroundResource(R.drawable.icon_check_orange);
				FunctionPublic.setTextColor(reasonText2,"FD8F33");
				reasonPopup.dismiss();
				break;
			case R.id.takeaway_refundapply_reason_ll_reason3://商家送错商品
				resetReasonViews();
				reasonCode = "3";
				selectedReasonText.setText("商家送错商品");
				reasonIcon3.setBackgroundResource(R.drawable.icon_check_orange);
				FunctionPublic.setTextColor(reasonText3,"FD8F33");
				reasonPopup.dismiss();
				break;
			case R.id.takeaway_refundapply_reason_ll_reason4://商品质量有问题
				resetReasonViews();
				reasonCode = "4";
				selectedReasonText.setText("商品质量有问题");
				reasonIcon4.setBackgroundResource(R.drawable.icon_check_orange);
				FunctionPublic.setTextColor(reasonText4,"FD8F33");
				reasonPopup.dismiss();
				break;
			case R.id.takeaway_refundapply_reason_ll_reason5://没有给承诺的优惠
				resetReasonViews();
				reasonCode = "5";
				selectedReasonText.setText("没有给承诺的优惠");
				reasonIcon5.setBackgroundResource(R.drawable.icon_check_orange);
				FunctionPublic.setTextColor(reasonText5,"FD8F33");
				reasonPopup.dismiss();
				break;
			case R.id.takeaway_refund_apply_ll_reason: //退款原因
				showReasonPopup();
				break;
			case R.id.takeaway_refund_apply_ll_pic: //添加图片
				// Opens the picker with the camera enabled, up to nine pictures and multi-select.
				// The result comes back to onActivityResult with request code 2.
				Intent intent = new Intent(this, MultiImageSelectorActivity.class); 
				
				// 是否显示调用相机拍照 
				intent.putExtra("show_camera", true);
				// 最大图片选择数量
				intent.putExtra("max_select_count", 9);
				// 设置模式：多选
				intent.putExtra("select_count_mode", 1);
				// 默认选择
				if(selectedPicPaths!=null && selectedPicPaths.size()>=1){
					// The trailing placeholder is dropped, so it is never passed to the picker as
					// a preselected picture.
					if("000000".equals(selectedPicPaths.get(selectedPicPaths.size()-1))){
						selectedPicPaths.remove(selectedPicPaths.size()-1);
					}
				}
				if(selectedPicPaths != null && selectedPicPaths.size()>0)  
					intent.putExtra("default_list", selectedPicPaths);
				startActivityForResult(intent, 2);
				
				// startActivityForResult returns at once, so the grid listener and adapter are set
				// up now, and refreshPicList fills the grid later when the picker answers.
				setupPicGrid(picGridView);
				break;
			case R.id.takeaway_refund_apply_ll_selectall://全选
				// Passing the current mode makes the button a toggle. In whole-order mode it
				// unchecks every row; otherwise it checks every row and restores full counts.
				toggleSelectAll(isAllChoose); 
				break;
			case R.id.takeaway_refundapply_state_emptyview: //退单申请付款状态页面
			case R.id.takeaway_refundapply_state_tv_cancel: //取消
				statePopup.dismiss();
				break;
			case R.id.takeaway_refundapply_state_ll_reason1://未付款
				// "待付款" hides the channel, account, name and product sections. commitRefund later
				// maps this exact text to payStatus 1.
				resetStateViews();
				receiveStateText.setText("待付款");
				stateIcon1.setBackgroundResource(R.drawable.icon_check_orange);
				FunctionPublic.setTextColor(stateUnpaidText,"FD8F33");
				statePopup.dismiss();
				receiveWayLayout.setVisibility(View.GONE);
				receiveNumLayout.setVisibility(View.GONE);
				receiveNameLayout.setVisibility(View.GONE);
				productsLayout.setVisibility(View.GONE);
				break;
			case R.id.takeaway_refundapply_state_ll_reason2://已付款
				// "已付款" shows the channel and product sections. Account and name stay hidden until
				// a non-cash channel is picked.
				resetStateViews();
				receiveStateText.setText("已付款");
				stateIcon2.setBackgroundResource(R.drawable.icon_check_orange);
				FunctionPublic.setTextColor(statePaidText,"FD8F33");
				statePopup.dismiss();
				receiveWayLayout.setVisibility(View.VISIBLE); 
				productsLayout.setVisibility(View.VISIBLE);
				break; 
			case R.id.takeaway_refund_apply_ll_receivestate://付款状态
				showStatePopup();
				break;
			case R.id.takeaway_refundapply_pay_emptyview: //退单申请收款方式页面
			case R.id.takeaway_refundapply_pay_tv_cancel: //取消
				payPopup.dismiss();
				break;
			case R.id.takeaway_refundapply_pay_ll_reason1://微信
				// WeChat and Alipay need an account and a name, so both fields appear. The cash
				// case below hides them, and commitRefund skips those checks for cash.
				resetPayViews();
				receiveWayText.setText("微信");
				payIcon1.setBackgroundResource(R.drawable.icon_check_orange);
				FunctionPublic.setTextColor(payWechatText,"FD8F33");
				receiveNumLayout.setVisibility(View.VISIBLE);
				receiveNameLayout.setVisibility(View.VISIBLE);
				payPopup.dismiss();
				break;
			case R.id.takeaway_refundapply_pay_ll_reason2://支付宝
				resetPayViews();
				receiveWayText.setText("支付宝");
				payIcon2.setBackgroundResource(R.drawable.icon_check_orange);
				FunctionPublic.setTextColor(payAlipayText,"FD8F33");
				receiveNumLayout.setVisibility(View.VISIBLE);
				receiveNameLayout.setVisibility(View.VISIBLE);
				payPopup.dismiss();
				break;
			case R.id.takeaway_refundapply_pay_ll_reason3://现金
				resetPayViews();
				receiveWayText.setText("现金");
				payIcon3.setBackgroundResource(R.drawable.icon_check_orange);
				FunctionPublic.setTextColor(payCashText,"FD8F33"); 
				receiveNumLayout.setVisibility(View.GONE);
				receiveNameLayout.setVisibility(View.GONE);
				payPopup.dismiss();
				break; 
			case R.id.takeaway_refund_apply_ll_receiveway://收款方式
				showPayPopup();
				break;
			case R.id.takeaway_refund_apply_tv_commit://确认退款
				// Passes the field value 2, which becomes the reply code for the commit.
				commitRefund(commitType);
				break;
			default:
				break;
		}
		 
	}
	
	 /**
     * 设置GirdView参数，绑定数据
     */
    private void setupPicGrid(final GridView gridView) {
        // Columns are the screen width in pixels divided by the screen dpi, with a minimum of 3.
        // Example: 1080px at 480dpi gives 2, which is raised to 3.
        int cols = getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().densityDpi;
        cols = cols < 3 ? 3 : cols;
        gridView.setNumColumns(cols);
        // Tapping the placeholder reopens the picker. Tapping a picture removes it. Grid positions
        // match selectedPicPaths because refreshPicList fills displayPicPaths from that same list,
        // placeholder included.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                String path = (String) adapterView.getItemAtPosition(position);
                if("000000".equals(path)){ 
                	Intent intent = new Intent(TakeawayRefundApply.this, MultiImageSelectorActivity.class); 
    				
    				// 是否显示调用相机拍照 
    				intent.putExtra("show_camera", true);
    				// 最大图片选择数量
    				intent.putExtra("max_select_count", 9);
    				// 设置模式：多选
    				intent.putExtra("select_count_mode", 1); 
    				// 默认选择  
    				if(selectedPicPaths!=null && selectedPicPaths.size()>=1){
    					if("000000".equals(selectedPicPaths.get(selectedPicPaths.size()-1))){
    						selectedPicPaths.remove(selectedPicPaths.size()-1);
    					}
    				}
    				if(selectedPicPaths != null && selectedPicPaths.size()>0)
    					intent.putExtra("default_list", selectedPicPaths);
    				startActivityForResult(intent, 2);
                }else{
                	
                	// The tapped position indexes selectedPicPaths directly, since that list and
                	// the grid's list hold the same entries in the same order.
                	selectedPicPaths.remove(position);
    				
    				//如果selectedPicPaths只剩最后一个+号了，只需置空就ok了
    				if(selectedPicPaths.size()==1){
    					selectedPicPaths.clear();
    				}
    				// With an empty list, refreshPicList hides the grid and shows the add-picture
    				// layout again.
    				refreshPicList(selectedPicPaths,gridView);
                }
            }
        });
        
        //添加+号图片
        displayPicPaths.add("000000");

        // A new adapter over displayPicPaths. refreshPicList replaces it after each change to the
        // selection.
        picAdapter=new TakeAwayPicGridView(displayPicPaths, this);
		gridView.setAdapter(picAdapter); 
    }
    
	/**
	 * @param picList
	 * @param gridView
	 * @category 刷新gridView显示的list内容
	 */
	private void refreshPicList(ArrayList<String> picList, GridView gridView) 
	{ 
		//先清空显示集合
		if(displayPicPaths != null && displayPicPaths.size()>0)
			displayPicPaths.clear();
		// An empty selection hides the grid and shows the add-picture layout in its place.
		if(picList.size()==0){
			picGridView.setVisibility(View.GONE);
			picLayout.setVisibility(View.VISIBLE);
		}
		
		
		//判断最后一个是不是+号
		if(picList.contains("000000")){
			picList.remove("000000");
		}
		
		picList.add("000000");
		// The grid list becomes an exact copy of picList, which keeps grid positions and
		// selectedPicPaths indexes in step.
		displayPicPaths.addAll(picList);
	    
		// Grid height follows the row count at three tiles per row, plus 10dp per row. With 1–3
		// entries it is one row, 4–6 two rows, 7–9 three rows, 10 (nine pictures) four rows.
		// Example: picWidth 320px at density 3 gives 320+30 = 350px for one row.
		if(displayPicPaths.size()>0&&displayPicPaths.size()<4){
			ViewGroup.LayoutParams linearParams = gridView.getLayoutParams();  
			linearParams.height = picWidth+PublicUtil.dip2px(10);
			Log.e("refund", "layoutParams.height ==" + linearParams.height+"---");
		}else if(displayPicPaths.size()>3 && displayPicPaths.size()<7){
			ViewGroup.LayoutParams linearParams = gridView.getLayoutParams();
			linearParams.height = picWidth*2+PublicUtil.dip2px(20);
		}else if(displayPicPaths.size()>6 && displayPicPaths.size()<10){
			ViewGroup.LayoutParams linearParams = gridView.getLayoutParams();
			linearParams.height =picWidth*3+PublicUtil.dip2px(30);
		}else if(displayPicPaths.size()==10){
			ViewGroup.LayoutParams linearParams = gridView.getLayoutParams();
			linearParams.height =picWidth*4+PublicUtil.dip2px(40);
		}
	    
		// A fresh adapter is set over the refreshed list. Then the loading dialog shown by
		// onActivityResult is hidden.
		picAdapter=new TakeAwayPicGridView(displayPicPaths, this);
		gridView.setAdapter(picAdapter);
		loadDialog.hide();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 is used by each picker launch. A cancelled picker does not match, which
		// leaves the current pictures untouched.
		if (requestCode == 2 && resultCode == RESULT_OK) // 选择图片
		{
			loadDialog.show();
			picLayout.setVisibility(View.GONE);
			picGridView.setVisibility(View.VISIBLE);
			// The returned list replaces the old selection; it is not added to it.
			selectedPicPaths.clear();
			for (int i = 0; i < data.getStringArrayListExtra("select_result").size(); i++) { // 压缩图片
				// Each picture is compressed and saved as a new file in the upload cache folder,
				// named from getMD5Str of the current time in milliseconds. These new paths, not
				// the originals, are what the grid shows and commitRefund uploads.
				Bitmap b = ImgUtil.compressBywidth(data.getStringArrayListExtra("select_result").get(i), 640, 100);
				try
				{
					String filePath = ImgUtil.saveMyBitmap(b, HQCHApplication.mDirGenerator.getFoldPath(HQCHApplication.IMAGE_CACHE_UPLOAD),
							PublicUtil.getMD5Str(System.currentTimeMillis() + "") + ".jpg", ".jpg");
					selectedPicPaths.add(filePath);
				}
				catch (IOException e)
				{
					// A picture whose save throws is left out, and the remaining pictures are
					// still added.
					e.printStackTrace();
				}
			}

			refreshPicList(selectedPicPaths, picGridView);

		}
	}
	
	/**
	 * 切换选择全部状态
	 * @param isAllSelect  是否是全选
	 */
	private void toggleSelectAll(boolean isAllSelect){
		// The argument is the current mode, not the wanted one. True moves to partial mode with
		// every row unchecked. False moves to whole-order mode with every row checked and each
		// count reset to its ordered quantity. Either way a refresh request (code 3) follows.
		if(isAllSelect){
			FunctionPublic.setBackgroundColor("ffffff", selectAllIcon);
			selectAllIcon.setImageResource(R.drawable.but_ucl_gary);
			// Counts stay as they are and only the check marks clear. Until a row is checked
			// again, the partial refresh sends an empty product list.
			for(int i=0;i<productSelectIcons.size();i++){
				productChecked.set(i, false);
				FunctionPublic.setBackgroundColor("#f5f5f5", productSelectIcons.get(i));
				productSelectIcons.get(i).setImageResource(R.drawable.but_ucl_gary);
			}
			isAllChoose = false;
			someRefText.setVisibility(View.VISIBLE);
			someKnowText.setVisibility(View.VISIBLE);
			sendFeeText.setPaintFlags(sendFeeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			new Handler().post(new Runnable() {
	          @Override
	          public void run() {
	              // 滑到底部 
	              scrollView.fullScroll(ScrollView.FOCUS_DOWN);
	          }
	      });
		}else{
			FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, selectAllIcon);
			selectAllIcon.setImageResource(R.drawable.icon_click_gray);
			//把相应控件值重置成原先
			for(int i=0;i<productCountViews.size();i++){
				productCountViews.get(i).setText(String.valueOf(refundDetail.getProductList().get(i).getCount()));
				refundProducts.get(i).setCount(productCountViews.get(i).getText().toString());
			}
			
			for(int i=0;i<productSelectIcons.size();i++){
				productChecked.set(i, true);
				FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, productSelectIcons.get(i));
				productSelectIcons.get(i).setImageResource(R.drawable.icon_click_gray);
			}
			isAllChoose = true;
			someRefText.setVisibility(View.GONE);
			someKnowText.setVisibility(View.GONE);
			sendFeeText.setPaintFlags(sendFeeText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}
		// Code 3 means the reply only updates the amount and delivery fee.
		loadData(refreshType); 
	}
	
	/**
	 * 绑定商品项
	 */
	private void bindProductItems()
	{
		//设置初始状态全选
		FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, selectAllIcon);
		selectAllIcon.setImageResource(R.drawable.icon_click_gray);
		
		// More than three products sets the list to 212dp. Otherwise the 243dp height set in
		// bindRefundDetail stays.
		if(refundDetail.getProductList().size()>3){
			LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) productLayout.getLayoutParams();  
			linearParams.height = PublicUtil.dip2px(212);
			productLayout.setLayoutParams(linearParams);
		}
		
		productLayout.removeAllViews();
		// The rows built by bindRefundDetail are gone, so their entries go too: one per row shown.
		productCountViews.clear();
		productSelectIcons.clear();
		productChecked.clear();
		 for (int i = 0; i < refundDetail.getProductList().size(); i++) {
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.takeaway_shoppingcart_refunditem_layout, null);
			TextView productNameText = (TextView) view.findViewById(R.id.takeaway_refitem_tv_name);//商品名
			TextView standardText = (TextView) view.findViewById(R.id.takeaway_refitem_tv_standard);//商品标准  
			TextView productCountText = (TextView) view.findViewById(R.id.takeaway_refitem_tv_count);//商品数量
			TextView countText = (TextView) view.findViewById(R.id.takeaway_refitem_tv_num);//商品数量
			ImageView picImage = (ImageView) view.findViewById(R.id.takeaway_refitem_iv_head);
			ImageView selectedIcon = (ImageView) view.findViewById(R.id.takeaway_refitem_iv_select);
			ImageView reduceIcon = (ImageView) view.findViewById(R.id.takeaway_refitem_iv_reduce);
			ImageView addIcon = (ImageView) view.findViewById(R.id.takeaway_refitem_iv_add);
			View line = view.findViewById(R.id.takeaway_refitem_line);
			RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.takeaway_refitem_rel_root);
			LinearLayout countLayout = (LinearLayout) view.findViewById(R.id.takeaway_refitem_ll_num);
			productCountViews.add(countText);
			productSelectIcons.add(selectedIcon);
			// Rows start checked, which matches whole-order mode.
			productChecked.add(true);
			
			if(i==0)
				line.setVisibility(View.GONE);
			productNameText.setText(refundDetail.getProductList().get(i).getProductName());
			productCountText.setText("x"+refundDetail.getProductList().get(i).getCount());
			standardText.setText(refundDetail.getProductList().get(i).getStandardStr()); 
			countText.setText(refundDetail.getProductList().get(i).getCount()+"");
			if(refundDetail.getProductList().get(i).getCount()>1)
				countLayout.setVisibility(View.VISIBLE);
			else
				countLayout.setVisibility(View.GONE);  
			 
			 
			final int maxCount = refundDetail.getProductList().get(i).getCount();
			
			// This listener is replaced further down by the row's own listener. setOnClickListener
			// keeps only the last one set.
			itemLayout.setOnClickListener(this);
			FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, selectedIcon);
			selectedIcon.setImageResource(R.drawable.icon_click_gray);
			// The button tags carry the row index that CountClickListener uses to reach
			// refundProducts.
			reduceIcon.setTag(i);
			reduceIcon.setOnClickListener(new CountClickListener(countText, 1, maxCount));
			addIcon.setTag(i);
			addIcon.setOnClickListener(new CountClickListener(countText, 2, maxCount));
			// Picasso loads the product picture into the row and shows the default image if
			// loading fails.
			Picasso.with(this).load(refundDetail.getProductList().get(i).getProductPic()).error(R.drawable.def_images_100).into(picImage);
			
			productLayout.addView(view); 

			// Index and icon are stored under two tag ids, so the listener reads both from the
			// clicked view.
			itemLayout.setTag(R.id.tag_first,i);
			itemLayout.setTag(R.id.tag_second,selectedIcon);
			itemLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					int position = (Integer) v.getTag(R.id.tag_first);
					ImageView selectedIcon = (ImageView) v.getTag(R.id.tag_second);
					if(productChecked.get(position)){
						FunctionPublic.setBackgroundColor("#f5f5f5", selectedIcon);
						selectedIcon.setImageResource(R.drawable.but_ucl_gary);
						productChecked.set(position, false);
						if(isAllChoose){//如果是全选状态而且原先是选中，则变为部分退款 
							isAllChoose = false;
							FunctionPublic.setBackgroundColor("ffffff", selectAllIcon);
							selectAllIcon.setImageResource(R.drawable.but_ucl_gary);
							someRefText.setVisibility(View.VISIBLE);
							someKnowText.setVisibility(View.VISIBLE);
							sendFeeText.setPaintFlags(sendFeeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
							new Handler().post(new Runnable() {
	                          @Override
	                          public void run() {
	                              // 滑到底部 
	                              scrollView.fullScroll(ScrollView.FOCUS_DOWN);
	                          }
	                      });
						}  
						
					}else{//如果不是全选则在点击后看是否是全选,如果是全选，变为全选状态
						FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, selectedIcon);
						selectedIcon.setImageResource(R.drawable.icon_click_gray);
						productChecked.set(position, true);
						if(!isAllChoose){
							// Both checks, full counts and all rows checked, must pass before the
							// page returns to whole-order mode. Example: three rows checked, but
							// one count at 2 of 3 ordered, stays partial.
							boolean allChosen = true;
							for(int j=0;j<refundDetail.getProductList().size();j++){
								if(Integer.valueOf(productCountViews.get(j).getText().toString())!=refundDetail.getProductList().get(j).getCount()){
									allChosen = false;
									break;
								}
							}
							
							//全部选中
							for(int i=0;allChosen && i<productChecked.size();i++){
								if(!productChecked.get(i)){
									allChosen = false;
									break;
								}
							}
							if(allChosen){
								isAllChoose = true;
								FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, selectAllIcon);
								selectAllIcon.setImageResource(R.drawable.icon_click_gray);
								someRefText.setVisibility(View.GONE);
								someKnowText.setVisibility(View.GONE);
								sendFeeText.setPaintFlags(sendFeeText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
							}
						}
					}
					
					// Each click, whether it checks or unchecks, ends with a refresh, so the
					// amount follows the selection.
					loadData(refreshType);
				}
			});
		}
	}
	
	/**
	 * Count button for one row. actionType 1 lowers the count down to 1, and actionType 2 raises
	 * it up to maxCount. It writes the new count into refundProducts at the index taken from the
	 * clicked view's tag, then asks for a new amount.
	 */
	class CountClickListener implements OnClickListener
	{
		private TextView countView;
		private int actionType;// 1，减；2，加;
		private int maxCount;
		
		public CountClickListener(TextView countView, int actionType, int maxCount)
		{
			this.countView = countView;
			this.actionType = actionType;
			this.maxCount = maxCount;
		}

		@Override
		public void onClick(View v)
		{ 
			if (actionType == 1)
			{// 减
				// A decrease stops at 1. A product can only be left out by unchecking its row,
				// never by a count of 0.
				if (Integer.valueOf(countView.getText().toString()) > 1)
				{ 
					int position = (Integer) v.getTag();
					countView.setText(String.valueOf(Integer.valueOf(countView.getText().toString()) - 1));
					refundProducts.get(position).setCount(countView.getText().toString());
					
					//如果是全选状态，则变为部分选中 
					if(isAllChoose){  
						FunctionPublic.setBackgroundColor("ffffff", selectAllIcon);
						selectAllIcon.setImageResource(R.drawable.but_ucl_gary);
						isAllChoose = false;
						someRefText.setVisibility(View.VISIBLE);
						someKnowText.setVisibility(View.VISIBLE);
						sendFeeText.setPaintFlags(sendFeeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						new Handler().post(new Runnable() {
                          @Override
                          public void run() {
                              // 滑到底部 
                              scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                          }
                      });
					} 
					loadData(refreshType);
				}
			}
			else
			{// 加
				// At maxCount an increase does nothing and no request is sent.
				if (Integer.valueOf(countView.getText().toString()) < maxCount)
				{
					countView.setText(String.valueOf(Integer.valueOf(countView.getText().toString()) + 1));
					int position = (Integer) v.getTag();
					refundProducts.get(position).setCount(countView.getText().toString());
					// Returns to whole-order mode only when every row is checked and every count
					// is back at its ordered quantity; otherwise the partial amount is reloaded.
					for(int j=0;j<productChecked.size();j++){
						if(!productChecked.get(j)){
							loadData(refreshType);
							return;
						}
					}
					//选中商品数量
					for(int j=0;j<refundDetail.getProductList().size();j++){
						if(Integer.valueOf(productCountViews.get(j).getText().toString())!=refundDetail.getProductList().get(j).getCount()){
							loadData(refreshType);
							return;
						}
					}
					
					// All rows are checked at full count, so toggleSelectAll(false) restores
					// whole-order mode and sends the refresh itself.
					toggleSelectAll(false);
				}
			}
		}
	}
	
	/**
	 * 重置退款原因UI界面
	 */
	private void resetReasonViews(){
		// Used before marking a chosen reason. The icons and texts it touches exist only after
		// showReasonPopup has run.
		reasonIcon1.setBackgroundResource(R.drawable.white);
		reasonIcon2.setBackgroundResource(R.drawable.white);
		reasonIcon3.setBackgroundResource(R.drawable.white);
		reasonIcon4.setBackgroundResource(R.drawable.white);
		reasonIcon5.setBackgroundResource(R.drawable.white);
		FunctionPublic.setTextColor(reasonText1,"333333");
		FunctionPublic.setTextColor(reasonText2,"333333");
		FunctionPublic.setTextColor(reasonText3,"333333");
		FunctionPublic.setTextColor(reasonText4,"333333");
		FunctionPublic.setTextColor(reasonText5,"333333");
	}
	
	/**
	 * 重置付款状态UI界面
	 */
	private void resetStateViews(){
		// Clears both status marks before onClick marks the picked one.
		stateIcon1.setBackgroundResource(R.drawable.white);
		stateIcon2.setBackgroundResource(R.drawable.white); 
		FunctionPublic.setTextColor(stateUnpaidText,"333333");
		FunctionPublic.setTextColor(statePaidText,"333333"); 
	}
	
	/**
	 * 重置微信、支付宝、现金UI界面
	 */
	private void resetPayViews(){
		// Clears all three channel marks before onClick marks the picked one.
		payIcon1.setBackgroundResource(R.drawable.white);
		payIcon2.setBackgroundResource(R.drawable.white);
		payIcon3.setBackgroundResource(R.drawable.white); 
		FunctionPublic.setTextColor(payWechatText,"333333");
		FunctionPublic.setTextColor(payAlipayText,"333333");
		FunctionPublic.setTextColor(payCashText,"333333");  
	}
	
	/**
	 * 显示退款原因
	 */
	private void showReasonPopup(){ 

		// Inflates the popup and wires its views once, keeping references in the reason fields.
		// Later calls only show it again at the bottom of rootLayout. The popup fills the screen
		// and is focusable, and its empty area and cancel text both close it through onClick.
		if (reasonPopup == null)
		{
			View popView = LayoutInflater.from(this).inflate(R.layout.takeaway_refundapply_pop_reason_layout, null);
			reasonPopup = new PopupWindow(popView, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, true);
			
			View emptyView =  popView.findViewById(R.id.takeaway_refundapply_reason_emptyview);
			TextView cancelText =  (TextView) popView.findViewById(R.id.takeaway_refundapply_reason_tv_cancel);
			LinearLayout ll_reason1 = (LinearLayout) popView.findViewById(R.id.takeaway_refundapply_reason_ll_reason1);
			LinearLayout ll_reason2 = (LinearLayout) popView.findViewById(R.id.takeaway_refundapply_reason_ll_reason2); 
			LinearLayout ll_reason3 = (LinearLayout) popView.findViewById(R.id.takeaway_refundapply_reason_ll_reason3); 
			LinearLayout ll_reason4 = (LinearLayout) popView.findViewById(R.id.takeaway_refundapply_reason_ll_reason4); 
			LinearLayout ll_reason5 = (LinearLayout) popView.findViewById(R.id.takeaway_refundapply_reason_ll_reason5); 
			reasonText1 = (TextView) popView.findViewById(R.id.takeaway_refundapply_reason_tv_reason1);  
			reasonText2 = (TextView) popView.findViewById(R.id.takeaway_refundapply_reason_tv_reason2);
			reasonText3 = (TextView) popView.findViewById(R.id.takeaway_refundapply_reason_tv_reason3); 
			reasonText4 = (TextView) popView.findViewById(R.id.takeaway_refundapply_reason_tv_reason4); 
			reasonText5 = (TextView) popView.findViewById(R.id.takeaway_refundapply_reason_tv_reason5); 
			reasonIcon1 = (ImageView) popView.findViewById(R.id.takeaway_refundapply_reason_iv_reason1);
			reasonIcon2 = (ImageView) popView.findViewById(R.id.takeaway_refundapply_reason_iv_reason2); 
			reasonIcon3 = (ImageView) popView.findViewById(R.id.takeaway_refundapply_reason_iv_reason3); 
			reasonIcon4 = (ImageView) popView.findViewById(R.id.takeaway_refundapply_reason_iv_reason4); 
			reasonIcon5 = (ImageView) popView.findViewById(R.id.takeaway_refundapply_reason_iv_reason5); 
			
			emptyView.setOnClickListener(this);
			cancelText.setOnClickListener(this);
			ll_reason1.setOnClickListener(this);
			ll_reason2.setOnClickListener(this);
			ll_reason3.setOnClickListener(this);
			ll_reason4.setOnClickListener(this);
			ll_reason5.setOnClickListener(this);
			reasonPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
		}
		else
		{
			reasonPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * 显示付款状态对话框
	 */
	private void showStatePopup(){
		// Same pattern as showReasonPopup. Its two rows lead to the "待付款" and "已付款" cases in
		// onClick, and the icon and text references are kept for resetStateViews.
		if (statePopup == null)
		{
			View popView = LayoutInflater.from(this).inflate(R.layout.takeaway_refundapply_pop_state_layout, null);
			statePopup = new PopupWindow(popView, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, true);
			
			View emptyView =  popView.findViewById(R.id.takeaway_refundapply_state_emptyview);
			TextView cancelText =  (TextView) popView.findViewById(R.id.takeaway_refundapply_state_tv_cancel);
			LinearLayout ll_unpaid = (LinearLayout) popView.findViewById(R.id.takeaway_refundapply_state_ll_reason1);
			LinearLayout ll_paid = (LinearLayout) popView.findViewById(R.id.takeaway_refundapply_state_ll_reason2);  
			stateUnpaidText = (TextView) popView.findViewById(R.id.takeaway_refundapply_state_tv_reason1);  
			statePaidText = (TextView) popView.findViewById(R.id.takeaway_refundapply_state_tv_reason2); 
			stateIcon1 = (ImageView) popView.findViewById(R.id.takeaway_refundapply_state_iv_reason1);
			stateIcon2 = (ImageView) popView.findViewById(R.id.takeaway_refundapply_state_iv_reason2);  
			
			emptyView.setOnClickListener(this);
			cancelText.setOnClickListener(this);
			ll_unpaid.setOnClickListener(this);
			ll_paid.setOnClickListener(this);
			statePopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
		}
		else
		{
			statePopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * 显示微信、支付宝、现金对话框
	 */
	private void showPayPopup(){
		// Same pattern again. Its three rows lead to the WeChat, Alipay and cash cases in onClick,
		// and the references are kept for resetPayViews.
		if (payPopup == null)
		{
			View popView = LayoutInflater.from(this).inflate(R.layout.takeaway_refundapply_pop_pay_layout, null);
			payPopup = new PopupWindow(popView, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, true);
			
			View emptyView =  popView.findViewById(R.id.takeaway_refundapply_pay_emptyview);
			TextView cancelText =  (TextView) popView.findViewById(R.id.takeaway_refundapply_pay_tv_cancel);
			LinearLayout ll_wechat = (LinearLayout) popView.findViewById(R.id.takeaway_refundapply_pay_ll_reason1);
			LinearLayout ll_alipay = (LinearLayout) popView.findViewById(R.id.takeaway_refundapply_pay_ll_reason2);
			LinearLayout ll_cash= (LinearLayout) popView.findViewById(R.id.takeaway_refundapply_pay_ll_reason3);  
			payWechatText = (TextView) popView.findViewById(R.id.takeaway_refundapply_pay_tv_reason1);  
			payAlipayText = (TextView) popView.findViewById(R.id.takeaway_refundapply_pay_tv_reason2);
			payCashText = (TextView) popView.findViewById(R.id.takeaway_refundapply_pay_tv_reason3);
			payIcon1 = (ImageView) popView.findViewById(R.id.takeaway_refundapply_pay_iv_reason1);
			payIcon2 = (ImageView) popView.findViewById(R.id.takeaway_refundapply_pay_iv_reason2);  
			payIcon3 = (ImageView) popView.findViewById(R.id.takeaway_refundapply_pay_iv_reason3);  
			
			emptyView.setOnClickListener(this);
			cancelText.setOnClickListener(this);
			ll_wechat.setOnClickListener(this);
			ll_alipay.setOnClickListener(this);
			ll_cash.setOnClickListener(this);
			payPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
		}
		else
		{
			payPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * Created with no arguments in initViews during onCreate, so it runs on the main thread and
	 * may touch views. Each request code has one branch, and the reply text sits under "soresult"
	 * in the message data.
	 */
	class RefundHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String status = data.getString("soresult");
			switch (msg.what)
			{
				case loadType:// 商品详情
					// A missing, failing or rejected first reply shows the load-fail state with a
					// retry. Only this branch checks the reply before parsing it.
					if (WebServiceRequest.NO_DATA.equals(status) || WebServiceRequest.WEB_ERROR.equals(status) || (!YYGYContants.checkResult(status)))
					{
						loadProgress.showError(R.string.loadfail, true, false,"255");
						loadProgress.setInterfaceRef(new IReloadDataProgress()
						{
							@Override
							public void reloadData()
							{
								loadProgress.show(R.string.loaddata, true, true,"255");
								// Inside this anonymous class loadType refers to the field, so the
								// retry repeats the first load with code 1.
								loadData(loadType);
							}
						});
						return;
					}
					loadProgress.hidden();
					// Parsed only on success. bindRefundDetail then builds the sections and rows.
					refundDetail = JsonParserUtil.parseJson2Vo(status, TakeawayRefundDetailVo.class);
					bindRefundDetail();
					break;
				case commitType://提交退单
					// checkResult is given the failure and success messages. On success the caller
					// receives RESULT_OK and the screen closes.
					if (checkResult(status, "退单申请失败", "退单申请成功"))
					{
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						TakeawayRefundApply.this.finish();
					}
					break;
				case refreshType:// 刷新合计价格
					// Refresh replies replace refundDetail and update only the amount and delivery
					// fee. The rows keep the counts and checks the user set.
					refundDetail = JsonParserUtil.parseJson2Vo(status, TakeawayRefundDetailVo.class);
					moneyText.setText("¥"+refundDetail.getRefundPrice());
					sendFeeText.setText("¥"+refundDetail.getDeliveryFee());//配送费
					break;
				default:
					break;
			}
		}
	}
}
