/*
 * Presenter for the back-button view. It keeps the view in the inherited mIView and the
 * OperateAdapter given through initAdapter. Construction calls registerEvent, and release calls
 * unRegisterEvent.
 */
package bf.cloud.android.components.operate.adapter;

import bf.cloud.android.components.IComponentAdapter;
import bf.cloud.android.iview.IBackOperaterView;
import bf.cloud.android.presenter.AbsPresenter;

public class BackOperateAdapter extends AbsPresenter<IBackOperaterView> {

	private final String TAG = "BackOperateAdapter";
	private OperateAdapter mAdapter;

	public BackOperateAdapter(IBackOperaterView iView) {
		mIView = iView;
		registerEvent();
	}

	public void initAdapter(IComponentAdapter adapter) {
		mAdapter = (OperateAdapter) adapter;
	}

	private void registerEvent() {

	}

	private void unRegisterEvent() {

	}

	public void release() {
		unRegisterEvent();
	}
}
