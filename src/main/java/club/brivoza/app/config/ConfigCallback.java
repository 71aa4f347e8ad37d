package club.brivoza.app.config;

/**
 * Config中心回调
 */
public interface ConfigCallback<T> {

    /**
     * 操作成功并且有数据
     * @param result
     */
    public void onSuccess(T result);

    /**
     * 操作成功但是没有数据
     */
    public void onEmpty();

}
