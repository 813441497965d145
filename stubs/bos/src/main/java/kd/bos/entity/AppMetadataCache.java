// Stand-in for the host platform's app metadata: the app's id and menu from classpath apps/<app>.json.
package kd.bos.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import kd.bos.exception.KDException;

public class AppMetadataCache {
    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String appNumber) {
        JSONObject app = read(appNumber);
        return app == null ? null : new AppInfo(app.getString("appId"));
    }

    /** The app's top-level menu nodes with their children; empty when the app has no menu file. */
    public static List<AppMenuInfo> getAppMenus(String appNumber) {
        JSONObject app = read(appNumber);
        return app == null ? new ArrayList<AppMenuInfo>() : toMenus(app.getJSONArray("menus"));
    }

    public static AppMenuInfo getAppMenuInfo(String appNumber, String menuId) {
        return find(getAppMenus(appNumber), menuId);
    }

    private static AppMenuInfo find(List<AppMenuInfo> menus, String menuId) {
        for (AppMenuInfo m : menus) {
            AppMenuInfo hit = m.getId().equals(menuId) ? m : find(m.getChildren(), menuId);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    private static List<AppMenuInfo> toMenus(JSONArray array) {
        List<AppMenuInfo> menus = new ArrayList<>();
        for (int i = 0; array != null && i < array.size(); i++) {
            JSONObject jo = array.getJSONObject(i);
            AppMenuInfo m = new AppMenuInfo(jo.getString("id"), jo.getString("text"), jo.getString("formId"));
            m.getChildren().addAll(toMenus(jo.getJSONArray("children")));
            menus.add(m);
        }
        return menus;
    }

    private static JSONObject read(String appNumber) {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("apps/" + appNumber + ".json")) {
            return in == null ? null : JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), Feature.OrderedField);
        } catch (IOException e) {
            throw new KDException("app not readable: " + appNumber, e);
        }
    }
}
