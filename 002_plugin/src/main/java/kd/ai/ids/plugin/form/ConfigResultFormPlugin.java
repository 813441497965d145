/*
 * Completion page of the application configuration. createNewData fills three labels with
 * localized messages. The re-configure button reopens "ids_application_config" inside the current
 * form, with custom parameter stepIndex set to 0. Clicks reach click only because registerListener
 * registers the button first.
 */
package kd.ai.ids.plugin.form;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;

/**
* 应用配置 完成插件
*
*/
public class ConfigResultFormPlugin extends BaseFormPlugin {


    private static final String KEY_BTN_RE_CONFIG = "btnreconfig";
    private static final String KEY_LABELAP_CONFIGED = "labelconfiged";
    private static final String KEY_LABELAP_APPLYED = "labelapplyed";
    private static final String KEY_LABELAP_QUERY_RESULT = "labelqueryresult";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, click never receives events from the re-configure button.
        this.addClickListeners(KEY_BTN_RE_CONFIG);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The source is cast to Control for every click, and only the re-configure key leads to an
        // action.
        Control ctl = (Control) evt.getSource();
        String btnKey = ctl.getKey();
        if (KEY_BTN_RE_CONFIG.equals(btnKey)) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setCaption(ResManager.loadKDString("应用配置", "ConfigResultFormPlugin_0", "ai-ids-plugin"));
            showParameter.setFormId("ids_application_config");
            // InCurrentForm replaces this form's content rather than opening a separate page.
            showParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
            // The opened form can read stepIndex 0 from its show parameter.
            showParameter.setCustomParam("stepIndex", 0);

            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        // The labels are filled while new data is created, so the texts are in place when the page
        // first renders.
        Label configuredLabel = this.getControl(KEY_LABELAP_CONFIGED);
        String configuredText = ResManager.loadKDString("配置完成", "ConfigResultFormPlugin_1", "ai-ids-plugin");
        configuredLabel.setText(configuredText);
        Label appliedLabel = this.getControl(KEY_LABELAP_APPLYED);
        String appliedText = ResManager.loadKDString("已收到申请，您可以电话联系我们快速上线！0000-55501234", "ConfigResultFormPlugin_2", "ai-ids-plugin");
        appliedLabel.setText(appliedText);
        Label queryResultLabel = this.getControl(KEY_LABELAP_QUERY_RESULT);
        String queryResultText = ResManager.loadKDString("上线后即可查看模型分析结果", "ConfigResultFormPlugin_3", "ai-ids-plugin");
        queryResultLabel.setText(queryResultText);
    }
}
