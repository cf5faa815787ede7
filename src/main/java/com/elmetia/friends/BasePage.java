/*
 * Abstract list-page base that connects an AdapterView to a PaginationScrollController and keeps a
 * footer view showing either a loading state or a no-more state. bindPaging creates the pager,
 * whose load-more signal runs loadMore, then onBeforeLoad, then the subclass's loadPage. The
 * subclass reports each result through onLoadComplete, which re-enables the pager, updates the
 * footer and passes the result to the pager. onPullRefresh disables the pager until that call, and
 * releaseViews drops the pager and footer so later calls see null.
 */
package com.elmetia.friends;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elmetia.res.AppResources;
import com.elmetia.response.parse.Pagination;
import com.elmetia.ui.LoadingDialog;
import com.elmetia.ui.PaginationScrollController;

public abstract class BasePage extends BasePage2{
    public BasePage(boolean s) {
		super(s);
	}

	/**
	 * Changed only in onHasMoreChanged: set when more data remains and canLoadMore agrees, cleared
	 * when all data is in and canFinishLoading agrees.
	 */
	protected boolean loadingMore;
    /**
     * Null before bindPaging and after releaseViews; every use here checks for null except
     * newPageInfo.
     */
    protected PaginationScrollController pager;
    
    protected LoadingDialog loadingDialog;

    @Override
    public void onVisibilityChanged(boolean isDisplay) {
        super.onVisibilityChanged(isDisplay);
    }

    /**
     * Any page number of 0 or below counts as first, so the 0 that getCurrentPage returns without
     * a pager also counts as first.
     */
    protected boolean isFirstPage(int page) {
        return page <= 0;
    }
    
	// 下拉加载更多
	protected void bindPaging(AdapterView adapterView) {
		// The listener turns the controller's scroll-to-end signal into loadMore and its has-more
		// signal into the loadingMore flag.
		pager = new PaginationScrollController(adapterView, new PaginationScrollController.LoadListener() {

			@Override
			public void onLoadMore() {
				loadMore();
			}

			@Override
			public void onHasMoreChanged(boolean isAllData) {

				// isAllData false means further pages remain.
				if (!isAllData) {
                    if (!loadingMore && canLoadMore()) {
                        loadingMore = true;
                    }
                } else {
                    if (loadingMore && canFinishLoading()) {
                        loadingMore = false;
                       
                    }
                }

			}
		});
	}
	
    /**
     * Resetting the page info first makes loadPage fetch the first page; with no pager, loadPage
     * still runs and reads page 0.
     */
    protected void refresh() {
        if(pager != null) {
            pager.getPageInfo().reset();
        }
        loadPage();
    }

    /**
     * The onBeforeLoad hook runs before each incremental load only, not before refresh.
     */
    protected void loadMore() {
        onBeforeLoad();
        loadPage();
    }

	protected void onBeforeLoad() {
	}

    protected int getCurrentPage() {
        return pager != null ? pager.getPageInfo().getPageCount() : 0;
    }

    protected long getLastRequestTime(){
        return pager != null ? pager.getPageInfo().getLoadTime() : 0;
    }
    
    protected void resetPaging() {
        if(pager != null) {
            pager.getPageInfo().reset();
        }
    }
    
	/**
	 * Re-enables the pager disabled by onPullRefresh. pageSize is handed to the pager along with the
	 * result, which is null on failure.
	 */
	protected void onLoadComplete(Pagination paginationBase, boolean isFailed, int pageSize) {
		// The pager is re-enabled before the failure check, so a pull refresh that fails still
		// lets scrolling start loads again.
		if (pager != null)
			pager.setEnabled(true);
		if (isFailed) {
			showNoMoreFooter();
		} else {
			// A successful first page puts the footer back in the loading state, replacing a
			// no-more footer left by an earlier failure.
			if (isFirstPage(getCurrentPage())) {
				showLoadingFooter();
			}
			if (pager != null) 
				pager.markLoadSuccess(isFailed ? false : true);
		}
		if (pager != null) {
			// The pager gets the result and pageSize on success and on failure alike.
			pager.onPageLoaded(paginationBase, pageSize);
		}
	}
	
    protected PaginationScrollController.PageInfo newPageInfo() {
        // No null check here, so this is only callable between bindPaging and releaseViews.
        return pager.newPageInfo();
    }

    protected PaginationScrollController getPager() {
        return pager;
    }

    @Override
    protected void onBeforeClose() {
        super.onBeforeClose();
    }

    @Override
    protected void releaseViews() {
        // Clearing the footer's click listener stops the footer view from keeping this page
        // reachable through the anonymous listener.
        super.releaseViews();
        if(pager != null) {
            pager.release();
            pager = null;
        }
        if(footerView != null) {
            footerView.setOnClickListener(null);
            footerView = null;
        }
        loadingDialog = null;
    }

    protected View getFooterView() {
        // The footer is built once and starts in the loading state; later calls return the same
        // view until releaseViews clears it.
        if(footerView == null) {
            footerView = createFooterView();
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After releaseViews the pager is null, so clicks do nothing.
                    if(pager != null) {
                        //点击了加载按钮会显示正在加载.
                        showLoadingFooter();
                        pager.retryLoad();
                    }
                }
            });
            // showLoadingFooter calls getFooterView again, but footerView is already assigned, so
            // it does not recurse.
            showLoadingFooter();
        }
        return footerView;
    }

    private View footerView;

    protected View createFooterView() {
        Activity mActivity = getActivity();
        // It is inflated without a parent, so whoever uses it must attach it.
        View view = mActivity.getLayoutInflater().inflate(AppResources.layout.ktp_listview_footer, null);
        return view;
    }

    protected void showLoadingFooter() {
        Activity mActivity = getActivity();
        //显示正在加载
        getFooterView();
        View progressBar = footerView.findViewById(AppResources.id.ktp_progressbar);
        if (progressBar != null) {
        	//设置在前面的加载视图
            progressBar.setVisibility(View.VISIBLE);
        }
        TextView textView = (TextView) footerView.findViewById(AppResources.id.ktp_footer_btn_title);
        String textStr = mActivity.getString(AppResources.string.ktp_loading_more);
        if (textView != null) {
            textView.setText(textStr);
        }
    }

    protected void showNoMoreFooter() {
        Activity mActivity = getActivity();
        //显示更多没有了.
        getFooterView();
        View progressBar = footerView.findViewById(AppResources.id.ktp_progressbar);
        if (progressBar != null) {
        	//加载视图看不见
            progressBar.setVisibility(View.INVISIBLE);
        }
        TextView textView = (TextView) footerView.findViewById(AppResources.id.ktp_footer_btn_title);
        String textStr = mActivity.getString(AppResources.string.ktp_nothing_more);
        if (textView != null) {
            textView.setText(textStr);
        }
    }
    
    @Override
    public void onPullRefresh() {
    	// Until onLoadComplete re-enables it, scrolling cannot start a load-more during a pull
    	// refresh.
    	if(pager != null)
			pager.setEnabled(false);
    }
    
    /**
     * Implementations must end by calling onLoadComplete; nothing else re-enables a pager disabled
     * by onPullRefresh.
     */
    protected abstract void loadPage();
    /**
     * This and canFinishLoading only gate changes to the loadingMore flag.
     */
    protected abstract boolean canLoadMore();
    protected abstract boolean canFinishLoading();
}
