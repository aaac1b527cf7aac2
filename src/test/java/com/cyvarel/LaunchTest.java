package com.cyvarel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.cyvarel.utils.PerferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchTest extends AppTest {

	@Test
	public void splashStoresUidThenOpensHomeWithTheSections() {
		com.cyvarel.Test home = home();
		assertEquals("u10000", PerferencesHelper.getStringData("set_user"));
		assertEquals(6, home.gv.getAdapter().getCount());
	}

	@Test
	public void failedUidRequestShowsNetworkError() {
		server.stop();
		Robolectric.buildActivity(InitActivity.class).setup();
		waitFor("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("网络连接错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
