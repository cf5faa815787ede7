/*
 * Keeps a static list of live pages in creation order. Each BasePage2 adds itself in its
 * constructor and removes itself in close, so the last entry is the newest page that is still
 * open. Bulk closing goes newest first over a copy of the list, because each close removes its
 * page from the live list during the loop.
 */
package com.elmetia.friends;

import com.lanvotec.util.KTLog;

import java.util.ArrayList;

public class PageManager {

	private static ArrayList<BasePage2> pages = new ArrayList<BasePage2>();

	public static void push(BasePage2 page) {
		// A null page is ignored and not logged.
		if (page != null) {
			pages.add(page);
			
			KTLog.d("LanvotecPage", "page created: type="
					+ page.getClass().getSimpleName() + " hash="
					+ page.hashCode());				

		}
	}

	public static void remove(BasePage2 page) {
		// Removing a page that is not listed changes nothing, but the removal is still logged.
		pages.remove(page);

		KTLog.d("LanvotecPage", "page removed: type="
				+ page.getClass().getSimpleName() + " hash="
				+ page.hashCode());			
	}

	public static void closeAll() {
		ArrayList<BasePage2> tmpPages = new ArrayList<BasePage2>();
		tmpPages.addAll(pages);
		int cnt = tmpPages.size();
		for (int i = cnt - 1; i >= 0; --i) {
			BasePage2 page = tmpPages.get(i);
			page.close();
		}
		tmpPages.clear();
		pages.clear();
	}
	
	/**
	 * Closes every other page newest first, then leaves except as the only entry. A page that a
	 * page beneath opens while the others close is closed too.
	 */
	public static void closeAllExcept(BasePage2 except) {
		ArrayList<BasePage2> tmpPages = new ArrayList<BasePage2>();
		tmpPages.addAll(pages);
		int cnt = tmpPages.size();
		for (int i = cnt - 1; i >= 0; --i) {
			BasePage2 page = tmpPages.get(i);
			if (except != page) {
				page.close();
			}
		}
		tmpPages.clear();
		tmpPages.addAll(pages);
		for (BasePage2 page : tmpPages) {
			if (except != page) {
				page.close();
			}
		}
		tmpPages.clear();
		pages.clear();
		pages.add(except);
	}

	public static void logAlivePages() {
		if (pages.isEmpty()) {
			KTLog.d("LanvotecPage", "==== No Alive Pages====");
		} else {
			KTLog.d("LanvotecPage", "==== Alive Pages====");
			for (BasePage2 page : pages) {
				KTLog.d("LanvotecPage", page.toString());
			}
		}
	}

	public static BasePage2 top() {
		// Returns null when no page is live.
		return pages.isEmpty() ? null : pages.get(pages.size() - 1);
	}

	public static boolean isTopPageOf(Class pageType) {
		BasePage2 page = top();
		// Returns false when no page is live. Subclasses of pageType also match.
		return page == null ? false : pageType.isInstance(page);
	}
}
