/*
 * Abstract serializable base for downloadable resources, holding the shared id, template, tag
 * link, download flag and creation-time fields. Subclasses supply identity, title, JSON form and
 * updates through the abstract methods. checkNameIsNull and effective give them helpers for
 * treating blank names as missing and for checking that a download directory holds data.
 */
package bf.cloud.android.models.beans;

import android.text.TextUtils;

import bf.cloud.android.modules.log.BFYLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;

import org.json.JSONObject;

/**
 * 资源信息<br>
 * <p>具体实现请参考Movie相关实现</p>
 *
 */
public abstract class IResource implements IBeans {
	private static final long serialVersionUID = 660489615576062549L;

	/**
	 * 未下载
	 */
	public static final int IRESOUCE_HASDOWNLOAD_NO = 0;

	/**
	 * 已下载
	 */
	public static final int IRESOUCE_HASDOWNLOAD_YES = 1;

	private  Boolean mbHasGroup = false;

	protected String ID;

	protected int editorid;

	protected String editor_name;

	protected int tpl;

	/**
	 * 出版商id
	 */
	protected int oid;

	/**
	 * 记录插入时间
	 */
	private long tagTime;

	/**
	 * 记录客户端是否下载了此资源
	 */
	protected int hasDownload;

	protected int role;

	/**
	 * 创建时间
	 */
	private int cTime;

	/**
	 * 备份时间
	 */
	private long backupTime;

	/**
	 * 资源与标签的关联id
	 */
	private String tag_id; 

	/**
	 * 构造函数，初始化基本信息
	 * @param ID 唯一主键
	 */
	public IResource (String ID) {
		// This constructor does not chain to IResource(), so cTime stays 0 here, while the other
		// constructors stamp the current time.
		this.ID = ID;
	}

	protected IResource () {
		// Creation time is stored in whole seconds since the epoch, truncated to int. For example,
		// 1,700,000,000,000 ms becomes 1,700,000,000, which fits below Integer.MAX_VALUE.
		cTime = (int) (new Date().getTime() / 1000); 
	}

	protected IResource (String ID, int expires) {
		this();
		this.ID = ID;
	}

	protected IResource (String ID, int expires, String recommend, int tpl) {
		this(ID, expires);
		this.tpl = tpl;
	}

	public int getTpl() {
		return tpl;
	}

	public void setTpl(int tpl) {
		this.tpl = tpl;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public abstract String getResourceId();

	public abstract int getWid();

	public int getcTime() {
		return cTime;
	}

	public void setcTime(int cTime) {
		this.cTime = cTime;
	}

	public String getTags (){
		return null;
	}

	public String getTagidString () {
		return tag_id;
	}

	public void setTagidString (String tag) {
		this.tag_id = tag;
	}

	public abstract void update (Object data);

	public abstract JSONObject getJSONObject();

	public abstract String getTitle();

	public abstract void setTitle(String title);

	public abstract void setSize(long aiSize);

	protected  boolean checkNameIsNull(String name) {
		// TextUtils.isEmpty catches null and "", and the next check also treats the literal text
		// null, in any case and with padding, as empty. So " NULL " gives true, while "  " gives
		// false.
		if (TextUtils.isEmpty(name)){
			return true;
		}
		if (name.trim().equalsIgnoreCase("null")){
			return true;
		}
		return false;
	}

	public abstract int getZTID();

	protected boolean effective(String absolutePath, final String extension) {
		long size = 0;
		File file = new File(absolutePath);
		FilenameFilter filter = null;
		if (extension != null) {
			filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(extension);
				}
			};
		}
		// listFiles returns null when the path is not a readable directory, which leaves size at 0
		// and the result false. Only direct entries are summed; subdirectories are not walked.
		File[] files = filter == null ? file.listFiles() : file
				.listFiles(filter);
		if (files != null) {
			for (File f : files) {
				size += f.length();
			}
		}

		final String TAG = this.getClass().getSimpleName();
		BFYLog.d(TAG,"effective,absolutePath="+absolutePath+",extension="+extension+",size="+size);
		// With extension ".ts" and a directory holding a.ts (100 bytes) and b.txt (50 bytes), only
		// a.ts is counted, so size is 100 and the result is true.
		if (size > 0) {
			return true;
		} else {
			return false;
		}
	}

	public long getTagTime() {
		return tagTime;
	}

	public int getHasDownLoad() {
		return hasDownload;
	}

	public void setHasDownLoad(int hasDownLoad) {
		this.hasDownload = hasDownLoad;
	}

	public void setTagTime(long tagTime) {
		this.tagTime = tagTime;
	}
}
