package bf.cloud.android.iview;

/**
 * 操作区可配置化显示
 */
public interface IBackOperaterView  extends IView {
	/**
	 * <h1>传值说明:</h1>
	 * <li>第一个参数,通知个数</li>
	 * <li>第二个参数,文字描述个数</li>
	 * <li>第三个参数,收藏个数</li>
	 * <li>第四个参数,下载个数</li>
	 */
	public void initButtons (int count1,int count2,int count3, int count4);
}
