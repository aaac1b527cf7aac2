package com.cyvarel;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.cyvarel.utils.PerferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

	@Test
	public void splashStoresUidThenOpensHome() {
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		waitFor("uid", () -> !"".equals(PerferencesHelper.getStringData("set_user")));
		com.cyvarel.Test home = next(init, com.cyvarel.Test.class);
		GridView gv = (GridView) home.findViewById(R.id.home_gv);
		waitFor("grid", () -> gv.getAdapter() != null);
		assertEquals(6, gv.getAdapter().getCount());
	}
}
