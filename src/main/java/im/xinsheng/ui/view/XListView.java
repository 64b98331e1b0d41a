/*
 * Turns a drag at the list top into a growing header and a footer tap into a load request.
 * onTouchEvent keeps the last raw Y in mLastY and, on each move, changes the height of the
 * header's hint view; on release it either holds the header at mHeaderReadyHeight and calls
 * onRefresh or collapses it. mRefreshing and mLoading block repeat requests until stopRefresh or
 * stopLoadMore clears them, and setXListViewListener must be called before either request can
 * start.
 */
package im.xinsheng.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import im.xinsheng.R;
import im.xinsheng.utils.Utils;

/**
 * 带下拉刷新头部和加载更多底部的 ListView。
 * 在列表顶部下拉超过头部高度后松开即刷新，点击底部即加载更多；
 * 结束时由调用者调用 stopRefresh / stopLoadMore。
 */
public class XListView extends ListView {

    // 下拉距离与头部高度之比
    private static final float OFFSET_RADIO = 1.8f;

    private TextView mHeaderHint;
    private TextView mFooterHint;
    // 松开即刷新的头部高度
    private int mHeaderReadyHeight;

    /**
     * -1 means no Y is recorded yet; each release resets it to -1.
     */
    private float mLastY = -1;
    private boolean mRefreshing = false;
    private boolean mLoading = false;

    private IXListViewListener mListener;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View headerView = inflater.inflate(R.layout.xlistview_header, null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mHeaderHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint);
        mHeaderReadyHeight = Utils.dpToPx(60, context);
        addHeaderView(headerView, null, false);

        View footerView = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint);
        // The hint starts GONE, so no load can be triggered until setPullLoadEnable(true).
        mFooterHint.setVisibility(View.GONE);
        mFooterHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);
    }

    // 是否显示加载更多
    public void setPullLoadEnable(boolean enable) {
        mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    // 结束刷新，收起头部
    public void stopRefresh() {
        mRefreshing = false;
        setHeaderHeight(0);
        mHeaderHint.setText(R.string.xlistview_header_hint_normal);
    }

    // 结束加载更多
    public void stopLoadMore() {
        mLoading = false;
        mFooterHint.setText(R.string.xlistview_footer_hint_normal);
    }

    private void startLoadMore() {
        // While a load runs, further footer taps are ignored, so stopLoadMore must be called
        // before onLoadMore can fire again.
        if (mLoading) {
            return;
        }
        mLoading = true;
        mFooterHint.setText(R.string.xlistview_footer_hint_loading);
        mListener.onLoadMore();
    }

    private int getHeaderHeight() {
        return mHeaderHint.getLayoutParams().height;
    }

    // 列表把高度为 0 的头部按内容测量，所以改的是头部里提示的高度
    private void setHeaderHeight(int height) {
        // Negative heights clamp to 0, so an upward drag can shrink the header only down to
        // collapsed.
        mHeaderHint.getLayoutParams().height = height < 0 ? 0 : height;
        mHeaderHint.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A MOVE arriving with no recorded Y then measures its delta from itself, giving 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Upward moves may shrink a header that is already out, but pulling only starts
                // with a downward move while position 0 is the first visible, and never during a
                // refresh. Dividing by OFFSET_RADIO makes a 90-pixel move add 50 pixels, so a
                // 180-pixel ready height (60dp at density 3) takes about 324 pixels of drag.
                if (!mRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // 在顶部下拉：拉出头部
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
                    mHeaderHint.setText(getHeaderHeight() >= mHeaderReadyHeight
                            ? R.string.xlistview_header_hint_ready
                            : R.string.xlistview_header_hint_normal);
                    // Returning true consumes the move so the list does not also scroll while the
                    // header is being pulled.
                    return true;
                }
                break;
            // Any action other than DOWN or MOVE, UP and CANCEL included, takes this path.
            default:
                // 松开
                mLastY = -1;
                // During a refresh, or with the header already collapsed, a release changes
                // nothing.
                if (!mRefreshing && getHeaderHeight() > 0) {
                    if (getHeaderHeight() >= mHeaderReadyHeight) {
                        mRefreshing = true;
                        setHeaderHeight(mHeaderReadyHeight);
                        mHeaderHint.setText(R.string.xlistview_header_hint_loading);
                        mListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 刷新与加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
