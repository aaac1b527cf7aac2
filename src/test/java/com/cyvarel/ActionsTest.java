/*
 * Robolectric tests of what a reader does in an open article and on the account screens: text
 * size, favourites, likes, sharing after binding the device, version prompts, login and
 * registration. Each test reaches its screen through AppTest's helpers and drives it with taps or
 * performClick. The work runs in the background and reports back through the main looper, so tests
 * wait on toasts, the server's request log, the database or preferences. Tests that stop the
 * server start a new one and assign it to server, so that stopServer ends the right one.
 */
package com.cyvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.cyvarel.dao.SaxXmlDao;
import com.cyvarel.entity.Listitem;
import com.cyvarel.utils.PerferencesHelper;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StandInServer;

public class ActionsTest extends AppTest {

	/** The magazine of section 1 with its second article open. */
	private static TypesActivity openArticle() {
		// tap, unlike performClick, sends the touch through whatever view lies on top at that
		// point of the page.
		TypesActivity m = magazine(home(), 0);
		tap(m, m.gallery.getSelectedView().findViewById(R.id.item_content2));
		return m;
	}

	private static void click(TypesActivity m, int id) {
		// The id is looked up in the article panel, so the panel must be open.
		tap(m, m.content.findViewById(id));
	}

	private static float sp(TypesActivity m, int size) {
		// The pixel size a TextView reports for size sp on this display, so the comparisons hold
		// at any density.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, m.getResources().getDisplayMetrics());
	}

	@Test
	public void textSizeStepsByThreeWithinBoundsAndIsKept() {
		TypesActivity m = openArticle();
		// From the default 24, each small step takes 3 off: 21, 18, 15, 12, then 9, the smallest
		// size.
		for (int size = 21; size >= 9; size -= 3) {
			click(m, R.id.text_small);
			assertEquals(sp(m, size), m.content_info.getTextSize(), 0.01);
		}
		// One more step at 9 is refused with a toast, and the size stays.
		click(m, R.id.text_small);
		waitForToast("已到最小字体");
		// Eleven big steps go from 9 up to 42: 12, 15 and so on to 42, the largest size.
		for (int size = 12; size <= 42; size += 3) {
			click(m, R.id.text_big);
		}
		click(m, R.id.text_big);
		waitForToast("已到最大字体");
		// The last size is stored under set_text, and a newly opened article starts at it.
		assertEquals(42, PerferencesHelper.getIntData("set_text"));
		TypesActivity next = openArticle();
		assertEquals(sp(next, 42), next.content_info.getTextSize(), 0.01);
	}

	@Test
	public void favouriteIsKeptOnce() {
		// Saving the same article twice leaves one row, because listitemfa is unique on pid.
		TypesActivity m = openArticle();
		click(m, R.id.text_collect);
		waitForToast("收藏成功");
		click(m, R.id.text_collect);
		waitForToast("不能重复收藏");
		assertEquals(1, SaxXmlDao.count("listitemfa", null));
	}

	@Test
	public void likeCountsOnceHereInFavouritesAndAtTheServer() {
		TypesActivity m = openArticle();
		Listitem li = m.current_item;
		// good holds the like count as text. The article is saved first so that the like also has
		// a favourite row to update.
		int good = Integer.parseInt(li.good);
		click(m, R.id.text_collect);
		click(m, R.id.text_good);
		assertEquals(String.valueOf(good + 1), m.content_good.getText().toString());
		// The like goes to the server as a background request whose logged line carries the
		// article's pid.
		waitFor("like at the server", () -> server.log.stream().anyMatch(l -> l.startsWith("GET like.cms.example") && l.contains("id=" + li.pid)));
		waitFor("favourite updated", () -> {
			// Read back from listitemfa: the like sets isgood to 1 and the stored count to the new
			// one.
			Listitem fa = (Listitem) SaxXmlDao.getObject("listitemfa", "pid=" + li.pid, Listitem.class);
			return "1".equals(fa.isgood) && String.valueOf(good + 1).equals(fa.good);
		});
		// A second like is refused, and the count shown stays at good + 1.
		click(m, R.id.text_good);
		waitForToast("你已经添加过好评");
		assertEquals(String.valueOf(good + 1), m.content_good.getText().toString());
	}

	/** Share with a comment: text_share, the share dialog's button, then 提交 in the comment dialog. */
	private static void share(TypesActivity m) {
		click(m, R.id.text_share);
		// The share dialog's button opens the comment form as a second dialog, which is then the
		// latest.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sharewb).performClick();
		AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) comment.findViewById(R.id.suggest_info)).setText("好文章");
		comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void weiboShareBindsTheDeviceThenSendsEachArticleOnce() throws Exception {
		TypesActivity m = openArticle();
		share(m);
		// The first share finds the device not bound, so a dialog opens whose WebView loads the
		// sign-in page.
		waitFor("binding dialog", () -> m.dialog != null);
		WebView wv = (WebView) m.dialog.findViewById(R.id.vbor_content);
		waitFor("sign-in page", () -> shadowOf(wv).getLastLoadedUrl() != null);
		assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("http://push.cms.example/wb/bind.php"));
		// the user signs in on that page: the stand-in binds the device and redirects
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(wv).getLastLoadedUrl()).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		// Finishing on the redirect target is what tells the app that binding is done, and the
		// dialog closes.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, c.getHeaderField("Location"));
		waitForToast("绑定成功");
		assertFalse(m.dialog.isShowing());

		// Now that the device is bound, the share is sent; the same article shared again is
		// refused.
		share(m);
		waitForToast("发送成功");
		share(m);
		waitForToast("不能重复发送");
	}

	/** Restarts the server on the shipped data with another version line. */
	private void serveVersion(String version) throws Exception {
		// The whole version line is replaced, tabs included; every other line is kept.
		serve(l -> l.startsWith("version\t") ? version : l);
	}

	private static AlertDialog updateDialog() {
		// The version check runs in the background after the magazine opens, so the dialog appears
		// later.
		waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新版本了\n新增文章收藏与微博分享", shadowOf(d).getMessage().toString());
		return d;
	}

	@Test
	public void updateNotForcedOffersCancel() {
		// With the shipped data's version line, both buttons show.
		magazine(home(), 0);
		AlertDialog d = updateDialog();
		assertEquals("取消", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals("升级版本", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void forcedUpdateOnlyUpgradesThenAsksToExitAndNoNewerVersionShowsNothing() throws Exception {
		serveVersion("version\t1.0.1\t1\thttp://version.vendor.example/cyvarel.apk\t新增文章收藏与微博分享");
		TypesActivity m = magazine(home(), 0);
		AlertDialog d = updateDialog();
		// With a forced update the positive button is hidden. The negative one then starts the
		// download and asks whether to exit.
		assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("exit question", () -> ShadowAlertDialog.getLatestAlertDialog() != d);
		assertEquals("是否退出医药经理人", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The upgrade is an ACTION_VIEW of the apk URL, left to whichever app opens it.
		Intent view = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://version.vendor.example/cyvarel.apk", view.getDataString());

		// With this version line no dialog may appear, so the check below must see none.
		serveVersion("version\t1.0.0\t1\thttp://version.vendor.example/cyvarel.apk\t-");
		// reset clears the latest dialog, so the assertNull below sees only dialogs from this
		// second start.
		ShadowAlertDialog.reset();
		magazine(home(), 0);
		waitFor("version check", () -> server.log.stream().anyMatch(l -> l.contains("check_version")));
		// the reply comes right after the request: give it half a second
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void loginAcceptsOnlyARegisteredNameAndPassword() throws Exception {
		TypesActivity m = magazine(home(), 0);
		tap(m, m.gallery.getSelectedView().findViewById(R.id.to_login));
		// next checks that the tap started Login and sets the screen up.
		Login login = next(m, Login.class);
		((EditText) login.findViewById(R.id.loginName_et)).setText("demo");
		((EditText) login.findViewById(R.id.loginPassword_et)).setText("wrong");
		login.findViewById(R.id.login_btn).performClick();
		waitForToast("用户名或密码不正确");
		assertFalse(login.isFinishing());
		// With the server down, the request fails outright. That gives a different toast from a
		// wrong password and hides the progress bar again.
		server.stop();
		login.findViewById(R.id.login_btn).performClick();
		waitForToast("登录失败！");
		assertEquals(View.GONE, login.findViewById(R.id.progress).getVisibility());
		// Assigned back to server, so stopServer stops this one after the test.
		server = StandInServer.start();
		((EditText) login.findViewById(R.id.loginPassword_et)).setText("demo123");
		login.findViewById(R.id.login_btn).performClick();
		waitForToast("登录成功！");
		// A successful login closes the screen.
		assertTrue(login.isFinishing());
	}

	/** Fills the form, the focus staying where it is, and registers. */
	private static void register(Regist r, String name, String password, String again, String serial, String email) {
		// ids and values line up by index, in the form's order.
		int[] ids = { R.id.loginName, R.id.loginPassword, R.id.rePassword, R.id.serialNumber_val, R.id.email_add_val };
		String[] values = { name, password, again, serial, email };
		for (int i = 0; i < ids.length; i++) {
			((EditText) r.findViewById(ids[i])).setText(values[i]);
		}
		r.findViewById(R.id.regist_btn).performClick();
	}

	@Test
	public void registrationRules() throws Exception {
		TypesActivity m = magazine(home(), 0);
		View options = m.gallery.getSelectedView();
		tap(m, options.findViewById(R.id.to_regist));
		Regist r = next(m, Regist.class);
		// These first three forms are rejected on the device; the log check below shows no
		// registerForIpad request went out.
		register(r, "demo", "pw", "other", "", "demo@example.com");
		waitForToast("两次密码不一致");
		register(r, "", "pw", "pw", "", "demo@example.com");
		waitForToast("用户名不能为空");
		register(r, "new", "pw", "pw", "", "new-at-example.com");
		waitForToast("邮箱格式不正确");
		assertTrue(server.log.stream().noneMatch(l -> l.contains("registerForIpad")));
		// demo already has an account (the login test uses it), so this form reaches the server
		// and fails there.
		register(r, "demo", "pw", "pw", "", "demo@example.com");
		waitForToast("注册失败！");
		// A serial number that the server rejects gets its own toast.
		register(r, "new", "pw", "pw", "ABC-123", "new@example.com");
		waitForToast("注册码错误！");
		// With the server down, the request fails, the progress bar is hidden again and the screen
		// stays.
		server.stop();
		register(r, "new", "pw", "pw", "", "new@example.com");
		waitForToast("注册失败！");
		assertEquals(View.GONE, r.findViewById(R.id.progress).getVisibility());
		assertFalse(r.isFinishing());
		server = StandInServer.start();
		register(r, "new", "pw", "pw", "", "new@example.com");
		waitForToast("注册成功！");
		// The trailing comma makes the match exact, so a name such as newer would not pass.
		assertTrue(server.log.stream().anyMatch(l -> l.contains("loginName=new,") && l.contains("email=new@example.com")));
		// After a successful registration the level 1 is also stored in preferences; the test
		// polls for it instead of reading it once.
		waitFor("level", () -> "1".equals(PerferencesHelper.getStringData("level")));
		assertTrue(r.isFinishing());
	}
}
