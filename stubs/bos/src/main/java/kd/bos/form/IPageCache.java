// Stand-in for the host platform's page cache: string values kept on the view between requests.
package kd.bos.form;

public interface IPageCache {
    String getBigObject(String key);

    void putBigObject(String key, String value);
}
