/*
 * Shows an algorithm description handed over by the form that opened this one. When the new data
 * is created, it reads the "algorithmDesc" custom parameter into the HTML control and sets one
 * image control for each entry of AppConstants.ALGORITHM_ERROR_ARR. The other overrides only
 * delegate to BaseFormPlugin, whose initialize builds the page cache.
 */
package kd.ai.ids.plugin.form;

import java.util.EventObject;

import kd.ai.ids.core.constants.AppConstants;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Html;
import kd.bos.form.control.Image;

/**
 *
 * 算法描述
 * 算法描述动态表单插件
 *
 */
public class AlgorithmDescFormPlugin extends BaseFormPlugin {

    private static final String KEY_HTML_ALGORITHM_DESC = "htmlalgoritmdesc";

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String algorithmDesc = (String) formShowParameter.getCustomParam("algorithmDesc");
        Html html = this.getControl(KEY_HTML_ALGORITHM_DESC);
        html.setConent(algorithmDesc);

        for (String algorithmError : AppConstants.ALGORITHM_ERROR_ARR) {
            // Control keys and image paths come from the array entry. For an entry "x" the control
            // key is "imageapx" and the URL is "kingdee/ai-ids/modelanalysic/img/x.png", so every
            // entry needs a matching image control on the form.
            Image meImage = this.getControl(String.format("imageap%s", algorithmError));
            meImage.setUrl(String.format("kingdee/ai-ids/modelanalysic/img/%s.png", algorithmError));
        }
    }
}
