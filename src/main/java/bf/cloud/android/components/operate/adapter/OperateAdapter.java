/*
 * Holds the data that operate components read. The resource is required, while the status bar and
 * the static factory are optional and can be swapped through setters. shareable always returns
 * false, so this adapter reports that sharing is not supported.
 */
package bf.cloud.android.components.operate.adapter;

import bf.cloud.android.components.IComponentAdapter;
import bf.cloud.android.components.statusbar.OwnStatusBar;
import bf.cloud.android.base.IStaticFactory;
import bf.cloud.android.models.beans.IResource;

public class OperateAdapter implements IComponentAdapter {

	private static final String TAG = OperateAdapter.class.getSimpleName();
	private OwnStatusBar mStatusBar;
	private IResource mResource;
	private IStaticFactory mFactory;

	public OperateAdapter(IResource resource, IStaticFactory factory) {
		this(resource, factory, null);
	}

	public OperateAdapter(IResource resource, IStaticFactory factory, OwnStatusBar statusBar) {
		// Only the resource is checked: factory and statusBar may be null, and the two-argument
		// constructor always passes a null status bar.
		if (resource == null) {
			throw new NullPointerException("resource can not be null!");
		}
		mResource = resource;
		mStatusBar = statusBar;
		mFactory = factory;
	}

	public IResource getResource() {
		return mResource;
	}

	public void setStatusBar(OwnStatusBar statusBar) {
		mStatusBar = statusBar;
	}

	public OwnStatusBar getStatusBar() {
		return mStatusBar;
	}


	public IStaticFactory getIStaticFactory() {
		return mFactory;
	}

	public void setIStaticFactory(IStaticFactory factory) {
		mFactory = factory;
	}

	/**
	 * 支持分享
	 */
	@Override
	public boolean shareable() {
		return false;
	}
}
