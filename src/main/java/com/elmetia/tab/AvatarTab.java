/*
 * Tab whose icon becomes the signed-in user's round avatar. It listens for UserManager login
 * changes, StatusNotifier status and ChangeNotifier changes, and refresh passes any pending
 * changes from each of the three notifiers to the matching handler. Avatars are fetched from 60x60
 * sized URLs through the small image loader and drawn by showAvatar, which falls back to the
 * default avatar drawable when given null. On logout, init restores the plain profile icon at
 * tab-icon size, and the status badge is toggled apart from the avatar.
 */
package com.elmetia.tab;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvotec.util.bitmap.BitmapLoadListener;
import com.lanvotec.util.bitmap.BitmapUtil;
import com.elmetia.callback.ActionCallback;
import com.elmetia.core.AppContext;
import com.elmetia.core.CoreState;
import com.elmetia.core.UserStatus;
import com.elmetia.manager.ChangeNotifier;
import com.elmetia.manager.Changes;
import com.elmetia.manager.ImageLoaderPool;
import com.elmetia.manager.StatusNotifier;
import com.elmetia.manager.UserManager;
import com.elmetia.res.AppResources;
import com.elmetia.image.DefaultImageLoader;

import java.util.HashMap;

public class AvatarTab extends TabPage implements StatusNotifier.StatusListener, ChangeNotifier.ChangeListener, UserManager.LoginListener {
    /**
     * May be null; onLoad invokes it only when the avatar finishes loading while this tab is not
     * the current one.
     */
    private ActionCallback callback;

    public AvatarTab(Activity activity, ViewGroup tabIndicator, ActionCallback callback) {
        super(activity, tabIndicator);
        this.callback = callback;
        UserManager.getInstance().addListener(this);
        StatusNotifier.getInstance().addListener(this);
        ChangeNotifier.getInstance().addListener(this);
    }

    @Override
    protected void refresh() {
        // Each consumeChanges returns null when nothing is pending for this tab, so only the
        // notifiers with pending changes cause a redraw.
        Changes changes = UserManager.getInstance().consumeChanges(this);
        if (changes != null) {
            // changes.hasNews is what is passed as the login flag.
            onLoginChanged(changes.hasNews);
        }

        changes = StatusNotifier.getInstance().consumeChanges(this);
        if (changes != null) {
            onStatusChanged(CoreState.getInstance().getStatus());
        }
        changes = ChangeNotifier.getInstance().consumeChanges(this);
        if (changes != null) {
            onChange(changes);
        }
    }

    @Override
    public boolean onLoginChanged(boolean login) {
        if (login) {
            // When logged in, the avatar is loaded only if this tab is the selected one; otherwise
            // nothing is drawn on this call.
            if (TabPageManager.getInstance().getCurrentIndex() == tabIndex) {
                // A current user must exist whenever login is true, because getCurrentUser is
                // dereferenced here without a check.
                if (!TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().headUrl)) {
                    ImageLoaderPool.getSmallLoader().load(DefaultImageLoader.sizedUrl(UserManager.getInstance().getCurrentUser().headUrl, 60, 60), new BitmapLoadListener() {
                        @Override
                        public void onFailed() {
                        }

                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            // A null bitmap is ignored and the current icon stays; an empty
                            // headUrl instead draws the default avatar.
                            if (bitmap != null) {
                                showAvatar(bitmap);
                            }
                        }
                    });
                } else {
                    showAvatar(null);
                }
            }
        } else {
            // Logged out: the icon reverts to the profile drawable at its normal size.
            init();
        }
        return false;
    }

    @Override
    public void onLoad() {
        // With no current user, onLoad draws nothing.
        if (UserManager.getInstance().getCurrentUser() != null) {
            if (TabPageManager.getInstance().getCurrentIndex() == tabIndex) {
                if (!TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().headUrl)) {
                    ImageLoaderPool.getSmallLoader().load(DefaultImageLoader.sizedUrl(UserManager.getInstance().getCurrentUser().headUrl, 60, 60), new BitmapLoadListener() {
                        @Override
                        public void onFailed() {
                        }

                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            if (bitmap != null) {
                                showAvatar(bitmap);
                            }
                        }
                    });
                } else {
                    showAvatar(null);
                }
            } else {
                // Off the current tab the avatar is still loaded, and the callback fires only
                // after a non-null bitmap has been shown; the empty-URL path shows the default
                // avatar without firing it.
                if (!TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().headUrl)) {
                    ImageLoaderPool.getSmallLoader().load(DefaultImageLoader.sizedUrl(UserManager.getInstance().getCurrentUser().headUrl, 60, 60), new BitmapLoadListener() {
                        @Override
                        public void onFailed() {
                        }

                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            if (bitmap != null) {
                                showAvatar(bitmap);
                                if (callback != null) {
                                    callback.onAction();
                                }
                            }
                        }
                    });
                } else {
                    showAvatar(null);
                }
            }
        }
    }

    @Override
    public boolean onStatusChanged(UserStatus status) {
        // status must be non-null; the badge is the tabBadge view inside the indicator.
        ImageView imageview = (ImageView) tabIndicator.findViewById(AppResources.ViewIds.tabBadge);
        if (status.shouldShow()) {
            imageview.setVisibility(View.VISIBLE);
        } else {
            imageview.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public boolean onChange(Changes changes) {
        if (UserManager.getInstance().getCurrentUser() != null) {
            Bitmap avatarBitmap = null;

            if (changes != null) {
                // The payload must be a HashMap, and a ready Bitmap under the key headUrl is shown
                // directly, with no loading.
                HashMap<String, Object> payload = (HashMap<String, Object>) changes.payload;
                if (payload != null) {
                    avatarBitmap = (Bitmap) payload.get("headUrl");
                }
            }

            if (avatarBitmap != null) {
                showAvatar(avatarBitmap);
            } else {
                // With no bitmap in the payload, the avatar is loaded from the current user's
                // headUrl whether or not this tab is selected.
                if (TabPageManager.getInstance().getCurrentIndex() == tabIndex) {
                    if (!TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().headUrl)) {
                        ImageLoaderPool.getSmallLoader().load(DefaultImageLoader.sizedUrl(UserManager.getInstance().getCurrentUser().headUrl, 60, 60), new BitmapLoadListener() {
                            @Override
                            public void onFailed() {
                            }

                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                if (bitmap != null) {
                                    showAvatar(bitmap);
                                }
                            }
                        });
                    } else {
                        showAvatar(null);
                    }
                } else {
                    String avatarUrl = UserManager.getInstance().getCurrentUser().headUrl;
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        final String smallAvatarUrl = DefaultImageLoader.sizedUrl(avatarUrl, 60, 60);
                        ImageLoaderPool.getSmallLoader().load(smallAvatarUrl, new BitmapLoadListener() {
                            @Override
                            public void onFailed() {
                            }

                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                if (bitmap != null) {
                                    showAvatar(bitmap);
                                }
                            }
                        });
                    } else {
                        showAvatar(null);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Draws the given bitmap, or the default avatar drawable when it is null, as a circle with a
     * white border of width 2 passed to BitmapUtil.
     */
    public void showAvatar(Bitmap avatarBitmap) {
        Context context = AppContext.getContext();
        Resources res = context.getResources();
        Bitmap srcbmp = avatarBitmap;
        if (srcbmp == null) {
            srcbmp = BitmapFactory.decodeResource(res, AppResources.DrawableIds.defaultAvatar);
        }
        if (tabIndicator != null) {
            ImageView imageview = (ImageView) tabIndicator.findViewById(AppResources.ViewIds.tabIcon);
            if (imageview != null) {
                int w = res.getDimensionPixelSize(AppResources.DimenIds.avatarTabWidth);
                int h = res.getDimensionPixelSize(AppResources.DimenIds.avatarTabHeight);
                // The icon side is 80% of the smaller avatar-tab dimension. For example, 50x40 px
                // gives (int)(40 * 0.8) = 32, so the icon is a 32x32 square.
                int size = (int) (Math.min(w, h) * 0.8f);
                // The cast requires the icon to sit in a FrameLayout; if it has no layout params
                // yet, new ones are created.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageview.getLayoutParams();
                if (params == null) {
                    params = new FrameLayout.LayoutParams(size, size);
                } else {
                    params.width = size;
                    params.height = size;
                }
                imageview.setLayoutParams(params);
                Bitmap bmp = BitmapUtil.createCircleBitmapWithBorder(srcbmp, 2, Color.WHITE);
                // FIT_XY stretches the round bitmap to fill the square view.
                imageview.setScaleType(ImageView.ScaleType.FIT_XY);
                imageview.setImageBitmap(bmp);
            }
        }
    }

    /**
     * TabPage's own init is private, so this method does not replace it and the TabPage
     * constructor does not call it. Here the icon is reset to the profile drawable at tabIconWidth
     * by tabIconHeight, centred without scaling.
     */
    public void init() {
        ImageView imageview = (ImageView) tabIndicator.findViewById(AppResources.ViewIds.tabIcon);
        if (imageview != null) {
            Context context = AppContext.getContext();
            Resources res = context.getResources();
            int w = res.getDimensionPixelSize(AppResources.DimenIds.tabIconWidth);
            int h = res.getDimensionPixelSize(AppResources.DimenIds.tabIconHeight);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageview.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(w, h);
            } else {
                params.width = w;
                params.height = h;
            }
            imageview.setLayoutParams(params);
            imageview.setScaleType(ImageView.ScaleType.CENTER);
            imageview.setImageResource(AppResources.DrawableIds.profileTabIcon);
        }
    }
}
