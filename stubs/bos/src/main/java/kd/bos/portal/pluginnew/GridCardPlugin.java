// Stand-in for the host platform's portal card plug-in base: a form plug-in whose card is refreshed after binding.
package kd.bos.portal.pluginnew;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.plugin.AbstractFormPlugin;

public class GridCardPlugin extends AbstractFormPlugin {
    /** The stand-in runs cards live, never in the portal designer. */
    public boolean isDesignMode() {
        return false;
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        refreshCard(new HashMap<String, String>());
    }

    /** The card's configuration (none is kept by the stand-in) is applied. */
    protected void refreshCard(Map<String, String> allConfigMap) {
    }
}
