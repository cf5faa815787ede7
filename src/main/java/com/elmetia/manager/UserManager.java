/*
 * Keeps the signed-in user in memory and in preferences, and tells LoginListener objects when
 * login state changes. The user is restored from stored JSON when the single instance is built.
 * updateUser swaps and saves the user, then starts or stops the CoreState and CoreMessage
 * services; on sign-out it also resets news, the cached request count, the SNS choice and the
 * status flags before notifying listeners. logout also ends every SNS session and clears the user
 * in CoreConfig.
 */
package com.elmetia.manager;

import android.content.Context;

import com.lanvotec.plugin.sns.KTSNS;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.PrefUtils;
import com.elmetia.core.AppContext;
import com.elmetia.core.CoreConfig;
import com.elmetia.core.CoreMessage;
import com.elmetia.core.CoreState;
import com.elmetia.model.AppConfig;
import com.elmetia.model.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager extends AbstractNotifier
{

    private static UserManager instance;
    private Context            context     = AppContext.getContext();
    /**
     * Field initialisers run in order, so context is set before loadUser reads preferences with
     * it. An absent or unparseable record leaves currentUser null.
     */
    private UserModel          currentUser = loadUser(context);

    private UserManager()
    {

    }

    public static UserManager getInstance()
    {
        if (instance == null)
        {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * Unlike updateUser, this replaces and saves the user without clearing the old object,
     * touching services or notifying listeners.
     */
    public void setCurrentUser(UserModel currentUser)
    {
        this.currentUser = currentUser;
        saveUser(context, currentUser);
    }

    public synchronized void updateUser(UserModel user)
    {
        if (currentUser != null)
        {
            currentUser.clear();
        }
        this.currentUser = user;
        saveUser(context, user);
        if (user != null)
        {
            // Background sync starts only when the base info turned auto_sync on; otherwise a
            // sign-in leaves both services as they were.
            if (AppConfig.autoSyncEnabled)
            {
                CoreState.getInstance().start();
                CoreMessage.getInstance().start();
            }
        }
        else
        {
            // Sign-out path: both services stop first, then each piece of per-user state is reset
            // so the next user starts clean.
            CoreState.getInstance().stop();
            CoreMessage.getInstance().stop();

            NewsNotifier.getInstance().notifyHasNews(false);
            // The friend request count is stored as the string "0".
            PrefUtils.putString(AppContext.getContext(),
                    "rms_community_datacache_type",
                    "rms_community_datacache_name_friendship_request_count",
                    String.valueOf(0));

            CommunitySettings.getInstance().setSendToSnsSelectedType(null);

            // The flags are cleared on the shared status object, which is then broadcast so that
            // listeners see the cleared state.
            CoreState.getInstance().getStatus().setHasNewMessages(false);
            CoreState.getInstance().getStatus().setHasNewReplies(false);
            CoreState.getInstance().getStatus().setHasFriendRequests(false);
            StatusNotifier.getInstance().notifyStatus(CoreState.getInstance().getStatus());
        }
        // Runs on both paths: listeners hear true for a sign-in and false for a sign-out.
        notifyLoginChanged(user != null);
    }

    public UserModel getCurrentUser()
    {
        return currentUser;
    }

    public void addListener(LoginListener listener)
    {
        super.register(listener);
    }

    public void removeListener(LoginListener listener)
    {
        super.unregister(listener);
    }

    @Override
    protected Class getListenerClass()
    {
        return LoginListener.class;
    }

    @Override
    protected void notifyListener(Changes changes, Object listener)
    {
        LoginListener innerListener = (LoginListener) listener;
        // The login flag travels in the hasNews field of Changes, as notifyLoginChanged sets it.
        innerListener.onLoginChanged(changes.hasNews);
    }

    private void notifyLoginChanged(boolean login)
    {
        Changes changes = new Changes();
        changes.hasNews = login;
        super.notifyChanges(changes);
    }

    public String getToken()
    {
        // Never returns null: an empty string stands for no user or no token.
        String token = "";
        if (getCurrentUser() == null)
        {
            token = "";
        }
        else
        {
            token = getCurrentUser().userToken;
            if (token == null)
            {
                token = "";
            }
        }
        return token;
    }

    public void logout()
    {
        // Order matters: SNS sessions end first, then updateUser(null) clears storage and notifies
        // listeners, and CoreConfig drops its user last.
        KTSNS.logoutAll(AppContext.getContext());
        updateUser(null);
        CoreConfig.getInstance().setUser(null);
    }

    public void saveUser(Context context, UserModel user)
    {
        if (user != null)
        {
            PrefUtils.putString(context,
                    "rms_community_type_user",
                    "rms_community_name_user_info",
                    user.toJson().toString());
        }
        else
        {
            // A null user is stored as an empty string, which loadUser reads as no user.
            PrefUtils.putString(context,
                    "rms_community_type_user",
                    "rms_community_name_user_info",
                    "");
        }
    }

    private UserModel loadUser(Context context)
    {
        UserModel user = null;
        String jsonStr = PrefUtils.getString(context,
                "rms_community_type_user",
                "rms_community_name_user_info",
                null);
        // Null or empty means no saved user. A parse error is logged and also gives null.
        if (jsonStr != null && jsonStr.length() > 0)
        {
            try
            {
                JSONObject jsonObj = new JSONObject(jsonStr);
                user = UserModel.fromJson(jsonObj);
            }
            catch (JSONException e)
            {
                KTLog.e("YpUserManage", "loadUserInfo failed", e);
            }
        }
        return user;
    }

    public interface LoginListener
    {

        boolean onLoginChanged(boolean isLogin);

    }

}
