/*
 * Holds, in static int fields grouped by resource type, the ids of one social-network plug-in's
 * strings, icon, share-target array and priority. The ids are looked up by name once, in init,
 * instead of read from compiled R constants. Lookups run against the context's own package, so
 * these resources must be merged into the app that runs the code. The fields are shared across the
 * whole process, and calling init again only writes the same values once more.
 */
package com.lanvotec.plugin.sns.facebook.resource;

import android.content.Context;
import android.content.res.Resources;

/**
 * Resource IDs of the Facebook SNS plugin.
 * Resolves resource IDs by name at runtime through getIdentifier in the host app's package,
 * in the way of com.lanvotec.resources.ids.ResourceIds.
 */
public class FacebookResourceIds {

	/**
	 * Must be called before any of the ID fields are read. Until then, every field holds 0; a name
	 * that is not found also leaves its field at 0.
	 */
	public static void init(Context context) {
		// getIdentifier searches by name and type, which is slow, so each id is resolved once here
		// and kept in a field.
		Resources resources = context.getResources();
		// This is the running app's package, so a name is found only if the resource is packaged
		// into that app.
		String packageName = context.getPackageName();

		// These two string ids go to StringIds, not to string, so readers must use that class. A
		// name that is not found gives 0, and passing 0 to getString throws
		// Resources.NotFoundException.
		StringIds.accessTokenMissing = resources.getIdentifier("elmetia_plugin_sns_facebook_access_token_missing", "string", packageName);
		StringIds.userInfoMissing = resources.getIdentifier("elmetia_plugin_sns_facebook_user_info_missing", "string", packageName);

		// The same name-plus-type lookup is used for every string below. A name defined under
		// another type still gives 0.
		string.appNotInstalledDescription = resources.getIdentifier("elmetia_plugin_sns_facebook_app_not_installed_description", "string", packageName);
		string.appNotInstalledReason = resources.getIdentifier("elmetia_plugin_sns_facebook_app_not_installed_reason", "string", packageName);
		string.appNotInstalledSuggestion = resources.getIdentifier("elmetia_plugin_sns_facebook_app_not_installed_suggestion", "string", packageName);
		string.category = resources.getIdentifier("elmetia_plugin_sns_facebook_category", "string", packageName);
		string.imagePathType = resources.getIdentifier("elmetia_plugin_sns_facebook_image_path_type", "string", packageName);
		string.imageType = resources.getIdentifier("elmetia_plugin_sns_facebook_image_type", "string", packageName);
		string.localizedName = resources.getIdentifier("elmetia_plugin_sns_facebook_localized_name", "string", packageName);
		string.missingActivityDescription = resources.getIdentifier("elmetia_plugin_sns_facebook_missing_activity_description", "string", packageName);
		string.missingActivityReason = resources.getIdentifier("elmetia_plugin_sns_facebook_missing_activity_reason", "string", packageName);
		string.missingActivitySuggestion = resources.getIdentifier("elmetia_plugin_sns_facebook_missing_activity_suggestion", "string", packageName);
		string.missingMetaDataDescription = resources.getIdentifier("elmetia_plugin_sns_facebook_missing_meta_data_description", "string", packageName);
		string.missingMetaDataReason = resources.getIdentifier("elmetia_plugin_sns_facebook_missing_meta_data_reason", "string", packageName);
		string.missingMetaDataSuggestion = resources.getIdentifier("elmetia_plugin_sns_facebook_missing_meta_data_suggestion", "string", packageName);
		string.networkErrorDescription = resources.getIdentifier("elmetia_plugin_sns_facebook_network_error_description", "string", packageName);
		string.networkErrorReason = resources.getIdentifier("elmetia_plugin_sns_facebook_network_error_reason", "string", packageName);
		string.networkErrorSuggestion = resources.getIdentifier("elmetia_plugin_sns_facebook_network_error_suggestion", "string", packageName);
		string.pluginName = resources.getIdentifier("elmetia_plugin_sns_facebook_plugin_name", "string", packageName);
		string.region = resources.getIdentifier("elmetia_plugin_sns_facebook_region", "string", packageName);
		string.userInfoFailedReason = resources.getIdentifier("elmetia_plugin_sns_facebook_user_info_failed_reason", "string", packageName);
		string.version = resources.getIdentifier("elmetia_plugin_sns_facebook_version", "string", packageName);

		// The type here is drawable. A missing icon leaves 0, which Resources lookups reject.
		drawable.icon = resources.getIdentifier("elmetia_plugin_sns_facebook_icon", "drawable", packageName);

		// This is an array id for getStringArray and similar calls, and it is 0 when the array is
		// absent.
		array.shareableTargets = resources.getIdentifier("elmetia_plugin_sns_facebook_shareable_targets", "array", packageName);

		// This is an integer id, read with getInteger.
		integer.priority = resources.getIdentifier("elmetia_plugin_sns_facebook_priority", "integer", packageName);
	}

	/**
	 * Strings.
	 */
	public static final class StringIds {
		/**
		 * These are string ids, like those in string. They hold 0 until init runs, or if the name
		 * was not found.
		 */
		public static int accessTokenMissing;
		public static int userInfoMissing;
	} // StringIds

	/**
	 * Strings.
	 */
	public static final class string {
		/**
		 * These are string ids, 0 before init or when the resource is missing.
		 */
		public static int appNotInstalledDescription;
		public static int appNotInstalledReason;
		public static int appNotInstalledSuggestion;
		public static int category;
		public static int imagePathType;
		public static int imageType;
		public static int localizedName;
		public static int missingActivityDescription;
		public static int missingActivityReason;
		public static int missingActivitySuggestion;
		public static int missingMetaDataDescription;
		public static int missingMetaDataReason;
		public static int missingMetaDataSuggestion;
		public static int networkErrorDescription;
		public static int networkErrorReason;
		public static int networkErrorSuggestion;
		public static int pluginName;
		public static int region;
		public static int userInfoFailedReason;
		public static int version;
	} // string

	/**
	 * Drawables.
	 */
	public static final class drawable {
		/**
		 * This is a drawable id, usable with getDrawable once init has run.
		 */
		public static int icon;
	} // drawable

	/**
	 * String arrays.
	 */
	public static final class array {
		/**
		 * This is a string-array id, 0 before init.
		 */
		public static int shareableTargets;
	} // array

	/**
	 * Integers.
	 */
	public static final class integer {
		/**
		 * This is an integer id, 0 before init.
		 */
		public static int priority;
	} // integer
}
