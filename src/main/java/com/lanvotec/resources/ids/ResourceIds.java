package com.lanvotec.resources.ids;

import android.content.Context;
import android.content.res.Resources;

/**
 * Resolves resource IDs by name at runtime through getIdentifier in the host app's package,
 * instead of using a generated R class. This lets the code find resources merged into whatever app
 * includes it.
 */
public class ResourceIds {

	/**
	 * Must be called before any of the ID fields are read. Until then, every field holds 0.
	 */
	public static void loadIds(Context context) {
		// getIdentifier returns 0 for any name that is not found, so a missing resource leaves its
		// field at 0 instead of throwing. Using an ID of 0 later fails at that point, not here.
		Resources resources = context.getResources();
		// The package name comes from the context, so resources are looked up in the running
		// application's package.
		String packageName = context.getPackageName();
		// Names must match the resource file entries exactly, including the "lanvotec_" prefix.
		// Renaming a resource without updating its string here silently yields 0.
		DimenIds.listViewHeight = resources.getIdentifier("lanvotec_foundation_commons_dialog_listview_height",
				"dimen", packageName);
		DimenIds.listViewItemHeight = resources.getIdentifier(
				"lanvotec_foundation_commons_dialog_listview_item_height", "dimen", packageName);
		DimenIds.pullViewFontSize = resources.getIdentifier("lanvotec_foundation_commons_pull_view_font_size",
				"dimen", packageName);

		DrawableIds.pullRefreshArrow = resources.getIdentifier("lanvotec_pull_refreshview_arrow", "drawable",
				packageName);

		// Each lookup uses the "id" type, so these names must be declared as view IDs in a layout
		// or an ids resource.
		ViewIds.dialogContentView = resources.getIdentifier("lanvotec_dialog_contentview", "id", packageName);
		ViewIds.dialogMessage = resources.getIdentifier("lanvotec_dialog_message", "id", packageName);
		ViewIds.dialogNegativeButton = resources.getIdentifier("lanvotec_dialog_negative_button", "id", packageName);
		ViewIds.dialogPositiveButton = resources.getIdentifier("lanvotec_dialog_positive_button", "id", packageName);
		ViewIds.dialogTitle = resources.getIdentifier("lanvotec_dialog_title", "id", packageName);
		ViewIds.dialogTitleContainer = resources.getIdentifier("lanvotec_dialog_title_container", "id", packageName);
		ViewIds.menuDialogCancel = resources.getIdentifier("lanvotec_menu_dialog_cancel", "id", packageName);
		ViewIds.menuDialogItemButton = resources.getIdentifier("lanvotec_menu_dialog_item_button", "id", packageName);
		ViewIds.menuDialogItemIcon = resources.getIdentifier("lanvotec_menu_dialog_item_icon", "id", packageName);
		ViewIds.menuDialogItemList = resources.getIdentifier("lanvotec_menu_dialog_item_list", "id", packageName);
		ViewIds.menuDialogItemText = resources.getIdentifier("lanvotec_menu_dialog_item_text", "id", packageName);
		ViewIds.menuDialogTitle = resources.getIdentifier("lanvotec_menu_dialog_title", "id", packageName);
		ViewIds.pullRefreshImage = resources.getIdentifier("lanvotec_pull_refreshview_image", "id", packageName);
		ViewIds.pullRefreshProgress = resources.getIdentifier("lanvotec_pull_refreshview_progress", "id", packageName);
		ViewIds.pullRefreshText = resources.getIdentifier("lanvotec_pull_refreshview_text", "id", packageName);
		ViewIds.pullRefreshTime = resources.getIdentifier("lanvotec_pull_refreshview_time", "id", packageName);

		// The "integer" type means these must be declared as integer resources. ImageLimits
		// replaces any non-positive value it reads with 1280.
		IntegerIds.maxImageHeight = resources.getIdentifier("lanvotec_foundation_max_imageheight", "integer",
				packageName);
		IntegerIds.maxImageWidth = resources
				.getIdentifier("lanvotec_foundation_max_imagewidth", "integer", packageName);

		// This layout is looked up under the "layout" type and the
		// "lanvotec_pull_refreshview_head" name.
		LayoutIds.pullRefreshHead = resources.getIdentifier("lanvotec_pull_refreshview_head", "layout", packageName);

		// Each string field gets the ID of a "string" resource. Callers still have to resolve the
		// text themselves, for example with getString.
		StringIds.add = resources.getIdentifier("lanvotec_add", "string", packageName);
		StringIds.authFailed = resources.getIdentifier("lanvotec_auth_failed", "string", packageName);
		StringIds.back = resources.getIdentifier("lanvotec_back", "string", packageName);
		StringIds.cancel = resources.getIdentifier("lanvotec_cancel", "string", packageName);
		StringIds.commonsDate = resources.getIdentifier("lanvotec_commons_date", "string", packageName);
		StringIds.commonsDateYear = resources.getIdentifier("lanvotec_commons_date_year", "string", packageName);
		StringIds.commonsDatetime = resources.getIdentifier("lanvotec_commons_datetime", "string", packageName);
		StringIds.commonsDatetimeDetail = resources
				.getIdentifier("lanvotec_commons_datetime_detail", "string", packageName);
		StringIds.commonsWaiting = resources.getIdentifier("lanvotec_commons_waiting", "string", packageName);
		StringIds.connectionFailed = resources.getIdentifier("lanvotec_connection_failed", "string", packageName);
		// The field is named continueLabel because "continue" is a reserved word in Java. The
		// resource name stays "lanvotec_continue".
		StringIds.continueLabel = resources.getIdentifier("lanvotec_continue", "string", packageName);
		StringIds.exit = resources.getIdentifier("lanvotec_exit", "string", packageName);
		StringIds.finish = resources.getIdentifier("lanvotec_finish", "string", packageName);
		StringIds.networkError = resources.getIdentifier("lanvotec_network_error", "string", packageName);
		StringIds.networkUnavailable = resources.getIdentifier("lanvotec_network_unavailable", "string", packageName);
		StringIds.noData = resources.getIdentifier("lanvotec_no_data", "string", packageName);
		StringIds.ok = resources.getIdentifier("lanvotec_ok", "string", packageName);
		StringIds.post = resources.getIdentifier("lanvotec_post", "string", packageName);
		StringIds.pullRefreshLoading = resources.getIdentifier("lanvotec_pull_refresh_loading", "string", packageName);
		StringIds.pullRefreshLoosenfresh = resources.getIdentifier("lanvotec_pull_refresh_loosenfresh", "string",
				packageName);
		StringIds.pullRefreshPull = resources.getIdentifier("lanvotec_pull_refresh_pullrefresh", "string",
				packageName);
		StringIds.pullRefreshUnknown = resources.getIdentifier("lanvotec_pull_refresh_unknown", "string", packageName);
		StringIds.pullRefreshUpdateAt = resources.getIdentifier("lanvotec_pull_refresh_updateat", "string",
				packageName);
		StringIds.update = resources.getIdentifier("lanvotec_update", "string", packageName);

	}

	/**
	 * 3 dimension resources.
	 */
	public static final class DimenIds {

		/**
		 * A dimension resource that stores listview's height in Dialogs
		 */
		public static int listViewHeight;
		/**
		 * A dimension resource that stores listview's item height in Dialogs
		 */
		public static int listViewItemHeight;
		/**
		 * A dimension resource that stores font size used for texts in a pull
		 * refresh view
		 */
		public static int pullViewFontSize;
	} // DimenIds

	/**
	 * 1 个Drawable resources.
	 */
	public static final class DrawableIds {

		/**
		 * The arrow drawable of the pull refresh view
		 */
		public static int pullRefreshArrow;
	} // DrawableIds

	/**
	 * View ids.
	 */
	public static final class ViewIds {
		/**
		 * The content view of a dialog
		 */
		public static int dialogContentView;
		/**
		 * The message view of a dialog
		 */
		public static int dialogMessage;
		/**
		 * The negative button of a dialog
		 */
		public static int dialogNegativeButton;
		/**
		 * The positive button of a dialog
		 */
		public static int dialogPositiveButton;
		/**
		 * The title view of a dialog
		 */
		public static int dialogTitle;
		/**
		 * The container of a dialog's title
		 */
		public static int dialogTitleContainer;
		/**
		 * The cancel view of a menu dialog
		 */
		public static int menuDialogCancel;
		/**
		 * The item button of a menu dialog
		 */
		public static int menuDialogItemButton;
		/**
		 * The item icon of a menu dialog
		 */
		public static int menuDialogItemIcon;
		/**
		 * The item list of a menu dialog
		 */
		public static int menuDialogItemList;
		/**
		 * The item text of a menu dialog
		 */
		public static int menuDialogItemText;
		/**
		 * The title identifier for MenuDialog
		 */
		public static int menuDialogTitle;
		/**
		 * The image identifier for pull refresh view
		 */
		public static int pullRefreshImage;
		/**
		 * The progress identifier for pull refresh view
		 */
		public static int pullRefreshProgress;
		/**
		 * The Text identifier for pull refresh view
		 */
		public static int pullRefreshText;
		/**
		 * The time identifier for pull refresh view
		 */
		public static int pullRefreshTime;
	} // ViewIds

	/**
	 * Integer resource IDs, not the integer values themselves. The values are read through
	 * Resources.getInteger.
	 */
	public static final class IntegerIds {

		/**
		 * Integer Value for maximum image height
		 */
		public static int maxImageHeight;
		/**
		 * Integer Value for maximum image width.
		 */
		public static int maxImageWidth;
	} // IntegerIds

	/**
	 * 1个layouts.
	 */
	public static final class LayoutIds {

		/**
		 * A layout resource for the pull refresh view header
		 */
		public static int pullRefreshHead;
	} // LayoutIds

	/**
	 * 24 strings.
	 */
	public static final class StringIds {

		/**
		 * Resource string value for 'add'.
		 */
		public static int add;
		/**
		 * Resource string value for 'authFailed'.
		 */
		public static int authFailed;
		/**
		 * Resource string value for 'back'.
		 */
		public static int back;
		/**
		 * Resource string value for 'cancel'.
		 */
		public static int cancel;
		/**
		 * Resource string value for 'commons_date'.
		 */
		public static int commonsDate;
		/**
		 * Resource string value for 'commons_date_year'.
		 */
		public static int commonsDateYear;
		/**
		 * Resource string value for 'commons_datetime'.
		 */
		public static int commonsDatetime;
		/**
		 * Resource string value for 'commons_datetime_detail'.
		 */
		public static int commonsDatetimeDetail;
		/**
		 * Resource string value for 'commons_waiting'.
		 */
		public static int commonsWaiting;
		/**
		 * Resource string value for 'connection_failed'.
		 */
		public static int connectionFailed;
		/**
		 * Resource string value for 'continue'.
		 */
		public static int continueLabel;
		/**
		 * Resource string value for 'exit'.
		 */
		public static int exit;
		/**
		 * Resource string value for 'finish'.
		 */
		public static int finish;
		/**
		 * Resource string value for 'networkError'.
		 */
		public static int networkError;
		/**
		 * Resource string value for 'networkUnavailable'.
		 */
		public static int networkUnavailable;
		/**
		 * Resource string value for 'noData'.
		 */
		public static int noData;
		/**
		 * Resource string value for 'ok'.
		 */
		public static int ok;
		/**
		 * Resource string value for 'post'.
		 */
		public static int post;
		/**
		 * Resource string value for 'pullRefreshLoading'.
		 */
		public static int pullRefreshLoading;
		/**
		 * Resource string value for 'pullRefreshLoosenfresh'.
		 */
		public static int pullRefreshLoosenfresh;
		/**
		 * Resource string value for 'pullRefreshPull'.
		 */
		public static int pullRefreshPull;
		/**
		 * Resource string value for 'pullRefreshUnknown'.
		 */
		public static int pullRefreshUnknown;
		/**
		 * Resource string value for 'pullRefreshUpdateAt'.
		 */
		public static int pullRefreshUpdateAt;
		/**
		 * Resource string value for 'update'.
		 */
		public static int update;
	} // StringIds

}
