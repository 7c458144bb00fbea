/*
 * Builds three background folders under the app's files directory, passes the background folder to
 * MaterialResDiskManager, then builds a BgGroupManager from its list before any test runs. Each
 * test then reads those groups by position through BgSelectOperation or BgSelectGridAdapter.
 * Positions 0 to 3 are fixed groups; 4 to 6 are folders a, b and c.
 */
package com.miribex.squaremaker.widget.bg;

import android.content.Context;
import android.graphics.Color;

import com.miribex.lib.onlinestore.resource.manager.MaterialResDiskManager;
import com.miribex.lib.resource.WBRes;
import com.miribex.squaremaker.Pictures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** How background groups are cut into pages of the pager. */
@RunWith(RobolectricTestRunner.class)
public class BgPagesTest {

	private Context mContext;

	@Before
	public void materials() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		File root = new File(mContext.getFilesDir(), "material/background");
		// a: 24 numbered pictures and two files that are not numbered; b: 25; c: none
		pack(new File(root, "a"), 24, "7.png");
		pack(new File(root, "b"), 25, "group.txt");
		pack(new File(root, "c"), 0, "x1");
		MaterialResDiskManager.UpdateDiskMaterialRes(mContext, "background");
		// The instance is not kept, so the tests reach the groups only through what building it
		// leaves behind.
		new BgGroupManager(mContext, 0, MaterialResDiskManager.getDisRess("background"));
	}

	private static void pack(File dir, int pictures, String other) throws Exception {
		Pictures.twoHalves(new File(dir, "group_icon.pdata"), 4, 4, Color.GRAY, Color.GRAY);
		Pictures.twoHalves(new File(dir, other), 4, 4, Color.GRAY, Color.GRAY);
		for (int i = 1; i <= pictures; i++) {
			Pictures.twoHalves(new File(dir, "" + i), 4, 4, Color.RED, Color.BLUE);
		}
	}

	@Test
	public void pageCountsOfTheFixedGroupsAndOfTwelveNumberedFilesAPage() {
		// Folder a has 24 numbered pictures, so 2 pages. Folder b has 25, so ceil(25/12) = 3.
		// Folder c has none, so 0.
		int[] pages = new int[8];
		for (int i = 0; i < pages.length; i++) {
			pages[i] = new BgSelectOperation(mContext, i).getPageCount();
		}
		// fixed groups, then a, b, c, then a position past the list
		assertEquals("[1, 3, 2, 2, 2, 3, 0, 2]", Arrays.toString(pages));
	}

	@Test
	public void aPageHoldsTwelveItemsInNumberOrder() {
		// Pages count from 0. Page 2 of position 1 starts at item 2 × 12 = 24, and its 6 items
		// mean the group holds 30. Page 2 of b holds only its 25th picture.
		assertEquals("color_24..color_29 (6)", slice(2, 1));
		assertEquals("b_13..b_24 (12)", slice(1, 5));
		assertEquals("b_25..b_25 (1)", slice(2, 5));
	}

	private String slice(int page, int mode) {
		BgSelectGridAdapter adapter = new BgSelectGridAdapter();
		adapter.setContext(mContext);
		adapter.initData(page, mode);
		int n = adapter.getCount();
		return ((WBRes) adapter.getItem(0)).getName() + ".."
				+ ((WBRes) adapter.getItem(n - 1)).getName() + " (" + n + ")";
	}
}
