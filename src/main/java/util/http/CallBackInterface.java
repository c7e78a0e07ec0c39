package util.http;

/**
 * 网络回调接口
 */
public interface CallBackInterface {
	//访问网络回调
	public void callBack(String result);

}
