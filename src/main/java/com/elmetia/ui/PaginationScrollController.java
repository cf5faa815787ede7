/*
 * Requests the next page when a Gallery or list gets near its end, and tracks paging state in a
 * PageInfo. A load starts with LoadListener.onLoadMore; the caller then reports the result through
 * onPageLoaded, which counts the page, sets noMore or failed, and clears the loading flag.
 * canLoadMore gates each request: it needs enabled, not loading, not noMore, not failed, and
 * loaded, which only markLoadSuccess(true) sets. List scroll state is also forwarded to the view's
 * FriendListAdapter.
 */
package com.elmetia.ui;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.elmetia.core.FriendListAdapter;
import com.elmetia.response.parse.Pagination;

/**
 * @description 滚动控制器
 */
public class PaginationScrollController {
    private AdapterView adapterView;
    private boolean enabled = true;
    private LoadListener listener;
    private boolean loading;
    private boolean scrolling;
    private PageInfo pageInfo;
    /**
     * The PageInfo created at construction. resetPageInfo returns to this same object, with
     * whatever counters it holds.
     */
    private PageInfo initialPageInfo;

    /**
     * listener must be assigned before initDefaultPageInfo, because the scroll hook is installed
     * only when it is non-null.
     */
    public PaginationScrollController(AdapterView adapterView, LoadListener listener) {
        this.adapterView = adapterView;
        this.listener = listener;
        initDefaultPageInfo();
    }

    /**
     * After release pageInfo is null, so a new one must be set through setPageInfo before anything
     * reads it.
     */
    public void release() {
        adapterView = null;
        initialPageInfo = null;
        listener = null;
        pageInfo = null;
    }
    
    private void initDefaultPageInfo() {
        initialPageInfo = new PageInfo();
        pageInfo = initialPageInfo;
        bindScrollListener();
    }

    private void bindScrollListener() {
        if (listener == null) {
            return;
        }

        if (adapterView instanceof Gallery) {
            Gallery gallery = (Gallery) adapterView;
            // The Gallery's existing listener is kept and called first, so other code still sees
            // selections.
            final AdapterView.OnItemSelectedListener oldListener = gallery.getOnItemSelectedListener();
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (oldListener != null) {
                        oldListener.onItemSelected(parent, view, position, id);
                    }
                    // Requests a load when the selection is within three items of the end: with
                    // count 20, position 17 gives 3 and requests.
                    if (gallery.getCount() - position <= 3) {
                        requestNextPage();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    if (oldListener != null) {
                        oldListener.onNothingSelected(parent);
                    }
                }
            });
        } else if (adapterView instanceof AbsListView) {
            AbsListView absListView = (AbsListView) adapterView;
            // This replaces any scroll listener already set on the list.
            absListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                    switch (scrollState) {

                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            updateScrollState(view, true);
                            break;

                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            updateScrollState(view, false);

                            FriendListAdapter adapter = FriendListAdapter.getAdapter(view);
                            if (adapter != null) {
                                adapter.onScrollIdle();
                            }
                            break;

                        default:
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Needs more than two items and fewer than two items below the visible ones.
                    // Total 20, first 15 and visible 4 leave 1, so a load is requested. The
                    // loading flag stops repeated onScroll calls from requesting again.
                    if (totalItemCount > 2 && totalItemCount - (firstVisibleItem + visibleItemCount) < 2) {
                        requestNextPage();
                    }
                }
            });
        }
    }

    private void updateScrollState(AbsListView view, boolean scrolling) {
        // The adapter is told only when the state changes, so repeated fling and touch events
        // don't resend it.
        if (this.scrolling != scrolling) {
            this.scrolling = scrolling;
            FriendListAdapter adapter = FriendListAdapter.getAdapter(view);
            if (adapter != null) {
                adapter.setScrolling(this.scrolling);
            }
        }
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean canLoadMore() {
        return enabled && !loading && !pageInfo.noMore && !pageInfo.failed && pageInfo.loaded;
    }

    private void requestNextPage() {
        // loading is set before onLoadMore runs, so a re-entrant call from the listener is
        // refused.
        if (canLoadMore()) {
            setLoading(true);
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    /**
     * A null pagination marks the page failed, and loading stops until retryLoad. Otherwise all
     * data counts as loaded when the page is empty or short, or the total is zero or not above
     * pageSize. For example, pageSize 20 with 12 items, or a total of 20, sets noMore.
     */
    public void onPageLoaded(Pagination paginationBase, int pageSize) {
        if (paginationBase != null) {
            pageInfo.incrementPage();
            pageInfo.setLoadTime(paginationBase.getTimestamp());
            pageInfo.failed = false;

            int listSize = paginationBase.getItemCount();
            int listCount = paginationBase.getTotalCount();
            if (listSize == 0 || listSize < pageSize || listCount == 0 || listCount <= pageSize) {
                pageInfo.markNoMore();
            }
            if (listener != null) {
                // The listener hears true when the last page arrives and false otherwise.
                listener.onHasMoreChanged(listSize == 0 || listSize < pageSize || listCount == 0 || listCount <= pageSize);
            }
        } else {
            pageInfo.markFailed();
        }
        // Cleared in both branches, so a failure does not leave loading stuck on.
        setLoading(false);
    }

    /**
     * false leaves the state unchanged; only a success sets loaded and allows paging.
     */
    public void markLoadSuccess(boolean success) {
        if (success) {
            pageInfo.loaded = true;
            pageInfo.failed = false;
        }
    }

    public void retryLoad() {
        // Clears only failed; noMore and loaded still gate canLoadMore.
        pageInfo.failed = false;
        requestNextPage();
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void resetPageInfo() {
        pageInfo = initialPageInfo;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    private synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * An inner class, so each instance belongs to a controller; its private setters are reachable
     * only from the controller.
     */
    public class PageInfo {
        private int pageCount = 0;
        private long loadTime;
        private boolean noMore;
        private boolean failed;
        private boolean loaded;

        private void incrementPage() {
            pageCount++;
        }

        private void setLoadTime(long timestamp) {
            loadTime = timestamp;
        }

        public int getPageCount() {
            return pageCount;
        }

        public long getLoadTime() {
            return loadTime;
        }

        /**
         * failed and loaded are left as they are.
         */
        public void reset() {
            pageCount = 0;
            loadTime = 0;
            noMore = false;
        }

        private void markNoMore() {
            noMore = true;
        }

        private void markFailed() {
            failed = true;
        }
    }

    public interface LoadListener {
        public void onLoadMore();
        
        public void onHasMoreChanged(boolean isAllData);
    }

    public PageInfo newPageInfo() {
        return new PageInfo();
    }
}
