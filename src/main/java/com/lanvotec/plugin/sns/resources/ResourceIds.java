/*
 * Looks up resource IDs by name in the running app's package at run time and stores them in static
 * int fields, grouped by resource type into nested holder classes. loadIds fills every field in
 * one pass with Resources.getIdentifier. It must run, with a Context of the host package, before
 * any field is read; until then each field holds 0. A name the package does not define also yields
 * 0, so a missing resource shows up only later, when that 0 is used as an ID. Calling loadIds
 * again overwrites every field from the new context.
 */
package com.lanvotec.plugin.sns.resources;

import android.content.Context;
import android.content.res.Resources;

/**
 * 资源文件索引，根据包名查找的资源文件索引
 *
 */
public class ResourceIds {

	/**
	 * Each lookup pairs a resource name with a type folder name, such as color, dimen or string,
	 * and the package name. The same name under two types gives two different IDs.
	 */
	public static void loadIds(Context context) {
		Resources res = context.getResources();
		// Names are searched in the package of the given context, so each name below resolves only
		// if that package defines it exactly as written.
		String pkgName = context.getPackageName();

		// Names carry either the elmetia_plugin or the lanvotec prefix, or none at all. Each is
		// passed to getIdentifier exactly as written, with no prefix added.
		ColorIds.snsDialogLoadingTextColor = res.getIdentifier("elmetia_plugin_sns_dialog_loading_text_color", "color", pkgName);
		ColorIds.dialogButtonColor = res.getIdentifier("elmetia_plugin_dialog_button_color", "color", pkgName);
		ColorIds.snsMessageColor = res.getIdentifier("elmetia_plugin_sns_message_color", "color", pkgName);
		// Dimension fields hold resource IDs, not sizes; a size still has to be read from
		// Resources using the ID.
		DimenIds.activityHorizontalMargin = res.getIdentifier("activity_horizontal_margin", "dimen", pkgName);
		DimenIds.activityVerticalMargin = res.getIdentifier("activity_vertical_margin", "dimen", pkgName);
		DimenIds.commonsPullViewFontSize = res.getIdentifier("lanvotec_commons_pull_view_font_size", "dimen", pkgName);
		DimenIds.commonsSmall = res.getIdentifier("lanvotec_commons_small", "dimen", pkgName);
		DimenIds.commonsSpacing = res.getIdentifier("lanvotec_commons_spacing", "dimen", pkgName);
		DimenIds.commonsSpacingBig = res.getIdentifier("lanvotec_commons_spacing_big", "dimen", pkgName);
		DimenIds.commonsSpacingSuperbig = res.getIdentifier("lanvotec_commons_spacing_superbig", "dimen", pkgName);
		// ic_launcher, activity_horizontal_margin, activity_vertical_margin and the style names
		// AppBaseTheme and AppTheme have no prefix. They resolve to whatever the host app itself
		// defines under those names.
		DrawableIds.icLauncher = res.getIdentifier("ic_launcher", "drawable", pkgName);
		DrawableIds.foundationToastFrame = res.getIdentifier("lanvotec_foundation_toast_frame", "drawable", pkgName);
		DrawableIds.pullRefreshviewArrow = res.getIdentifier("lanvotec_pull_refreshview_arrow", "drawable", pkgName);
		// The close button name is looked up here as a drawable. It is looked up again below as a
		// view id and stored in ViewIds.snsButtonCloseId.
		DrawableIds.snsButtonClose = res.getIdentifier("elmetia_plugin_sns_button_close", "drawable", pkgName);
		DrawableIds.snsButtonCloseNormal = res.getIdentifier("elmetia_plugin_sns_button_close_normal", "drawable", pkgName);
		DrawableIds.snsButtonClosePressed = res.getIdentifier("elmetia_plugin_sns_button_close_pressed", "drawable", pkgName);
		// elmetia_plugin_sns_loading and elmetia_plugin_sns_loading_bg are read here as drawables
		// and again further down as layouts. The layout fields take a Layout suffix to keep the
		// two IDs apart.
		DrawableIds.snsLoading = res.getIdentifier("elmetia_plugin_sns_loading", "drawable", pkgName);
		DrawableIds.snsLoadingBg = res.getIdentifier("elmetia_plugin_sns_loading_bg", "drawable", pkgName);
		DrawableIds.snsNull = res.getIdentifier("elmetia_plugin_sns_null", "drawable", pkgName);
		
		// View IDs use the type id, matching the names given with @+id in the host app's layouts.
		ViewIds.dialogContentview = res.getIdentifier("lanvotec_dialog_contentview", "id", pkgName);
		ViewIds.dialogMessage = res.getIdentifier("lanvotec_dialog_message", "id", pkgName);
		ViewIds.dialogNegativeButton = res.getIdentifier("lanvotec_dialog_negative_button", "id", pkgName);
		ViewIds.dialogPositiveButton = res.getIdentifier("lanvotec_dialog_positive_button", "id", pkgName);
		ViewIds.dialogTitle = res.getIdentifier("lanvotec_dialog_title", "id", pkgName);
		ViewIds.dialogTitleContainer = res.getIdentifier("lanvotec_dialog_title_container", "id", pkgName);
		ViewIds.foundationToastMessage = res.getIdentifier("lanvotec_foundation_toast_message", "id", pkgName);
		ViewIds.menuDialogCancel = res.getIdentifier("lanvotec_menu_dialog_cancel", "id", pkgName);
		ViewIds.menuDialogItemButton = res.getIdentifier("lanvotec_menu_dialog_item_button", "id", pkgName);
		ViewIds.menuDialogItemIcon = res.getIdentifier("lanvotec_menu_dialog_item_icon", "id", pkgName);
		ViewIds.menuDialogItemList = res.getIdentifier("lanvotec_menu_dialog_item_list", "id", pkgName);
		ViewIds.menuDialogItemText = res.getIdentifier("lanvotec_menu_dialog_item_text", "id", pkgName);
		ViewIds.menuDialogTitle = res.getIdentifier("lanvotec_menu_dialog_title", "id", pkgName);
		ViewIds.pullRefreshviewImage = res.getIdentifier("lanvotec_pull_refreshview_image", "id", pkgName);
		ViewIds.pullRefreshviewProgress = res.getIdentifier("lanvotec_pull_refreshview_progress", "id", pkgName);
		ViewIds.pullRefreshviewText = res.getIdentifier("lanvotec_pull_refreshview_text", "id", pkgName);
		ViewIds.pullRefreshviewTime = res.getIdentifier("lanvotec_pull_refreshview_time", "id", pkgName);
		// The Id suffix separates this view ID from DrawableIds.snsButtonClose, which shares the
		// same resource name under the drawable type.
		ViewIds.snsButtonCloseId = res.getIdentifier("elmetia_plugin_sns_button_close", "id", pkgName);
		ViewIds.snsLoadingAnim = res.getIdentifier("elmetia_plugin_sns_loading_anim", "id", pkgName);
		ViewIds.snsLoadingHint = res.getIdentifier("elmetia_plugin_sns_loading_hint", "id", pkgName);
		ViewIds.snsScrollview = res.getIdentifier("elmetia_plugin_sns_scrollview", "id", pkgName);
		ViewIds.snsWebview = res.getIdentifier("elmetia_plugin_sns_webview", "id", pkgName);
		// Each lookup is independent of the others, so the order of these assignments does not
		// matter.
		ViewIds.authParentview = res.getIdentifier("elmetia_plugin_auth_parentview", "id", pkgName);
		
		// These hold IDs of integer resources, not the integer values; a value still has to be
		// read through Resources with the ID.
		IntegerIds.foundationMaxImageheight = res.getIdentifier("lanvotec_foundation_max_imageheight", "integer", pkgName);
		IntegerIds.foundationMaxImagewidth = res.getIdentifier("lanvotec_foundation_max_imagewidth", "integer", pkgName);
		
		// Layout IDs are what an inflater or setContentView receives; a 0 left by a missing layout
		// fails only at that call.
		LayoutIds.foundationToast = res.getIdentifier("lanvotec_foundation_toast", "layout", pkgName);
		LayoutIds.pullRefreshviewHead = res.getIdentifier("lanvotec_pull_refreshview_head", "layout", pkgName);
		LayoutIds.snsLoadingLayout = res.getIdentifier("elmetia_plugin_sns_loading", "layout", pkgName);
		LayoutIds.snsLoadingBgLayout = res.getIdentifier("elmetia_plugin_sns_loading_bg", "layout", pkgName);
		LayoutIds.snsNativeAuth = res.getIdentifier("elmetia_plugin_sns_native_auth", "layout", pkgName);
		
		// String fields are IDs to pass to getString; a missing string leaves 0, and getString(0)
		// then throws Resources.NotFoundException.
		StringIds.add = res.getIdentifier("lanvotec_add", "string", pkgName);
		StringIds.authFailed = res.getIdentifier("lanvotec_auth_failed", "string", pkgName);
		StringIds.back = res.getIdentifier("lanvotec_back", "string", pkgName);
		StringIds.cancel = res.getIdentifier("lanvotec_cancel", "string", pkgName);
		StringIds.commonsDate = res.getIdentifier("lanvotec_commons_date", "string", pkgName);
		StringIds.commonsDateYear = res.getIdentifier("lanvotec_commons_date_year", "string", pkgName);
		StringIds.commonsDatetime = res.getIdentifier("lanvotec_commons_datetime", "string", pkgName);
		StringIds.commonsDatetimeDetail = res.getIdentifier("lanvotec_commons_datetime_detail", "string", pkgName);
		StringIds.commonsWaiting = res.getIdentifier("lanvotec_commons_waiting", "string", pkgName);
		StringIds.connectionFailed = res.getIdentifier("lanvotec_connection_failed", "string", pkgName);
		// Field is continueLabel because continue is a Java keyword; the resource name is still
		// lanvotec_continue.
		StringIds.continueLabel = res.getIdentifier("lanvotec_continue", "string", pkgName);
		StringIds.exit = res.getIdentifier("lanvotec_exit", "string", pkgName);
		StringIds.finish = res.getIdentifier("lanvotec_finish", "string", pkgName);
		StringIds.networkError = res.getIdentifier("lanvotec_network_error", "string", pkgName);
		StringIds.networkUnavailable = res.getIdentifier("lanvotec_network_unavailable", "string", pkgName);
		StringIds.noData = res.getIdentifier("lanvotec_no_data", "string", pkgName);
		StringIds.ok = res.getIdentifier("lanvotec_ok", "string", pkgName);
		StringIds.post = res.getIdentifier("lanvotec_post", "string", pkgName);
		StringIds.pullRefreshLoading = res.getIdentifier("lanvotec_pull_refresh_loading", "string", pkgName);
		StringIds.pullRefreshLoosenfresh = res.getIdentifier("lanvotec_pull_refresh_loosenfresh", "string", pkgName);
		StringIds.pullRefreshPullrefresh = res.getIdentifier("lanvotec_pull_refresh_pullrefresh", "string", pkgName);
		StringIds.pullRefreshUnknown = res.getIdentifier("lanvotec_pull_refresh_unknown", "string", pkgName);
		StringIds.pullRefreshUpdateat = res.getIdentifier("lanvotec_pull_refresh_updateat", "string", pkgName);
		StringIds.update = res.getIdentifier("lanvotec_update", "string", pkgName);
		StringIds.snsDialogWaiting = res.getIdentifier("elmetia_plugin_sns_dialog_waiting", "string", pkgName);
		// This name is looked up like the rest; if the host app does not define it, the field
		// stays 0.
		StringIds.umengXpActionCallphone = res.getIdentifier("umeng_xp_action_callphone", "string", pkgName);
		
		// Style names are case-sensitive and match the host theme names exactly.
		StyleIds.appBaseTheme = res.getIdentifier("AppBaseTheme", "style", pkgName);
		StyleIds.appTheme = res.getIdentifier("AppTheme", "style", pkgName);
	}
	
	/**
	 * The holder classes only group fields by resource type; their fields are not final because
	 * loadIds assigns them at run time.
	 */
	public static final class ColorIds {
		public static int snsDialogLoadingTextColor;
		public static int dialogButtonColor;
		public static int snsMessageColor;
	}

	public static final class DimenIds {
		public static int activityHorizontalMargin;
		public static int activityVerticalMargin;
		public static int commonsPullViewFontSize;
		public static int commonsSmall;
		public static int commonsSpacing;
		public static int commonsSpacingBig;
		public static int commonsSpacingSuperbig;
	}

	public static final class DrawableIds {
		public static int icLauncher;
		public static int foundationToastFrame;
		public static int pullRefreshviewArrow;
		public static int snsButtonClose;
		public static int snsButtonCloseNormal;
		public static int snsButtonClosePressed;
		public static int snsLoading;
		public static int snsLoadingBg;
		public static int snsNull;
	}

	/**
	 * Each field here is a view ID that is used with findViewById on a view inflated from the
	 * matching layout.
	 */
	public static final class ViewIds {
		public static int dialogContentview;
		public static int dialogMessage;
		public static int dialogNegativeButton;
		public static int dialogPositiveButton;
		public static int dialogTitle;
		public static int dialogTitleContainer;
		public static int foundationToastMessage;
		public static int menuDialogCancel;
		public static int menuDialogItemButton;
		public static int menuDialogItemIcon;
		public static int menuDialogItemList;
		public static int menuDialogItemText;
		public static int menuDialogTitle;
		public static int pullRefreshviewImage;
		public static int pullRefreshviewProgress;
		public static int pullRefreshviewText;
		public static int pullRefreshviewTime;
		public static int snsButtonCloseId;
		public static int snsLoadingAnim;
		public static int snsLoadingHint;
		public static int snsScrollview;
		public static int snsWebview;
		public static int authParentview;
		
	}
	
	public static final class IntegerIds {
		public static int foundationMaxImageheight;
		public static int foundationMaxImagewidth;
	}

	public static final class LayoutIds {
		public static int foundationToast;
		public static int pullRefreshviewHead;
		public static int snsLoadingLayout;
		public static int snsLoadingBgLayout;
		public static int snsNativeAuth;
	}

	/**
	 * Each field here pairs with one lanvotec, elmetia_plugin or umeng string name that is looked
	 * up in loadIds.
	 */
	public static final class StringIds {
		public static int add;
		public static int authFailed;
		public static int back;
		public static int cancel;
		public static int commonsDate;
		public static int commonsDateYear;
		public static int commonsDatetime;
		public static int commonsDatetimeDetail;
		public static int commonsWaiting;
		public static int connectionFailed;
		public static int continueLabel;
		public static int exit;
		public static int finish;
		public static int networkError;
		public static int networkUnavailable;
		public static int noData;
		public static int ok;
		public static int post;
		public static int pullRefreshLoading;
		public static int pullRefreshLoosenfresh;
		public static int pullRefreshPullrefresh;
		public static int pullRefreshUnknown;
		public static int pullRefreshUpdateat;
		public static int update;
		public static int snsDialogWaiting;
		public static int umengXpActionCallphone;
	}

	/**
	 * Style IDs are resolved like the others, but under the style type.
	 */
	public static final class StyleIds {
		public static int appBaseTheme;
		public static int appTheme;
	}

}
