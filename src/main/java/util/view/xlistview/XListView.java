/*
 * The header's height follows the finger in onTouchEvent. Releasing it beyond its natural height
 * sets mPullRefreshing and calls onRefresh, and the owner must call stopRefresh to collapse it.
 * Reaching the last row during a user scroll, or tapping the footer, calls onLoadMore once while
 * loading is enabled; it cannot run again until stopLoadMore. The list is its own scroll listener
 * and forwards every event to the listener set by callers.
 */
package util.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;

/**
 * 下拉刷新、上拉加载更多的ListView. Row 0 is the pull-down header (layout xlistview_header), the
 * last row the load-more footer (layout xlistview_footer); neither is an item for
 * OnItemClickListener.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    private static final float OFFSET_RADIO = 1.8f; // pull distance per header pixel

    private View mHeaderView;
    private ImageView mHeaderArrow;
    private ProgressBar mHeaderProgressBar;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    /**
     * The content's fixed layout height, used both as the refresh threshold and as the height held
     * while refreshing. It must be a fixed size in the layout, since wrap_content or match_parent
     * would read as a negative number here.
     */
    private int mHeaderViewHeight;

    private View mFooterContent;
    private ProgressBar mFooterProgressBar;
    private TextView mFooterHint;

    private IXListViewListener mListViewListener;
    private OnScrollListener mScrollListener;
    private int mScrollState = SCROLL_STATE_IDLE;
    /**
     * -1 means no gesture in progress; it is reset on ACTION_UP or ACTION_CANCEL.
     */
    private float mLastY = -1;
    /**
     * True from a release past the threshold until stopRefresh; the header cannot be dragged
     * meanwhile.
     */
    private boolean mPullRefreshing = false;
    /**
     * Gate for startLoadMore; false also hides the footer content.
     */
    private boolean mEnablePullLoad = false;
    /**
     * Prevents a second onLoadMore before stopLoadMore.
     */
    private boolean mPullLoading = false;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        super(context);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The header sits in a wrapper, so that a height of 0 really hides it.
        mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
        mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        mHeaderViewHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
        LinearLayout headerWrap = new LinearLayout(context);
        // Starts at height 0, so the header is invisible until pulled. setHeaderHeight later
        // changes this same LayoutParams object.
        headerWrap.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerWrap, null, false);

        View footerView = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterContent = footerView.findViewById(R.id.xlistview_footer_content);
        mFooterProgressBar = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
        // Tapping the footer is a second way to load more and passes through the same guards as
        // scrolling.
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);
        // Starts disabled, so the footer stays hidden until setPullLoadEnable(true).
        setPullLoadEnable(false);

        // super is called because the overridden setOnScrollListener only stores the caller's
        // listener; the list must stay registered itself to see scroll events.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    //显示或隐藏"查看更多"
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Enabling also forgets any load still marked as running, and the footer goes back to
            // its normal hint.
            mPullLoading = false;
            setFooterLoading(false);
            mFooterContent.setVisibility(View.VISIBLE);
        } else {
            mFooterContent.setVisibility(View.GONE);
        }
    }

    //标记为正在加载, stopLoadMore之前不再触发onLoadMore
    public void setmPullLoading(boolean pullLoading) {
        // Lets the owner mark a load begun elsewhere, so scrolling cannot start another one until
        // stopLoadMore.
        mPullLoading = pullLoading;
        setFooterLoading(pullLoading);
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running, so it may be called after any request
        // completes.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(false, false);
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterLoading(false);
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds the position when no ACTION_DOWN was seen for this gesture, so the first move
        // gives a delta of zero instead of a jump from -1.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            int visible = mHeaderView.getLayoutParams().height;
            // Acts only at the top of the list and not during a refresh, when pulling down or when
            // shrinking a header already shown. An upward move with a hidden header is left to
            // normal scrolling.
            if (getFirstVisiblePosition() == 0 && !mPullRefreshing && (visible > 0 || deltaY > 0)) {
                // Example: the header is at 0 and the finger moves 90 px down, so the height
                // becomes 0 + 90 / 1.8 = 50 px. Moving back up shrinks it, but never below 0.
                setHeaderHeight((int) (visible + deltaY / OFFSET_RADIO));
                setHeaderState(mHeaderView.getLayoutParams().height > mHeaderViewHeight, false);
                // Keeps row 0 at the top, so the list does not scroll away while the header grows.
                setSelection(0);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mLastY = -1;
            // Releasing with the header visible either starts a refresh past the threshold or
            // snaps the header back to hidden.
            if (!mPullRefreshing && mHeaderView.getLayoutParams().height > 0) {
                if (mHeaderView.getLayoutParams().height > mHeaderViewHeight) {
                    mPullRefreshing = true;
                    setHeaderState(false, true);
                    setHeaderHeight(mHeaderViewHeight);
                    if (mListViewListener != null) {
                        mListViewListener.onRefresh();
                    }
                } else {
                    setHeaderHeight(0);
                }
            }
            break;
        default:
            break;
        }
        // Always passed on, so ordinary list scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a scroll by the user reaching the last row loads more, not a layout pass.
        if (mScrollState != SCROLL_STATE_IDLE && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // An empty list never gets here, because there must be more rows than header plus
            // footer. Example: 1 header, 1 footer and 10 items make 12 rows; first visible 5 plus
            // 7 visible reaches 12.
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterLoading(true);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        // Negative heights are clamped to 0.
        lp.height = Math.max(0, height);
        mHeaderView.setLayoutParams(lp);
    }

    // ready: released now would refresh; loading: refresh running.
    private void setHeaderState(boolean ready, boolean loading) {
        mHeaderArrow.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        // The arrow turns over once a release would start a refresh.
        mHeaderArrow.setRotation(ready ? 180 : 0);
        mHeaderProgressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        mHeaderHint.setText(loading ? R.string.xlistview_header_hint_loading
                : ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
    }

    private void setFooterLoading(boolean loading) {
        mFooterProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        mFooterHint.setText(loading ? R.string.xlistview_header_hint_loading : R.string.xlistview_footer_hint_normal);
    }
}
