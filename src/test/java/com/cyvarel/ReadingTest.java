package com.cyvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvarel.entity.HomeItem;
import com.cyvarel.utils.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ReadingTest extends AppTest {

	@Test
	public void homeGridShowsSectionsCachesThemAndOpensTypes() {
		com.cyvarel.Test home = home();
		assertEquals(6, home.gv.getChildCount());
		String[] labels = { "本刊推荐", "必读新闻", "案例研究", "产业趋势", "管理日志", "圈子力量" };
		for (int i = 0; i < 6; i++) {
			View cell = home.gv.getChildAt(i);
			HomeItem hi = (HomeItem) home.gv.getItemAtPosition(i);
			assertEquals(labels[i], ((TextView) cell.findViewById(R.id.item_name)).getText().toString());
			assertEquals(hi.description, ((TextView) cell.findViewById(R.id.item_title)).getText().toString());
			ImageView iv = (ImageView) cell.findViewById(R.id.item_image);
			waitFor("picture " + i, () -> iv.getDrawable() != null);
			waitFor("cached " + hi.src, () -> FileUtils.isFileExist("image/" + FileUtils.converPathToName(hi.src)));
		}
		// a second start fills the grid from the database and the pictures from the cache
		int requests = server.log.size();
		home = home();
		assertEquals(server.log.subList(requests, server.log.size()).toString(), 0,
				server.log.subList(requests, server.log.size()).stream()
						.filter(l -> l.contains("shadow") || l.contains("news.cms")).count());

		home.gv.performItemClick(home.gv.getChildAt(2), 2, 2);
		TypesActivity magazine = next(home, TypesActivity.class);
		assertEquals("3", magazine.current_type);

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog dialog = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("是否退出医药经理人", dialog.getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		com.cyvarel.Test h = home;
		waitFor("every screen closed", () -> h.isFinishing() && magazine.isFinishing());
	}
}
