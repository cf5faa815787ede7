package com.lanvotec.plugin;

import android.content.Context;

import com.lanvotec.error.KTError;

/**
 * The error a plug-in hands to KTPluginExecutor.Callback.onExecutionFailure. Codes the callers
 * tell apart: 11001 app not installed, 11002 integration error, 11004 no such plug-in or action,
 * 11005 cancelled, 11006 data error, 11008 shows recoverySuggestion, 11009 network error.
 */
public class KTPluginError extends KTError {

	/**
	 * @param context the Activity or Context the error came from
	 */
	public KTPluginError(int code, String description, String failureReason, String recoverySuggestion, Context context) {
		// The code and context are assigned after the KTError constructor has run.
		super(description, failureReason, recoverySuggestion);
		this.code = code;
		this.context = context;
	}
}
