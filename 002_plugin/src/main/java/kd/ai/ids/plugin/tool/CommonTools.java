/*
 * Holds static helpers; the product version falls back to 1.0.0 when the system property is unset.
 */
package kd.ai.ids.plugin.tool;

/**
 * 通用工具
 */
public class CommonTools {

    private CommonTools() {
    }

    /**
     * 当前运行的产品（宿主平台）版本，取系统属性 product.version
     */
    public static String getProductVersion() {
        return System.getProperty("product.version", "1.0.0");
    }
}
