package com.cyvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvarel.adapter.ListAdapter;
import com.cyvarel.dao.ClientInfo;
import com.cyvarel.dao.SaxXmlDao;
import com.cyvarel.entity.Data;
import com.cyvarel.entity.Listitem;
import com.cyvarel.handler.SaxHandler;
import com.cyvarel.utils.AndroidNetUtil;
import com.cyvarel.utils.FileUtils;
import com.cyvarel.utils.PerferencesHelper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

public class SettingsTest extends AppTest {

	/** The settings screen, opened from the options of section 1, after keeping its second article as a favourite. */
	private static SettingActivity settings() {
		// Index 0 is section 1. The second article on the gallery's selected page is opened and
		// favourited, and back leaves it so that the page's settings button can be tapped.
		TypesActivity m = magazine(home(), 0);
		View page = m.gallery.getSelectedView();
		page.findViewById(R.id.item_content2).performClick();
		m.content.findViewById(R.id.text_collect).performClick();
		pressBack(m);
		tap(m, page.findViewById(R.id.to_setting));
		return next(m, SettingActivity.class);
	}

	/** Opens the favourites and taps the first. */
	private static Listitem openFavourite(SettingActivity s) {
		s.findViewById(R.id.setting_collect).performClick();
		ListView lv = (ListView) s.findViewById(R.id.collect_list);
		// The list fills only after a wait. It must hold exactly one row, because settings()
		// stored a single favourite.
		waitFor("favourites", () -> lv.getChildCount() == 1);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// The adapter's item is returned so that callers can compare the shown texts with the
		// stored fields.
		return (Listitem) lv.getItemAtPosition(0);
	}

	@Test
	public void favouritesListOpensTheArticleWithItsPictures() {
		SettingActivity s = settings();
		Listitem li = openFavourite(s);
		ListView lv = (ListView) s.findViewById(R.id.collect_list);
		assertEquals(li.title, ((TextView) lv.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
		assertEquals(li.des, ((TextView) lv.getChildAt(0).findViewById(R.id.item_des)).getText().toString());
		// The row's picture arrives later than its texts, so only the picture is polled.
		waitFor("list picture", () -> ((ImageView) lv.getChildAt(0).findViewById(R.id.newsHead)).getDrawable() != null);

		assertTrue(s.findViewById(R.id.content_setting).getVisibility() == View.VISIBLE);
		assertEquals(li.title, s.content_title.getText().toString());
		// The 24sp size is converted to pixels through the device's display metrics, with 0.01
		// allowed for float rounding.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, s.getResources().getDisplayMetrics()),
				s.content_info.getTextSize(), 0.01);
		assertEquals(1, s.content_pic.getChildCount());
		waitFor("article picture", () -> ((ImageView) s.content_pic.getChildAt(0)).getDrawable() != null);
		// The article is already a favourite, so favouriting it again from this screen must give
		// the duplicate-favourite toast.
		s.findViewById(R.id.text_collect).performClick();
		waitForToast("不能重复收藏");

		// The first back only hides the article panel, which turns INVISIBLE rather than GONE, and
		// keeps the activity. The second back finishes the activity.
		pressBack(s);
		assertEquals(View.INVISIBLE, s.findViewById(R.id.content_setting).getVisibility());
		assertFalse(s.isFinishing());
		pressBack(s);
		assertTrue(s.isFinishing());
	}

	@Test
	public void favouriteRowReusedForACachedPictureKeepsIt() throws Exception {
		SettingActivity s = settings();
		Listitem fav = openFavourite(s);
		ListView lv = (ListView) s.findViewById(R.id.collect_list);
		View row = lv.getChildAt(0);
		ImageView iv = (ImageView) row.findViewById(R.id.newsHead);
		waitFor("list picture", () -> iv.getDrawable() != null);
		Listitem other = new Listitem();
		other.src = "/pics/136a.png";
		// This second adapter binds one row view to two items in turn. Position 0 starts loading
		// an uncached picture, and position 1 then rebinds the same row to the favourite, whose
		// picture is already cached.
		ListAdapter la = new ListAdapter(s, Arrays.asList(other, fav), lv);
		la.getView(0, row, lv);
		la.getView(1, row, lv);
		// This is the picture the row must still show after the first item's download completes.
		Bitmap shown = picture(iv);
		// the reply for the row's earlier picture comes late
		waitFor("earlier picture", () -> FileUtils.isFileExist("image/" + FileUtils.converPathToName(other.src)));
		// Once the file is cached, the 300 ms pause and the idle main looper let any late callback
		// for the first picture run before the check.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(shown, picture(iv));
	}

	@Test
	public void versionPanelShows() {
		SettingActivity s = settings();
		s.findViewById(R.id.setting_version).performClick();
		TextView v = (TextView) ((ViewGroup) s.findViewById(R.id.contentinfo)).getChildAt(0);
		// The expected text is the app's name followed by version 1.0.0.
		assertEquals("医药经理人 1.0.0", v.getText().toString());
	}

	@Test
	public void unbindWeiboOnlyWhenBound() throws Exception {
		SettingActivity s = settings();
		// the device was bound through the Weibo sign-in page
		HttpURLConnection signIn = (HttpURLConnection) new URL("http://push.cms.example/wb/bind.php?uid="
				+ PerferencesHelper.getStringData("set_user")).openConnection();
		// Redirects are not followed, so that the 302 from the sign-in page is seen directly.
		// Following it would lead to the host in its Location header.
		signIn.setInstanceFollowRedirects(false);
		assertEquals(302, signIn.getResponseCode());
		s.findViewById(R.id.setting_cancel).performClick();
		waitForToast("绑定已取消");
		// The first cancel removed the binding on the server, so a second cancel must report that
		// nothing is bound.
		s.findViewById(R.id.setting_cancel).performClick();
		waitForToast("没有绑定");
	}

	@Test
	public void suggestionIsSentWithTheDevicesUidWithinItsRules() {
		SettingActivity s = settings();
		s.findViewById(R.id.setting_suggest).performClick();
		EditText et = (EditText) s.findViewById(R.id.suggest_info);
		View submit = s.findViewById(R.id.submit);
		submit.performClick();
		waitForToast("数据不能为空");
		// This builds 1001 copies of one character, one more than the 1000 the form allows.
		et.setText(new String(new char[1001]).replace('\0', '长'));
		submit.performClick();
		waitForToast("您的意见请限制在1000个字内！");
		et.setText("希望增加专题");
		submit.performClick();
		waitForToast("发送成功");
		// Exactly one suggest request is logged, so the empty and the overlong entries never
		// reached the server.
		assertEquals(1, server.log.stream().filter(l -> l.contains("action=suggest")).count());
		// The log keeps the parameters as a map's text. The value u10000 is the first uid the
		// server hands out, for this test's device.
		assertTrue(server.log.stream().anyMatch(l -> l.contains("uid=u10000, suggest=希望增加专题")));
		// With the server stopped, the next send fails, and the unsent text must be kept under the
		// suggest preference.
		server.stop();
		et.setText("再提一条");
		submit.performClick();
		waitForToast("发送失败");
		assertEquals("再提一条", PerferencesHelper.getStringData("suggest"));
		// turned, the screen shows the suggestion panel again and sends nothing
		rotate();
		assertNotNull(s.findViewById(R.id.submit));
		// The count is still 1, so recreating the screen after rotation does not send the kept
		// suggestion again.
		assertEquals(1, server.log.stream().filter(l -> l.contains("action=suggest")).count());
	}

	@Test
	public void rotationReplaysThePanelAndReopensTheArticle() {
		SettingActivity s = settings();
		Listitem li = openFavourite(s);
		rotate();
		// After rotation, both the favourites panel and the open article are rebuilt, with the
		// same title and a picture that loads again.
		assertNotNull(s.findViewById(R.id.collect_list));
		assertEquals(View.VISIBLE, s.findViewById(R.id.content_setting).getVisibility());
		assertEquals(li.title, s.content_title.getText().toString());
		waitFor("picture", () -> ((ImageView) s.content_pic.getChildAt(0)).getDrawable() != null);
	}

	@Test
	public void publicCallsOfDaoAndUtilsDoTheirWork() throws Exception {
		// Calling home() first brings the app up, so its database and preferences exist before the
		// DAO calls.
		home();
		File doc = File.createTempFile("zmReader", ".xml");
		Files.write(doc.toPath(), ("<zmReader template_name=\"reader_home\"><lastupdate datetime=\"2012-05-01\"/>"
				+ "<home_article title=\"头条\" des=\"摘要\" fileid=\"/f/1\" picname=\"/p/1.png\"/></zmReader>").getBytes(StandardCharsets.UTF_8));
		// The document is read through a file URI. Its lastupdate date is returned and also saved
		// as home_update, and one row is then counted in listitemzy.
		Data d = SaxXmlDao.getXml2DownloadData(doc.toURI().toString());
		assertEquals("头条", ((Listitem) d.list.get(0)).title);
		assertEquals("2012-05-01", d.date);
		assertEquals("2012-05-01", PerferencesHelper.getStringData("home_update"));
		assertEquals(1, SaxXmlDao.count("listitemzy", null));

		Listitem li = new Listitem();
		li.pid = 7;
		li.url = "/a/7";
		SaxXmlDao.insertfa(li);
		// The favourite is updated by its url, but later found by pid. The read flag becomes 1
		// after updatefile.
		SaxXmlDao.updatefile("listitemfa", "/a/7");
		assertEquals(Integer.valueOf(1), ((Listitem) SaxXmlDao.getObject("listitemfa", "pid=7", Listitem.class)).read);
		assertEquals("/a/7", ((Listitem) SaxXmlDao.getObject_fa("listitemfa", "pid=7", Listitem.class)).url);
		SaxXmlDao.delete("listitemfa", "pid=?", new String[] { "7" });
		assertEquals(0, SaxXmlDao.count("listitemfa", null));

		// The device_id other is new to the server, so it gets the next uid, u10001, which is then
		// stored as set_user.
		SaxXmlDao.sendUserInfo("http://dbms.vendor.example/api/api_member.php?action=get_uid&device_id=other");
		assertEquals("u10001", PerferencesHelper.getStringData("set_user"));
		// The clock is read to the minute before and after the call. Either value is accepted,
		// because the call may cross a minute boundary.
		SimpleDateFormat clock = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String before = clock.format(new Date());
		ClientInfo.sendClient_SoftwareStartorStop("10014");
		String after = clock.format(new Date());
		assertTrue(server.log.stream().anyMatch(l -> l.contains("api_new.php") && l.contains("uid=u10001")
				&& (l.contains("e_time=" + before) || l.contains("e_time=" + after))));

		SaxHandler sh = new SaxHandler();
		// Every parsed item takes list_type as its type. The head picture goes to data.obj and not
		// into data.list, and the static des ends with the last item's abstract.
		sh.list_type = "9";
		SAXParserFactory.newInstance().newSAXParser().parse(new java.io.ByteArrayInputStream(("<zmReader template_name=\"filelist\">"
				+ "<head_picture title=\"封面\" url=\"/h\"/><item title=\"甲\" abstract=\"一\"/><item title=\"乙\" abstract=\"二\"/></zmReader>")
				.getBytes(StandardCharsets.UTF_8)), sh);
		assertEquals("封面", ((Listitem) sh.data.obj).title);
		assertEquals(2, sh.data.list.size());
		assertEquals("9", ((Listitem) sh.data.list.get(1)).type);
		assertEquals("二", SaxHandler.des);

		// The picture file appears in the cache only after a wait. downloadFileOrLocation must
		// also return something non-null while caching its picture.
		AndroidNetUtil.downloadImage("/pics/class1.png");
		waitFor("cached", () -> FileUtils.isFileExist("image/" + FileUtils.converPathToName("/pics/class1.png")));
		assertNotNull(AndroidNetUtil.downloadFileOrLocation("/pics/101a.png"));
		waitFor("cached", () -> FileUtils.isFileExist("image/" + FileUtils.converPathToName("/pics/101a.png")));
	}
}
