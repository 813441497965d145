// Stand-in for the host platform's page cache: string values kept on the view between requests.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    String getBigObject(String key);

    void putBigObject(String key, String value);
}
