/*
 * Home page with a topic carousel, an image strip, a game strip and a digit-tile user counter.
 * bindContent attaches the click and selection listeners, then starts a worker thread that fetches
 * the main page and, unless feature 32768 is set, the installation count. Each response is moved
 * to the UI thread. The main-page response refills topicModels, imageModels and gameModels and
 * posts a handler message; handleMessage then calls showModels to rebuild the adapters. The
 * constructor registers with four notifiers, and onDisplayed replays changes queued by three of
 * them while the page was hidden.
 */
package com.elmetia.friends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotec.analytics.AnalyticsApi;
import com.lanvotec.util.KTLog;
import com.elmetia.api.ApiClient;
import com.elmetia.callback.CompletionCallback;
import com.elmetia.core.AppContext;
import com.elmetia.core.CoreConfig;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.FriendListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.SessionManager;
import com.elmetia.listitem.ImageListItem;
import com.elmetia.listitem.TopicGalleryItem;
import com.elmetia.listitem.TopicSummaryItem;
import com.elmetia.manager.Changes;
import com.elmetia.manager.DataCacheManager;
import com.elmetia.manager.MessageNotifier;
import com.elmetia.manager.MessageNotifier.MessageListener;
import com.elmetia.manager.PageNotifier;
import com.elmetia.manager.PageNotifier.PageListener;
import com.elmetia.manager.RefreshNotifier;
import com.elmetia.manager.RefreshNotifier.RefreshListener;
import com.elmetia.manager.TopicNotifier;
import com.elmetia.manager.TopicNotifier.TopicListener;
import com.elmetia.model.AppConfig;
import com.elmetia.model.GameSummary;
import com.elmetia.model.Topic;
import com.elmetia.model.TopicModel;
import com.elmetia.net.ResponseListener;
import com.elmetia.net.ResponseObject;
import com.elmetia.open.LanvotecFeatureManager;
import com.elmetia.res.AppResources;
import com.elmetia.response.parse.MessageListPagination;
import com.elmetia.response.parse.StoreConfigPagination;
import com.elmetia.response.parse.TopicPagination;
import com.elmetia.stats.StatsReporter;
import com.elmetia.ui.ToastHelper;
import com.elmetia.widget.HorizontalListView;
import com.elmetia.widget.PageIndicator;
import com.elmetia.widget.YoGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

public class HotPage extends BasePage2 implements PageListener, MessageListener, RefreshListener, TopicListener {
    /**
     * Set to true by onRefresh and read in handleMessage.
     */
    protected boolean resumed;
    /**
     * Created on the first setTopicGallery call and reused afterwards. The topic click listener,
     * onPause and onTopicChanged all read it, so each of them checks for null or runs only after
     * the gallery is filled.
     */
    private FriendListAdapter topicAdapter;
    /**
     * Created on the first setImageGallery call and then cleared and refilled in place. The image
     * click listener reads items from it by position.
     */
    private FriendListAdapter imageAdapter;
    private AdapterView.OnItemClickListener topicClickListener;
    private AdapterView.OnItemClickListener imageClickListener;
    /**
     * Replaced with a new adapter on every setGameGallery call, so the game click listener always
     * reads the latest list.
     */
    private FriendListAdapter gameAdapter;
    private AdapterView.OnItemClickListener gameClickListener;
    /**
     * Cached by getMainPageListener so that repeated main-page requests share one listener
     * instance.
     */
    private ResponseListener mainPageListener;
    /**
     * Both flags become true on the first fill of their gallery and never go back to false.
     */
    private boolean imageLoaded;
    private boolean gameLoaded;
    /**
     * Passed to each TopicGalleryItem as its width and height.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * Reset to -1 at the start of each request and replaced by the server's code when the
     * main-page response fails.
     */
    private int errorCode;
    /**
     * Starts as "0", so showModels shows a single 0 tile until a real count arrives. It holds
     * digits as text so showInstallations can lay them out one character at a time.
     */
    private String installationCount = "0";

    /**
     * Holds at most topicLimit entries, because the response loop stops after five.
     */
    private ArrayList<TopicModel> topicModels = new ArrayList<TopicModel>();
    private ArrayList<Topic> imageModels = new ArrayList<Topic>();
    private ArrayList<GameSummary> gameModels = new ArrayList<GameSummary>();




    /**
     * Registration happens before any view exists. Listener methods that touch views therefore
     * check that the views are present, as onMessagesChanged does.
     */
    public HotPage() {
        super(false);
        TopicNotifier.getInstance().register(this);
        MessageNotifier.getInstance().register(this);
        PageNotifier.getInstance().addListener(this);
        RefreshNotifier.getInstance().register(this);

    }

    @Override
    protected void releaseViews() {
        super.releaseViews();
        // After this, every list and adapter is null. Callbacks still in flight see the null
        // checks in showModels and the topic completion callback. The add calls in the main-page
        // listener have no such check.
        gameModels = null;
        imageAdapter = null;
        imageClickListener = null;
        imageModels = null;
        installationCount = null;
        gameAdapter = null;
        gameClickListener = null;
        topicAdapter = null;
        topicClickListener = null;
        topicModels = null;
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutIds.hot_page;
    }

    @Override
    protected void bindContent(View parentView) {
        initViews();
        initTopicGallery(parentView);
        initImageGallery();
        initGameGallery(parentView);
        loadMainPage(parentView);
    }

    @Override
    public void onDisplayed() {
        super.onDisplayed();
        Changes changes = TopicNotifier.getInstance().consumeChanges(this);
        if (changes != null) {
            onTopicChanged(changes.code, changes.payload);
        }
        changes = RefreshNotifier.getInstance().consumeChanges(this);
        if (changes != null) {
            onRefresh();
        }
        // Always runs, with a null pagination, so the login indicator matches the current session
        // each time the page is shown.
        onMessagesChanged(null);
        changes = PageNotifier.getInstance().consumeChanges(this);
        if (changes != null) {
            // onPageChanged ignores its argument and returns false.
            onPageChanged((StoreConfigPagination) changes.payload);
        }
    }

    @Override
    public void onVisibilityChanged(boolean isDisplay) {

    }


    /**
     * Feature 8192 decides whether the message box is visible; getClickableIds uses the same check
     * to register it for clicks. When feature 32768 is absent, the user-count row shows and the
     * news view hides; when it is present, the reverse holds.
     */
    private void initViews() {
        View rootView = getPageView();
        PageIndicator pageIndicator = (PageIndicator) rootView.findViewById(AppResources.ViewIds.page_indicator);
        pageIndicator.setActiveDrawable(AppResources.Drawables.indicator_active);
        pageIndicator.setInactiveDrawable(AppResources.Drawables.indicator_inactive);

        HorizontalListView view = (HorizontalListView) rootView.findViewById(AppResources.ViewIds.game_gallery);
        View msgBox = rootView.findViewById(AppResources.ViewIds.message_box);
        if (LanvotecFeatureManager.hasFeature(8192L)) {
            msgBox.setVisibility(View.VISIBLE);
        } else {
            msgBox.setVisibility(View.GONE);
        }

        boolean showTotalUsers = false;
        // Feature 32768 also decides whether installations are fetched (requestMainPage) and
        // displayed (showModels).
        if (!LanvotecFeatureManager.hasFeature(32768L)) {
            showTotalUsers = true;
        }

        LinearLayout userCountLayout = (LinearLayout) getPageView().findViewById(AppResources.ViewIds.user_count_layout);
        userCountLayout.setVisibility(showTotalUsers ? View.VISIBLE : View.GONE);
        View newsView = rootView.findViewById(AppResources.ViewIds.news_view);
        newsView.setVisibility(showTotalUsers ? View.GONE : View.VISIBLE);
    }


    private void loadMainPage(View parentView) {
        YoGallery topicGallery = (YoGallery) parentView.findViewById(AppResources.ViewIds.topic_gallery);
        topicGallery.setScaleFactor(-1.0F);
        // Paired with hideLoading in the main-page response handler, which runs only if the page
        // is still open.
        showLoading();

        final Context context = AppContext.getContext();
        requestMainPage(context);
    }

    private void requestMainPage(final Context context) {
        // Both requests start from one worker thread, the main page first and then installations,
        // so neither call is made on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                // Cleared before each request so that a stale failure code from an earlier request
                // does not remain.
                errorCode = -1;
                // getMainPageListener returns null when the page is already closed. The fetch then
                // goes out with no listener.
                ApiClient.getInstance().fetchMainPage(AppConfig.gameId, CoreConfig.channelId, getMainPageListener());
                if (!LanvotecFeatureManager.hasFeature(32768L)) {
                    loadInstallations(context);
                }
            }
        }).start();
    }


    /**
     * Runs from handleMessage once the response has filled the lists. Each list is null-checked
     * because releaseViews may already have cleared them. An empty count string is skipped, so no
     * label-only row replaces the current one.
     */
    private void showModels() {
        if (topicModels != null) {
            setTopicGallery(topicModels);
        }

        if (imageModels != null) {
            setImageGallery(imageModels);
        }

        if (gameModels != null) {
            setGameGallery(gameModels);
        }

        if (!LanvotecFeatureManager.hasFeature(32768L)) {
            if (installationCount != null && installationCount.length() > 0) {
                showInstallations(installationCount);
            }
        }

    }

    @Override
    protected void loadData() {}

    /**
     * On success, the "installations" value from the JSON is stored and saved to DataCacheManager.
     * On failure, the last cached value is used instead. The result is drawn only when it is not
     * null.
     */
    private void loadInstallations(Context context) {
        final Activity mActivity = BasePage2.getActivity();
        String analyticsKey = AnalyticsApi.getAppKey(context, "analytics_umeng");
        ApiClient.getInstance().fetchInstallations(AppContext.getAppKey(), analyticsKey, new ResponseListener() {
            public void onResponse(final ResponseObject responseObject) {
                // Responses that arrive after the page is closed are dropped before any UI work is
                // posted.
                if (!isClosed()) {
                    mActivity.runOnUiThread(new Runnable() {

                        public void run() {
                            if (responseObject.isSuccess()) {
                                JSONObject obj = responseObject.getJsonData();
                                if (obj != null) {
                                    // optLong returns 0 when the key is missing, so a reply
                                    // without the field shows "0".
                                    long installations = obj.optLong("installations");
                                    installationCount = "" + installations;
                                    DataCacheManager.saveInstallations(mActivity, installationCount);
                                }
                            } else {
                                KTLog.e("YpHotPage", "updateInstallations failed, errorCode = " + responseObject.getErrorCode());
                                // The cache can return null if nothing was saved; the null check
                                // below then skips drawing.
                                installationCount = DataCacheManager.getInstallations(mActivity);
                            }
                            if (installationCount != null) {
                                mActivity.runOnUiThread(new Runnable() {

                                    public void run() {
                                        showInstallations(installationCount);
                                    }

                                });
                            }
                        }

                    });
                }
            }
        });
    }

    // Builds one tile per digit from right to left, inserting a comma every three digits.
    private void showInstallations(String installations) {
        // Worked example for "1234567". The label is added first, and each later view is inserted
        // at index 0, so the label ends up on the right. Digits 7, 6 and 5 go in, then a comma,
        // then 4, 3 and 2, then a comma, then 1. The result reads "1,234,567" followed by the
        // label.
        Activity mActivity = BasePage2.getActivity();
        if (installations != null) {
            int len = installations.length();
            int digitCount = 0;
            LinearLayout userCountLayout = (LinearLayout) getPageView().findViewById(AppResources.ViewIds.user_count_layout);
            // Clearing first makes repeated calls replace the row instead of appending to it.
            userCountLayout.removeAllViews();

            TextView labelTV = new TextView(mActivity);
            labelTV.setGravity(Gravity.BOTTOM);
            labelTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimensionPixelSize(AppResources.Dimens.label_text_size));
            labelTV.setTextColor(Color.BLACK);
            labelTV.setText(AppResources.StringIds.total_users_label);
            labelTV.setGravity(Gravity.BOTTOM);

            // One LayoutParams object is shared by the label, the commas and the digits, so each
            // gets the same left margin and full height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(mActivity.getResources().getDimensionPixelSize(AppResources.Dimens.small_spacing), 0, 0, 0);
            userCountLayout.addView(labelTV, 0, params);

            for (int i = len - 1; i >= 0; i--) {
                TextView tv = new TextView(mActivity);
                // digitCount counts digits already placed from the right. A comma is therefore
                // inserted before the 4th, 7th, 10th and later digits, but never before the
                // rightmost one.
                if (digitCount % 3 == 0 && digitCount != 0) {
                    TextView commaTV = new TextView(mActivity);
                    commaTV.setGravity(Gravity.BOTTOM);
                    commaTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimensionPixelSize(AppResources.Dimens.digit_text_size));
                    commaTV.setTextColor(Color.BLACK);
                    commaTV.setText(",");

                    userCountLayout.addView(commaTV, 0, params);
                }

                digitCount++;
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundResource(AppResources.Drawables.digit_background);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimensionPixelSize(AppResources.Dimens.digit_text_size));
                tv.getPaint().setFakeBoldText(true);
                tv.setPadding(0, 0, 0, mActivity.getResources().getDimensionPixelSize(AppResources.Dimens.digit_padding_bottom));
                tv.setTextColor(Color.WHITE);
                tv.setText("" + installations.charAt(i));

                userCountLayout.addView(tv, 0, params);
            }
        }
    }


    /**
     * The listener is created only once and kept across rebinds. A click opens TopicDetailsPage
     * for the model of the clicked item, looked up through imageAdapter by position.
     */
    private void initImageGallery() {
        if (imageClickListener == null) {
            imageClickListener = new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("home_photos", "" + position);
                    TopicDetailsPage page = new TopicDetailsPage(true, (TopicModel) ((ListItem) imageAdapter.getItem(position)).getModel());
                    goNextPage(page);
                }

            };
        }
        HorizontalListView imageGallery = (HorizontalListView) getPageView().findViewById(AppResources.ViewIds.image_gallery);
        imageGallery.setOnItemClickListener(imageClickListener);
    }

    /**
     * A click opens the game's download URL with an ACTION_VIEW intent and records a
     * cross-promotion stats event. A null item, model or URL makes the click do nothing.
     */
    private void initGameGallery(View parentView) {
        if (gameClickListener == null) {
            gameClickListener = new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                    ImageListItem adapterItem = (ImageListItem) gameAdapter.getItem(position);
                    if (adapterItem != null) {
                        Object model = adapterItem.getModel();
                        GameSummary gameModel = (GameSummary) model;
                        if (gameModel != null) {
                            final String url = gameModel.getDownloadUrl();
                            if (url != null) {
                                StatsReporter.trackEvent(BasePage2.getActivity(), "elmetia_cross_promotion_main", null);
                                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                BasePage2.getActivity().startActivity(it);
                            }
                        }
                    }
                }

            };
        }

        HorizontalListView playerGallery = (HorizontalListView) parentView.findViewById(AppResources.ViewIds.game_gallery);
        playerGallery.setOnItemClickListener(gameClickListener);
    }

    /**
     * A topic click opens its details page with a callback that refreshes topicAdapter when that
     * page completes. The callback checks for null because releaseViews may have run by then.
     */
    private void initTopicGallery(View parentView) {
        YoGallery topicGallery = (YoGallery) parentView.findViewById(AppResources.ViewIds.topic_gallery);
        if (topicClickListener == null) {
            topicClickListener = new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                    TopicDetailsPage page = new TopicDetailsPage(true, (TopicModel) ((ListItem) topicAdapter.getItem(position)).getModel(), new CompletionCallback() {
                        public void onComplete() {
                            if (topicAdapter != null) {
                                topicAdapter.refresh();
                            }
                        }
                    }, true);
                    goNextPage(page);
                }

            };
        }

        topicGallery.setOnItemClickListener(topicClickListener);

        // A local holder class lets the anonymous listener update the last selected position,
        // since a captured local variable could not be reassigned.
        class PositionHolder {
            public int position = 0;
        }
        final PositionHolder pi = new PositionHolder();
        topicGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pi.position = position;
                // The page indicator has at most topicLimit pages, so only positions 0 to 4 move
                // it.
                if (position >= 0 && position < topicLimit) {
                    PageIndicator pageIndicator = (PageIndicator) getPageView().findViewById(AppResources.ViewIds.page_indicator);
                    pageIndicator.setCurrentPage(position);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * A compile-time constant, so the uses above its declaration read 5 directly. It caps the
     * number of topics kept and the indicator positions handled.
     */
    private final int topicLimit = 5;

    /**
     * Returns the shared listener, creating it on first use, or null once the page is closed. The
     * response handler checks isClosed again because the page can close while the request is in
     * flight.
     */
    private ResponseListener getMainPageListener() {
        final Activity mActivity = BasePage2.getActivity();
        ResponseListener mainpageListener = null;
        if (!isClosed()) {
            if (mainPageListener == null) {
                mainPageListener = new ResponseListener() {
                    public void onResponse(final ResponseObject responseObject) {
                        if (!isClosed()) {
                            mActivity.runOnUiThread(new Runnable() {

                                public void run() {
                                    hideLoading();
                                    if (responseObject.isSuccess()) {
                                        TopicPagination pagination = (TopicPagination) responseObject.getResult();
                                        if (pagination != null) {
                                            if (topicModels != null) {
                                                topicModels.clear();
                                            }
                                            // count reaches 5 after the fifth topic, and 5 > 4
                                            // stops the loop. A page with 8 topics therefore keeps
                                            // topics 0 to 4.
                                            int count = 0;
                                            for (TopicModel tm : pagination.getTopics()) {
                                                topicModels.add(tm);
                                                count++;
                                                if (count > topicLimit - 1) {
                                                    break;
                                                }
                                            }

                                            if (imageModels != null) {
                                                imageModels.clear();
                                            }
                                            // Images and games are taken in full, with no cap.
                                            imageModels.addAll(pagination.getImages());


                                            if (gameModels != null) {
                                                gameModels.clear();
                                            }
                                            gameModels.addAll(pagination.getGames());

                                            // The gallery rebuild is posted through the handler
                                            // rather than done inline. handleMessage then calls
                                            // showModels.
                                            Handler handler = getHandler();
                                            getHandler().sendMessage(handler.obtainMessage());
                                        }
                                    } else {
                                        KTLog.e("YpHotPage", "getKTNetRequestListenerMainPage failed, errorCode = " + responseObject.getErrorCode());
                                        errorCode = responseObject.getErrorCode();
                                        // Code 10101 shows the network_unavailable string. Any
                                        // other code is looked up in ErrorMessages, and a toast
                                        // appears only when that lookup returns text.
                                        if (errorCode == 10101) {
                                            String errorMessage = mActivity.getString(AppResources.StringIds.network_unavailable);
                                            ToastHelper.showToast(mActivity, errorMessage);
                                        } else {
                                            String msg = ErrorMessages.getMessage(errorCode, null);
                                            if (!TextUtils.isEmpty(msg)) {
                                                ToastHelper.showToast(mActivity, msg);
                                            }
                                        }
                                    }
                                }

                            });
                        }
                    }
                };
            }
            mainpageListener = mainPageListener;
        }
        return mainpageListener;
    }


    /**
     * Wraps each model in a TopicSummaryItem and sets the indicator's page count to the list size,
     * at most 5. The adapter is built once and later cleared and refilled. The selection returns
     * to 0, so the indicator starts at page 0. A null list is treated as empty.
     */
    private void setTopicGallery(ArrayList<TopicModel> modelList) {
        Activity mActivity = BasePage2.getActivity();
        ArrayList<ListItem> topicItemList = new ArrayList<ListItem>();
        topicItemList.clear();
        int len = (modelList == null) ? 0 : modelList.size();
        PageIndicator pageIndicator = (PageIndicator) getPageView().findViewById(AppResources.ViewIds.page_indicator);
        pageIndicator.setPageCount(len);
        pageIndicator.setSpacing(mActivity.getResources().getDimensionPixelSize(AppResources.Dimens.small_spacing));

        for (int i = 0; i < len; i++) {
            ListItem tempItem = new TopicSummaryItem(this, modelList.get(i));
            topicItemList.add(tempItem);
        }

        YoGallery topicGallery = (YoGallery) getPageView().findViewById(AppResources.ViewIds.topic_gallery);
        if (topicAdapter == null) {
            topicAdapter = new FriendListAdapter(mActivity, topicGallery, topicItemList);
            topicGallery.setAdapter(topicAdapter);
        } else {
            topicAdapter.clear();
            topicAdapter.addItems(topicItemList);
        }
        topicGallery.setSelection(0);

        topicAdapter.notifyDataSetChanged();
        topicAdapter.refresh();
        KTLog.d("YpHotPage", "setTopicGallery size=" + topicItemList.size());
    }

    /**
     * Follows the same build-once, refill-later pattern as setTopicGallery, using TopicGalleryItem
     * for each entry.
     */
    private void setImageGallery(ArrayList<Topic> modelList) {
        HorizontalListView imageGallery = (HorizontalListView) getPageView().findViewById(AppResources.ViewIds.image_gallery);
        Activity mActivity = BasePage2.getActivity();
        if (!imageLoaded) {
            imageLoaded = true;
        }

        ArrayList<ListItem> imageItemList = new ArrayList<ListItem>();
        imageItemList.clear();
        int len = (modelList == null) ? 0 : modelList.size();

        for (int i = 0; i < len; i++) {
            ListItem tempItem = new TopicGalleryItem(modelList.get(i), this, imageGallery, itemWidth, itemHeight);
            imageItemList.add(tempItem);
        }

        if (imageAdapter == null) {
            imageAdapter = new FriendListAdapter(mActivity, imageGallery, imageItemList);
            imageGallery.setAdapter(imageAdapter);
        } else {
            imageAdapter.clear();
            imageAdapter.addItems(imageItemList);
        }

        imageGallery.setSelection(0);

        imageAdapter.notifyDataSetChanged();
        imageAdapter.refresh();
        KTLog.d("YpHotPage", "setImageGallery size=" + imageItemList.size());
    }

    /**
     * Unlike the other galleries, this one builds a new adapter and attaches it on every call
     * instead of refilling an existing one.
     */
    private void setGameGallery(ArrayList<GameSummary> gameModelList) {
        Activity mActivity = BasePage2.getActivity();
        if (!gameLoaded) {
            gameLoaded = true;
        }

        ArrayList<ListItem> playerItemList = new ArrayList<ListItem>();
        int len = (gameModelList == null) ? 0 : gameModelList.size();
        for (int i = 0; i < len; i++) {
            ImageListItem tempItem = new ImageListItem(gameModelList.get(i));
            playerItemList.add(tempItem);
        }

        HorizontalListView playerGallery = (HorizontalListView) getPageView().findViewById(AppResources.ViewIds.game_gallery);
        gameAdapter = new FriendListAdapter(mActivity, playerGallery, playerItemList);
        playerGallery.setAdapter(gameAdapter);
        playerGallery.setSelection(0);

        gameAdapter.notifyDataSetChanged();
        gameAdapter.refresh();
        KTLog.d("YpHotPage", "setGamesGallery size=" + gameModelList.size());
    }

    @Override
    public void close() {
        super.close();
    }


    @Override
    public boolean onTopicChanged(int action, Object object) {
        if (topicAdapter != null) {
            if (action == 2) {
                String topicId = (String) object;
                int len = topicAdapter.getCount();
                boolean found = false;
                for (int i = 0; i < len; i++) {
                    TopicSummaryItem item = (TopicSummaryItem) topicAdapter.getItem(i);
                    TopicModel tm = (TopicModel) item.getModel();
                    if (topicId.equals(tm.getId())) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    requestMainPage(AppContext.getContext());
                }
            } else if (action == 3) {
                topicAdapter.refresh();
            } else if (action == 8) {
                String topicId = (String) object;
                filterImagesByTopic(topicId);
            }
        }
        return false;
    }

    /**
     * Uses the adapter attached to the view, found through FriendListAdapter.getAdapter, rather
     * than the imageAdapter field.
     */
    private void filterImagesByTopic(String topicId) {
        HorizontalListView imageGallery = (HorizontalListView) getPageView().findViewById(AppResources.ViewIds.image_gallery);
        if (imageGallery != null) {
            FriendListAdapter adapter = FriendListAdapter.getAdapter(imageGallery);
            adapter.removeItem(topicId);
            adapter.refresh();
        }

    }

    /**
     * Refreshes the topic items when the page pauses, if the gallery has been filled.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (topicAdapter != null) {
            topicAdapter.refresh();
        }
    }

    @Override
    public boolean onPageChanged(StoreConfigPagination pagination) {
        return false;
    }

    @Override
    public boolean onMessagesChanged(MessageListPagination pagination) {
        // A tab switch tells the new page before its views are built; showing it binds them.
        if (getPageView().findViewById(AppResources.ViewIds.logged_in_indicator) == null) {
            return false;
        } else if (SessionManager.getInstance().isLoggedIn()) {
            getPageView().findViewById(AppResources.ViewIds.logged_in_indicator).setVisibility(View.VISIBLE);
        } else {
            getPageView().findViewById(AppResources.ViewIds.logged_in_indicator).setVisibility(View.GONE);
        }
        return false;
    }


    @Override
    public boolean onRefresh() {
        resumed = true;
        loadData();
        return false;
    }

    @Override
    public int[] getClickableIds() {
        ArrayList<Integer> list = new ArrayList<Integer>();


        if (LanvotecFeatureManager.hasFeature(8192L)) {
            list.add(AppResources.ViewIds.message_box);
        }

        if (!list.isEmpty()) {
            int len = list.size();
            int[] ids = new int[len];
            for (int i = 0; i < len; i++) {
                ids[i] = list.get(i).intValue();
            }
            return ids;
        }
        return null;
    }

    @Override
    protected Hashtable<String, Object> getAnalyticsConfig() {
        boolean mgEnabled = AppConfig.isModuleEnabled(0);
        if (mgEnabled) {
            Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
            hashtable.put("analytics", "mainpage");
            return hashtable;
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.ViewIds.message_box) {
            MsgBoxListPage page = new MsgBoxListPage();
            goNextPage(page);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (resumed) {

        }
        showModels();
        return true;
    }
}
