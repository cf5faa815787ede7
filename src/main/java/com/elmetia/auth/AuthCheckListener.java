/*
 * Wraps a ResponseListener so that a failed response carrying one of three listed error codes is
 * handled here: the onAuthInvalid hook runs, UserManager's user is set to null, a toast is shown
 * and the login page is opened for the given page. Every other response, successful or failed, is
 * passed to the wrapped listener if there is one.
 */
package com.elmetia.auth;

import android.widget.Toast;

import com.lanvotec.util.KTLog;
import com.elmetia.friends.BasePage2;
import com.elmetia.ui.LoginChecker;
import com.elmetia.manager.UserManager;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.res.AppResources;

/**
 * 处理所有Auth认证错误(过期，无效)逻辑。<br/>
 * 如果收到Auth认证错误，则需要清除用户信息，让用户重新登录
 */
public class AuthCheckListener implements ResponseListener{

	private ResponseListener listener;
	private Object page;
	
	public AuthCheckListener(Object page, ResponseListener listener) {
		this.listener = listener;
		this.page = page;
	}
	
	@Override
	public void onResponse(ResponseObject responseObject) {
		if(responseObject.isSuccess() == false){
			KTLog.e("YpAuthCheckListener", "onKTNetRequestComplete failed, errorCode = "+responseObject.getErrorCode());
			if(responseObject.getErrorCode() == 150104
					|| responseObject.getErrorCode() == 150102
					|| responseObject.getErrorCode() == 150101){
				
				onAuthInvalid();
				UserManager.getInstance().updateUser(null);
				
				Toast.makeText(BasePage2.getActivity(), BasePage2.getActivity().getString(AppResources.StringIds.authInvalid), Toast.LENGTH_SHORT).show();
				
				LoginChecker.openLoginPage(page);
				
				// Returning here means the wrapped listener never sees these responses.
				return;
			}
		} 
		if(listener != null){
			listener.onResponse(responseObject);
		}
	}

	/**
	 * 用于扩展。。。
	 */
	public void onAuthInvalid() {}
}
