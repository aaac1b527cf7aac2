/*
 * Robolectric tests of reading: the home grid of six sections, the magazine gallery's pages and
 * their layouts, reloads over cached rows, the picture cache, sub-channels, the article panel,
 * paging by fling, and rotation. Loading runs in the background, so most checks wait on the
 * server's request log, the database through SaxXmlDao, or the picture files on external storage.
 * Local helpers check and clear cached pictures, and open a sub-channel from the menu on the
 * second page.
 */
package com.cyvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvarel.dao.SaxXmlDao;
import com.cyvarel.entity.HomeItem;
import com.cyvarel.entity.Listitem;
import com.cyvarel.entity.Page;
import com.cyvarel.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ReadingTest extends AppTest {

	@Test
	public void homeGridShowsSectionsCachesThemAndOpensTypes() {
		com.cyvarel.Test home = home();
		assertEquals(6, home.gv.getChildCount());
		// The section names in grid order; each cell also shows its HomeItem's description.
		String[] labels = { "本刊推荐", "必读新闻", "案例研究", "产业趋势", "管理日志", "圈子力量" };
		for (int i = 0; i < 6; i++) {
			View cell = home.gv.getChildAt(i);
			HomeItem hi = (HomeItem) home.gv.getItemAtPosition(i);
			assertEquals(labels[i], ((TextView) cell.findViewById(R.id.item_name)).getText().toString());
			assertEquals(hi.description, ((TextView) cell.findViewById(R.id.item_title)).getText().toString());
			ImageView iv = (ImageView) cell.findViewById(R.id.item_image);
			waitFor("picture " + i, () -> iv.getDrawable() != null);
			// Every picture shown is also written to the SD cache under its converted name.
			waitFor("cached " + hi.src, () -> FileUtils.isFileExist("image/" + FileUtils.converPathToName(hi.src)));
		}
		// a second start fills the grid from the database and the pictures from the cache
		int requests = server.log.size();
		home = home();
		assertEquals(0, server.log.subList(requests, server.log.size()).stream()
				.filter(l -> l.contains("shadow") || l.contains("news.cms")).count());

		TypesActivity magazine = magazine(home, 2);
		// Position 2 is the third section, type "3".
		assertEquals("3", magazine.current_type);

		// onKeyDown is called directly, so only the home screen's own handler runs.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("是否退出医药经理人", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirming the exit finishes the magazine as well as home.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		com.cyvarel.Test h = home;
		waitFor("every screen closed", () -> h.isFinishing() && magazine.isFinishing());
	}

	@Test
	public void magazinePagesShowTheTypesArticlesAndReloadTheCache() throws Exception {
		TypesActivity m = magazine(home(), 0);
		int pages = m.adapter.getCount();
		int articles = 0;
		for (int i = 0; i < pages; i++) {
			articles += ((Page) m.adapter.getItem(i)).items.size();
		}
		// Type 1 has 30 articles spread over its pages, five of them on the first.
		assertEquals(30, articles);
		View page = m.gallery.getSelectedView();
		Page first = (Page) m.adapter.getItem(0);
		assertEquals(5, first.items.size());
		// The first page shows the options bar and the type's icon.
		assertEquals(View.VISIBLE, page.findViewById(R.id.options).getVisibility());
		assertEquals(R.drawable.bbtj, shadowOf(((ImageView) page.findViewById(R.id.item_type)).getDrawable()).getCreatedFromResId());
		int[] slots = { R.id.item_content1, R.id.item_content2, R.id.item_content3, R.id.item_content4, R.id.item_content5 };
		for (int i = 0; i < 5; i++) {
			View slot = page.findViewById(slots[i]);
			Listitem li = first.items.get(i);
			// Each slot carries its Listitem as tag, and a tap finds the article through it.
			assertEquals(li, slot.getTag());
			assertEquals(li.title, ((TextView) slot.findViewById(R.id.item_text_title)).getText().toString());
			assertEquals(li.author, ((TextView) slot.findViewById(R.id.item_text_writer)).getText().toString());
			assertEquals(li.des, ((TextView) slot.findViewById(R.id.item_text_des)).getText().toString());
			ImageView iv = (ImageView) slot.findViewById(R.id.item_image);
			waitFor("slot picture", () -> iv.getDrawable() != null);
		}
		// A page of six articles is laid out as item2, of four as item3
		for (int i = 1; i < pages; i++) {
			int n = ((Page) m.adapter.getItem(i)).items.size();
			// getView with no convertView, so each page gets a newly inflated layout.
			View v = m.adapter.getView(i, null, m.gallery);
			// Five or six articles need item_content5, and only six need item_content6, so a
			// four-article page has neither.
			assertEquals(n == 5 || n == 6, v.findViewById(R.id.item_content5) != null);
			assertEquals(n == 6, v.findViewById(R.id.item_content6) != null);
		}

		// Opened again: the cached rows show first, then are dropped and loaded anew
		TypesActivity again = magazine(home(), 0);
		waitFor("reload", () -> server.log.stream().filter(l -> l.contains("biglist")).count() == 2
				&& SaxXmlDao.count("listitems", "type='1'") == 30);
		// and not 60: the cached rows were dropped before the new ones came
		Thread.sleep(500);
		assertEquals(30, SaxXmlDao.count("listitems", "type='1'"));
	}

	@Test
	public void reloadThatFindsNothingKeepsTheCachedPages() throws Exception {
		magazine(home(), 0);
		// Drops the type-1 item lines from the data, so the second opening's reload gets no
		// articles while 30 rows stay cached.
		serve(l -> l.matches("item\t\\d+\t1\t.*") ? null : l);
		com.cyvarel.Test home = home();
		home.gv.performItemClick(home.gv.getChildAt(0), 0, 0);
		// create only, without start or resume, so loading begins before the main looper has shown
		// the cached pages.
		TypesActivity m = Robolectric.buildActivity(TypesActivity.class, shadowOf(home).getNextStartedActivity()).create().get();
		// the reload's empty answer is in before the main thread shows the cached pages
		for (int i = 0; server.log.stream().noneMatch(l -> l.contains("biglist")); i++) {
			assertTrue(i < 750);
			Thread.sleep(20);
		}
		// A margin for the reply to arrive; then the queued main-thread work runs in one go.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		waitForToast("没有更多数据");
		// The first page still has its five cached articles.
		assertEquals(5, ((Page) m.adapter.getItem(0)).items.size());
	}

	@Test
	public void pictureInAnotherFormatIsCached() throws Exception {
		// One article's picture path now ends in .gif. The cache file takes its name from the
		// path, whatever the format.
		serve(l -> l.replace("/pics/101a.png", "/pics/101a.gif"));
		magazine(home(), 0);
		waitFor("cached picture", () -> cached("/pics/101a.gif"));
	}

	/**
	 * The same file FileUtils reads: image/ plus the converted path.
	 */
	private static File cacheFile(String path) {
		return new File(Environment.getExternalStorageDirectory(), "image/" + FileUtils.converPathToName(path));
	}

	/** Whether the cache holds a picture for path. */
	private static boolean cached(String path) {
		try {
			// A file with no bytes yet, or one that doesn't decode, counts as not cached.
			return cacheFile(path).length() > 0 && FileUtils.getImageSd(FileUtils.converPathToName(path)) != null;
		} catch (IOException e) {
			return false;
		}
	}

	/** Once each picture asked for so far is in the cache, drops those of items. */
	private void uncache(Iterable<String> paths) {
		// Log lines are method, host and path separated by spaces, so the third part is the
		// picture's path.
		for (String l : server.log) {
			if (l.startsWith("GET news.cms.example /pics/")) {
				// Every download so far must land first; otherwise a file deleted below could be
				// written again when its download finishes.
				waitFor("cached " + l, () -> cached(l.split(" ")[2]));
			}
		}
		for (String path : paths) {
			cacheFile(path).delete();
		}
	}

	@Test
	public void reusedViewsDropTheEarlierPicture() {
		com.cyvarel.Test home = home();
		ImageView cellImage = (ImageView) home.gv.getChildAt(0).findViewById(R.id.item_image);
		waitFor("cell picture", () -> cellImage.getDrawable() != null);
		// The second cell's picture is no longer cached, so showing it needs a download.
		uncache(Arrays.asList(((HomeItem) home.gv.getItemAtPosition(1)).src));
		// Position 1 is drawn into cell 0's view. The old picture must be cleared at once, not
		// left until the download ends.
		home.ha.getView(1, home.gv.getChildAt(0), home.gv);
		assertNull(picture(cellImage));

		TypesActivity m = magazine(home, 0);
		View page = m.gallery.getSelectedView();
		int[] slots = { R.id.item_content1, R.id.item_content2, R.id.item_content3, R.id.item_content4, R.id.item_content5 };
		for (int slot : slots) {
			waitFor("slot picture", () -> ((ImageView) page.findViewById(slot).findViewById(R.id.item_image)).getDrawable() != null);
		}
		int p = 1;
		// Finds a page with at most five articles, so all its slots exist in the five-slot view
		// page.
		while (((Page) m.adapter.getItem(p)).items.size() > 5) {
			p++;
		}
		Page other = (Page) m.adapter.getItem(p);
		uncache(other.items.stream().map(li -> li.src).collect(Collectors.toList()));
		// page is reused for page p. Each slot's image view takes the new picture path as tag and
		// shows nothing yet.
		m.adapter.getView(p, page, m.gallery);
		for (int i = 0; i < other.items.size(); i++) {
			ImageView iv = (ImageView) page.findViewById(slots[i]).findViewById(R.id.item_image);
			assertEquals(other.items.get(i).src, iv.getTag());
			assertNull(picture(iv));
		}
	}

	@Test
	public void emptyTypeAndUnreachableServerAreReported() {
		TypesActivity m = magazine(home(), 2);
		// The sj sub-channel has no articles.
		tapSubChannel(m, "sj");
		waitForToast("没有更多数据");
		// With the server down, the next sub-channel fails with a network error toast instead.
		server.stop();
		tapSubChannel(m, "yxrw");
		waitForToast("网络连接错误");
	}

	@Test
	public void subChannelShowsItsIconAndBackReturnsToTheType() {
		TypesActivity m = magazine(home(), 2);
		assertEquals("3", ((Page) m.adapter.getItem(0)).type);
		// the first page of type 3 carries the sub-channel menu
		assertTrue(m.gallery.getSelectedView().findViewById(R.id.menu_contents) != null);
		tapSubChannel(m, "yxrw");
		// Opening a sub-channel hides the menu.
		assertEquals(View.INVISIBLE, m.menuView.getVisibility());
		// another sub-channel tapped while this one loads is turned away
		m.menuView.findViewWithTag("sj").performClick();
		waitForToast("请稍等正在加载");
		// Once loading ends, page 0 holds the sub-channel's type.
		waitFor("sub-channel", () -> !m.isloading && "yxrw".equals(((Page) m.adapter.getItem(0)).type));
		m.gallery.setSelection(0);
		waitFor("page", () -> m.gallery.getSelectedView() != null);
		ImageView type = (ImageView) m.gallery.getSelectedView().findViewById(R.id.item_type);
		// The sub-channel's own icon replaces the type's.
		assertEquals(R.drawable.rw_2, shadowOf(type.getDrawable()).getCreatedFromResId());
		// The refused tap never reached the server.
		assertTrue(server.log.stream().noneMatch(l -> l.contains("cid=sj,")));

		// Back from a sub-channel reloads the type instead of closing the screen; a second Back
		// closes it.
		pressBack(m);
		waitFor("type again", () -> !m.isloading && "3".equals(((Page) m.adapter.getItem(0)).type));
		assertFalse(m.isFinishing());
		pressBack(m);
		assertTrue(m.isFinishing());
	}

	@Test
	public void articlePanelShowsTheArticleAndItsPictures() {
		TypesActivity m = magazine(home(), 0);
		View slot = m.gallery.getSelectedView().findViewById(R.id.item_content2);
		Listitem li = (Listitem) slot.getTag();
		// performClick goes straight to the slot's listener, unlike tap.
		slot.performClick();
		assertEquals(View.VISIBLE, m.content.getVisibility());
		assertEquals(li.title, m.content_title.getText().toString());
		assertEquals(li.author, m.content_writer.getText().toString());
		assertEquals(li.good, m.content_good.getText().toString());
		// The body is shown with its HTML tags applied, not printed as text.
		assertTrue(m.content_info.getText().toString().contains("正在发生深刻变化"));
		assertFalse(m.content_info.getText().toString().contains("<p>"));
		// 24 sp, the default size.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, m.getResources().getDisplayMetrics()),
				m.content_info.getTextSize(), 0.01);
		// article 102 has one picture, as its row in picitem says
		assertEquals(1, m.content_pic.getChildCount());
		ImageView pic = (ImageView) m.content_pic.getChildAt(0);
		assertEquals("/pics/102a.png", pic.getTag());
		waitFor("article picture", () -> pic.getDrawable() != null);

		// Back first closes the panel and leaves the screen open.
		pressBack(m);
		assertEquals(View.INVISIBLE, m.content.getVisibility());
		assertFalse(m.isFinishing());
		m.gallery.getSelectedView().findViewById(R.id.item_content1).performClick();
		ViewGroup frame = (ViewGroup) m.gallery.getParent();
		// A tap on the frame's topmost child also hides the panel.
		tap(m, frame.getChildAt(frame.getChildCount() - 1));
		assertEquals(View.INVISIBLE, m.content.getVisibility());
	}

	@Test
	public void flingPastTheLastPageLoadsTheNextArticles() {
		TypesActivity m = magazine(home(), 0);
		// The last page is selected, as MyGallery.onFling requires.
		m.gallery.setSelection(m.adapter.getCount() - 1);
		fling(m);
		// The next load replaces the pages; page 1 of type 1 fits on one page.
		waitFor("next page", () -> !m.isloading && m.adapter.getCount() == 1);
		assertEquals(1, m.page);
		// Page 1 starts at article 131 and has four articles.
		assertEquals(Integer.valueOf(131), ((Page) m.adapter.getItem(0)).items.get(0).pid);
		assertEquals(4, ((Page) m.adapter.getItem(0)).items.size());
		// Another fling from that last page finds no more articles.
		fling(m);
		waitForToast("没有更多数据");
	}

	@Test
	public void rotationKeepsGridPageAndOpenArticle() {
		com.cyvarel.Test home = home();
		View oldGrid = home.gv;
		// Home takes the change on the same object, which gets a new grid that fills again with
		// six cells.
		rotate();
		assertTrue(home.gv != oldGrid);
		waitFor("grid again", () -> home.gv.getChildCount() == 6);

		TypesActivity m = magazine(home, 0);
		m.gallery.setSelection(2);
		View slot = m.gallery.getSelectedView().findViewById(R.id.item_content1);
		Listitem li = (Listitem) slot.getTag();
		slot.performClick();
		TextView oldTitle = m.content_title;
		// The magazine keeps the selected page and the open article on new views, and the
		// article's picture is loaded again.
		rotate();
		assertEquals(2, m.gallery.getSelectedItemPosition());
		assertTrue(m.content_title != oldTitle);
		assertEquals(li.title, m.content_title.getText().toString());
		assertEquals(View.VISIBLE, m.content.getVisibility());
		ImageView pic = (ImageView) m.content_pic.getChildAt(0);
		waitFor("picture after rotation", () -> pic.getDrawable() != null);
	}

	/** A fling towards the next page, then the finger down again, which stops the gallery. */
	private static void fling(TypesActivity m) {
		// Null events: MyGallery reads only velocityX, and -2000 is a swipe to the left.
		m.gallery.onFling(null, null, -2000, 0);
		m.gallery.onDown(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** Opens the type's menu from its second page and taps the sub-channel's button. */
	private static void tapSubChannel(TypesActivity m, String tag) {
		m.gallery.setSelection(1);
		// setSelection lays the page out later, so the test waits for the menu button to appear.
		waitFor("second page", () -> m.gallery.getSelectedView().findViewById(R.id.menubtn) != null);
		tap(m, m.gallery.getSelectedView().findViewById(R.id.menubtn));
		assertEquals(View.VISIBLE, m.menuView.getVisibility());
		// Buttons are found by tag, and the tag is the sub-channel's name, which goes out as cid
		// in the request.
		m.menuView.findViewWithTag(tag).performClick();
	}
}
