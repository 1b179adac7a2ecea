package cn.cyrenia.launch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cn.cyrenia.ckj10941459.R;
import cn.cyrenia.mcd.vo.takeaway.TakewayOrderListVo;
import cn.cyrenia.stub.StubServer;
import cn.cyrenia.vertify.activity.BaseAct;
import cn.cyrenia.vertify.activity.take_away.TakeawayRefundApply;
import cn.cyrenia.vertify.activity.take_away.adapter.TakeawayOrderListAdapter;
import cn.cyrenia.vertify.network.request.WebServiceRequest;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The start. The app is hosted code and Robolectric is its host here: this class does the host's
 * part. Kept out of the default test run; run it with
 *   mvn -q test -Dtest=Launcher#refund -DorderId=T1001 -DshopId=S01 -DpayType=1 -Dtaps=... -Dtext=id=value,... -Dpictures=a.jpg,...
 *   mvn -q test -Dtest=Launcher#orderList
 * refund starts the stub server where IP_CMS points, signs its first member in, opens the refund
 * screen and taps the named views in turn (name#n: the n-th view of that id, or the n-th item of a
 * list or grid), printing the screen after each step and saving a PNG at the end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher
{
	/** The screens started so far, the top one first. **/
	private static final Deque<Activity> screens = new ArrayDeque<>();
	/**
	 * The intents of screens started for a result, one for each screen above the first. A finished
	 * screen's result goes back with the intent that started it.
	 */
	private static final Deque<Intent> requests = new ArrayDeque<>();

	/** Starts the stub server where IP_CMS points and signs in its first member. **/
	public static StubServer startStub() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		StubServer stub = StubServer.start(app.getString(R.string.ip_cms));
		JsonObject member = stub.member(0);
		// Stored under the names BaseAct.getInfo reads, so the screens see the stub's first member
		// as signed in.
		app.getSharedPreferences(BaseAct.USER_PREFS, Context.MODE_PRIVATE).edit()
				.putString("userId", member.get("memberId").getAsString())
				.putString("userToken", member.get("token").getAsString()).commit();
		// Granted up front so the image picker lists pictures at once on SDK 33 and up, where it
		// checks this permission.
		shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
		return stub;
	}

	/** Opens the refund screen with its three extras and waits for its first answer. **/
	public static TakeawayRefundApply open(String orderId, String shopId, String payType)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakeawayRefundApply.class)
				.putExtra("orderId", orderId).putExtra("shopId", shopId).putExtra("payType", payType);
		TakeawayRefundApply screen = Robolectric.buildActivity(TakeawayRefundApply.class, intent).setup().get();
		// Starts a fresh stack, so screens left by an earlier open are neither tapped nor sent
		// results.
		screens.clear();
		requests.clear();
		screens.push(screen);
		settle();
		return screen;
	}

	/** Waits until the requests in flight are answered and the main looper has run what they posted. **/
	public static void settle()
	{
		try
		{
			// Read by reflection, so renaming POOL makes every settle fail with
			// IllegalStateException.
			Field field = WebServiceRequest.class.getDeclaredField("POOL");
			field.setAccessible(true);
			ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
			// The pool must look idle on three checks in a row, so work queued by a just-finished
			// task is not missed. It gives up after 1000 rounds, at least 10 seconds.
			int quiet = 0;
			for (int i = 0; i < 1000 && quiet < 3; i++)
			{
				// Runs posted callbacks before the pool is checked, since they may queue new
				// requests.
				shadowOf(Looper.getMainLooper()).idle();
				quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
				Thread.sleep(10);
			}
			// A last idle runs whatever the final answer posted.
			shadowOf(Looper.getMainLooper()).idle();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The windows of the top screen (its page, popups and dialogs), the topmost first. **/
	public static List<View> windows()
	{
		// A screen's popups and dialogs share its application window token, so windows of other
		// screens are left out.
		IBinder token = screens.peek().getWindow().getDecorView().getApplicationWindowToken();
		List<View> roots = new ArrayList<>();
		// Each match is inserted at 0, which reverses the window list so the last one added comes
		// first.
		for (View root : WindowManagerGlobal.getInstance().getWindowViews())
			if (root.getApplicationWindowToken() == token && root.isShown())
				roots.add(0, root);
		return roots;
	}

	/** The shown views of that id name in the top screen's windows. **/
	public static List<View> find(String name)
	{
		Activity top = screens.peek();
		// getIdentifier gives 0 for an unknown name, so no view matches and the caller sees an
		// empty list.
		int id = top.getResources().getIdentifier(name, "id", top.getPackageName());
		List<View> found = new ArrayList<>();
		for (View view : shown(windows()))
			if (view.getId() == id)
				found.add(view);
		return found;
	}

	/** The views of these roots that are visible with all their parents, in drawing order. **/
	private static List<View> shown(List<View> roots)
	{
		List<View> out = new ArrayList<>();
		// Children are pushed last-first so they pop in child order, giving a depth-first walk in
		// drawing order. A view that is not VISIBLE is skipped with its whole subtree.
		Deque<View> todo = new ArrayDeque<>(roots);
		while (!todo.isEmpty())
		{
			View view = todo.pop();
			if (view.getVisibility() != View.VISIBLE)
				continue;
			out.add(view);
			if (view instanceof ViewGroup)
				for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--)
					todo.push(((ViewGroup) view).getChildAt(i));
		}
		return out;
	}

	/**
	 * Taps name or name#n, then follows a screen started for a result, or hands a finished one's
	 * result back, and waits for the requests.
	 */
	public static void tap(String step)
	{
		// name#3 gives n = 3, counted from one. No # gives 1. Text after a second # is ignored.
		String[] parts = step.split("#");
		int n = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
		List<View> views = find(parts[0]);
		if (views.isEmpty())
			throw new IllegalArgumentException("no view shown: " + parts[0]);
		// When the one view found is a list or grid, n picks its item rather than a view.
		if (views.size() == 1 && views.get(0) instanceof AdapterView)
		{
			AdapterView<?> list = (AdapterView<?>) views.get(0);
			// No item view is passed, so the listener gets null for it.
			list.performItemClick(null, n - 1, list.getItemIdAtPosition(n - 1));
		}
		else
			views.get(n - 1).performClick();
		// Settled before the checks below, since a click may start a screen only once its request
		// is answered.
		settle();
		ShadowActivity top = shadowOf(screens.peek());
		ShadowActivity.IntentForResult started = top.getNextStartedActivityForResult();
		// A null component is an implicit intent such as the camera. It is not followed and no
		// screen is pushed.
		if (started != null && started.intent.getComponent() != null)
		{
			requests.push(started.intent);
			screens.push(Robolectric.buildActivity(classOf(started.intent), started.intent).setup().get());
		}
		else if (screens.peek().isFinishing() && screens.size() > 1)
		{
			Activity done = screens.pop();
			// receiveResult matches this intent to the request code, so the starter's
			// onActivityResult sees the right code.
			shadowOf(screens.peek()).receiveResult(requests.pop(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		}
		settle();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent)
	{
		try
		{
			// The started class must be loadable here. An unknown one fails as
			// IllegalStateException.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Types value into the EditText of that id name. **/
	public static void type(String name, String value)
	{
		((EditText) find(name).get(0)).setText(value);
	}

	/**
	 * Types each id=value pair whose view is now shown and drops it, leaving the rest for later
	 * screens. Pairs without = are dropped untyped. Only the first = splits, so a value may hold
	 * =.
	 */
	private static void typeShown(List<String> texts)
	{
		// Iterates a copy, since pairs are removed from texts.
		for (String pair : new ArrayList<>(texts))
			if (!pair.contains("="))
				texts.remove(pair);
			else if (!find(pair.substring(0, pair.indexOf('='))).isEmpty())
			{
				type(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
				texts.remove(pair);
			}
	}

	/** The shown texts of the top screen: "id: text" a line. **/
	public static String texts()
	{
		return texts(windows());
	}

	private static String texts(List<View> roots)
	{
		StringBuilder out = new StringBuilder();
		// Views without an id print as "-". Empty texts are left out.
		for (View view : shown(roots))
			if (view instanceof TextView && ((TextView) view).getText().length() > 0)
				out.append("  ").append(view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId()))
						.append(": ").append(((TextView) view).getText()).append('\n');
		return out.toString();
	}

	private static void print(String step, StubServer stub)
	{
		System.out.println("== " + step + " (" + screens.peek().getClass().getSimpleName() + ")");
		System.out.print(texts());
		// This is the latest toast of the whole run, not only of this step.
		System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("  stub recorded: " + stub.refunds());
		if (screens.peek().isFinishing())
			System.out.println("  finished, result " + shadowOf(screens.peek()).getResultCode());
	}

	@Test
	public void refund() throws Exception
	{
		StubServer stub = startStub();
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Pictures are copied where the picker looks. A file of the same name is overwritten.
		pictures.mkdirs();
		// An empty -Dpictures splits to one empty name, which is skipped.
		for (String picture : System.getProperty("pictures", "").split(","))
			if (!picture.isEmpty())
				Files.copy(new File(picture).toPath(), new File(pictures, new File(picture).getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		open(System.getProperty("orderId", "T1001"), System.getProperty("shopId", "S01"), System.getProperty("payType", "1"));
		// Each text is typed once its EditText is shown.
		List<String> texts = new ArrayList<>(List.of(System.getProperty("text", "").split(",")));
		typeShown(texts);
		print("open", stub);
		for (String step : System.getProperty("taps", "").split(","))
			if (!step.isEmpty())
			{
				tap(step);
				typeShown(texts);
				print("tap " + step, stub);
			}
		// Picasso's own delays run on the looper's clock.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		// Settles again for requests that the delayed work started.
		settle();
		System.out.println("screenshot: " + screenshot(screens.peek(), new File("target/launch-screen.png")));
	}

	/** Draws the screen's windows, popups included, into a PNG. **/
	public static String screenshot(Activity screen, File file) throws Exception
	{
		View decor = screen.getWindow().getDecorView();
		// Sized by the screen's decor view, so parts of popups beyond it are clipped.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View root : WindowManagerGlobal.getInstance().getWindowViews())
			if (root.isShown() && root.getApplicationWindowToken() == decor.getApplicationWindowToken())
			{
				int[] at = new int[2];
				// Each window is drawn at its own screen position. Windows come in getWindowViews
				// order, so later ones paint over earlier ones.
				root.getLocationOnScreen(at);
				canvas.save();
				canvas.translate(at[0], at[1]);
				root.draw(canvas);
				canvas.restore();
			}
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	/** The order list adapter example: orders of several statuses in a caller's ListView. **/
	@Test
	public void orderList()
	{
		// Orders of statuses 0, 3, 4 (with type 1), 5 (isComm 0 and 1) and 6. Gson reads this
		// lenient JSON with unquoted names and single quotes.
		String json = "[{shopName:'川味小馆',totalNumber:'3',orderPrice:'61.00',orderStatus:'0',productList:[{productName:'宫保鸡丁',productNumber:'2'},{productName:'米饭',productNumber:'1'}]},"
				+ "{shopName:'面馆',totalNumber:'1',orderPrice:'22.50',orderStatus:'3',productList:[{productName:'牛肉面',productNumber:'1'}]},"
				+ "{shopName:'面馆',totalNumber:'1',orderPrice:'22.50',orderStatus:'4',type:'1',productList:[{productName:'牛肉面',productNumber:'1'}]},"
				+ "{shopName:'饺子馆',totalNumber:'3',orderPrice:'22.00',orderStatus:'5',isComm:'0',productList:[{productName:'煎饺',productNumber:'3'}]},"
				+ "{shopName:'饺子馆',totalNumber:'2',orderPrice:'11.00',orderStatus:'5',isComm:'1',productList:[{productName:'酸梅汤',productNumber:'2'}]},"
				+ "{shopName:'川味小馆',totalNumber:'1',orderPrice:'33.00',orderStatus:'6',productList:[{productName:'宫保鸡丁',productNumber:'1'}]}]";
		ArrayList<TakewayOrderListVo> orders = new Gson().fromJson(json, new TypeToken<ArrayList<TakewayOrderListVo>>() {}.getType());
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		ListView listView = new ListView(caller);
		caller.setContentView(listView);
		TakeawayOrderListAdapter adapter = new TakeawayOrderListAdapter(orders, caller);
		adapter.setOrderBtnClickListener(new TakeawayOrderListAdapter.OrderBtnClickListener()
		{
			public void onCommClick(int position) { System.out.println("    -> onCommClick(" + position + ")"); }
			public void onCheckCommClick(int position) { System.out.println("    -> onCheckCommClick(" + position + ")"); }
			public void onDelClick(int position) { System.out.println("    -> onDelClick(" + position + ")"); }
			public void onOnemoreClick(int position) { System.out.println("    -> onOnemoreClick(" + position + ")"); }
			public void onRefundDetailClick(int position) { System.out.println("    -> onRefundDetailClick(" + position + ")"); }
			public void onApplyRefund(int position) { System.out.println("    -> onApplyRefund(" + position + ")"); }
		});
		listView.setAdapter(adapter);
		for (int i = 0; i < adapter.getCount(); i++)
		{
			// Each row is built with no convertView, so it is a fresh view. Taps reach the
			// listener above, which prints the position.
			View row = adapter.getView(i, null, listView);
			System.out.println("row " + i + ":");
			System.out.print(texts(List.of(row)));
			// Only the buttons that are visible in the row are tapped.
			for (int button : new int[] { R.id.takeaway_orderlist_item_btn1, R.id.takeaway_orderlist_item_btn2, R.id.takeaway_orderlist_item_btn3 })
				if (row.findViewById(button).getVisibility() == View.VISIBLE)
				{
					System.out.println("  tap " + ((TextView) row.findViewById(button)).getText());
					row.findViewById(button).performClick();
				}
		}
	}
}
