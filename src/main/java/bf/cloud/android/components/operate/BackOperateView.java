/*
 * Provides a back button that finishes the hosting Activity when clicked. Each constructor first
 * creates the BackOperateAdapter presenter and then inflates the "back_operate_view" layout into
 * this layout. The attribute constructor then reads showBackButton, which can hide the button.
 * setAdapter checks the adapter and hands it to the presenter, and releaseView forwards release to
 * it.
 */
package bf.cloud.android.components.operate;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import bf.cloud.android.components.IComponentAdapter;
import bf.cloud.android.components.IComponentAdapterAble;
import bf.cloud.android.components.operate.adapter.BackOperateAdapter;
import bf.cloud.android.components.operate.adapter.OperateAdapter;
import bf.cloud.android.iview.IBackOperaterView;
import bf.cloud.android.modules.log.BFYLog;
import bf.cloud.android.utils.ResUtil;

public class BackOperateView extends RelativeLayout implements IComponentAdapterAble, IBackOperaterView
		, View.OnClickListener {

	private static final String TAG = BackOperateView.class.getSimpleName();
	private ImageView mBackView;
	private BackOperateAdapter mBackOperatePresenter;

	public BackOperateView(Context context) {
		super(context);
		initBackOperatePresenter();
		initView();
	}

	public BackOperateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBackOperatePresenter();
		initView();
		// initAttr must run after initView because it passes mBackView to showImageView, and
		// mBackView is null until the layout is inflated.
		initAttr(attrs);
	}

	private void initBackOperatePresenter() {
		mBackOperatePresenter = new BackOperateAdapter(this);
	}

	private void initAttr(AttributeSet attrs) {
		if (attrs == null) {
			return;
		}
		Context context = getContext();
		if (context != null) {
			// The styleable array and index are looked up by name through ResUtil at runtime
			// instead of through generated R fields.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, ResUtil
					.getIntArray(context, "styleable", "BackOperateView"), 0, 0);
			if (typedArray != null) {
				// If the attribute is absent the default is true, so the back button stays visible
				// unless XML sets showBackButton="false".
				boolean showBack = typedArray.getBoolean(ResUtil.getInt(context, "styleable"
						, "BackOperateView_showBackButton"), true);
				showImageView(showBack, mBackView);
				typedArray.recycle();
			}
		}
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(ResUtil.getLayoutId(getContext(),
				"back_operate_view"), this);
		mBackView = findViewById(ResUtil.getId(getContext(),
				"back_operate_view_iv_back"));
		mBackView.setOnClickListener(this);
	}

	public void showImageView(boolean isShow, ImageView imageView) {
		//是否可以返回
		imageView.setVisibility(isShow ? VISIBLE : GONE);
	}

	@Override
	public void setAdapter(IComponentAdapter adapter) {
		BFYLog.d(TAG, "setAdapter====" + adapter);
		if (mBackOperatePresenter == null) {
			initBackOperatePresenter();
		}
		if (adapter == null) {
			throw new NullPointerException("adapter is Null");
		}
		// Only OperateAdapter is accepted because BackOperateAdapter.initAdapter casts to it, so
		// any other type would otherwise fail there with ClassCastException.
		if (!(adapter instanceof OperateAdapter)) {
			throw new IllegalArgumentException("adapter must be OperateAdapter");
		}
		mBackOperatePresenter.initAdapter(adapter);
	}

	@Override
	public void initButtons(int likes, int comments, int shares, int likeStatus) {
		BFYLog.d(TAG, "initButtons==" + likes + "==comments==" + comments + "==shares==" +
				"" + shares + "==isLike==" + likeStatus);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		BFYLog.v(TAG, "onClick==" + viewId);
		if (viewId == ResUtil.getId(getContext(), "back_operate_view_iv_back")) {
			// Precondition: the view must be created with an Activity context, or this cast throws
			// ClassCastException on click.
			Activity activity = (Activity) getContext();
			activity.finish();
		}
	}

	public void releaseView() {
		mBackOperatePresenter.release();
	}
}
