/*
 * Shows how many apps the tenant has applied for and how many are online, together with its
 * service agreement state. On new data, updateUI loads the tenant, checks the agreement, opens the
 * agreement dialog at most once per page cache, swaps the granted and not-granted panels, and
 * counts apps across all types. Both agreement buttons open the same modal form, and a "refresh"
 * client callback reloads the card.
 */
package kd.ai.ids.plugin.card;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;

import kd.ai.ids.core.enumtype.AppStatusEnum;
import kd.ai.ids.core.enumtype.AppTypeEnum;
import kd.ai.ids.core.response.server.TenantDTO;
import kd.ai.ids.core.utils.JsonUtils;
import kd.ai.ids.plugin.tool.FormTools;
import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClientCallBackEvent;

/**
 * 我的应用(已申请、已上线应用数量统计）
 */
public class MyServiceCardPlugin extends BaseCardPlugin {
    private static final String KEY_APPLY_COUNT = "applycount";
    private static final String KEY_ONLINE_COUNT = "onlinecount";
    private static final String KEY_BTN_AGREEMENT_GET = "btnagreementget";
    private static final String KEY_FLEXPANELAP_GRANT = "flexpanelapgrant";
    private static final String KEY_BTN_AGREEMENT_SHOW = "btnagreementshow";
    private static final String KEY_FLEXPANELAP_GRANTED = "flexpanelapgranted";
    private static final String KEY_FORMID_IDS_SERVICE_AGREEMENT = "ids_service_agreement";
    public final static String KEY_REFRESH = "refresh";

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the two agreement buttons get click listeners, so click handles just those keys.
        this.addClickListeners(KEY_BTN_AGREEMENT_GET, KEY_BTN_AGREEMENT_SHOW);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctl = (Control) evt.getSource();
        String btnKey = ctl.getKey();
        // Getting and viewing the agreement both open the same modal agreement form.
        switch (btnKey) {
            case KEY_BTN_AGREEMENT_GET:
            case KEY_BTN_AGREEMENT_SHOW:
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId(KEY_FORMID_IDS_SERVICE_AGREEMENT);
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().showForm(showParameter);
                break;
            default:
                break;
        }
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        super.clientCallBack(e);
        if (KEY_REFRESH.equals(e.getName())) {
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.updateUI();
        FormTools.cachePageId(this.getView());
    }

    private void updateUI() {
        // Both counters stay 0 when no tenant is found, so the labels then show "0".
        int applyCount = 0;
        int onlineCount = 0;
        RequestContext rc = RequestContext.get();
        TenantDTO tenantDTO = tenantService().getTenantDTO(rc.getOrgId(), rc.getTenantId(), rc.getAccountId());
        if (tenantDTO != null) {
            boolean hasGrantAgreement = agreementService().hasGrantAgreement(rc, tenantDTO.getTenantId());
            this.judgeGrantAgreement(hasGrantAgreement);
            this.setControlVisible(hasGrantAgreement);
            JSONObject dataJo = this.dataAppService().getSubAppList(rc.getOrgId(), rc.getTenantId(), tenantDTO.getTenantId());
            for (AppTypeEnum appType : AppTypeEnum.values()) {
                JSONArray dataappJa = dataJo == null ? null : dataJo.getJSONArray(appType.getKey());
                if (dataappJa != null && !dataappJa.isEmpty()) {
                    for (Object appObj : dataappJa) {
                        // Each element is converted with JsonUtils.parseObj before its status is
                        // read. A missing status counts as INIT.
                        JSONObject appJo = JsonUtils.parseObj(appObj);
                        Integer appStatus = appJo.getInteger("status");
                        if (appStatus == null) {
                            appStatus = AppStatusEnum.INIT.getKey();
                        }
                        // ONLINE increases both counters. INIT and OFFLINE increase neither. Any
                        // other status, such as APPLY_ONLINE, counts only as applied. For example,
                        // one ONLINE app and one WAIT_ACTIVE app give applycount 2 and onlinecount
                        // 1.
                        if (appStatus == AppStatusEnum.ONLINE.getKey()) {
                            onlineCount++;
                        }
                        if (appStatus != AppStatusEnum.INIT.getKey() && appStatus != AppStatusEnum.OFFLINE.getKey()) {
                            applyCount++;
                        }
                    }
                }
            }
        }
        IFormView view = this.getView();
        Label applyCountLabel = view.getControl(KEY_APPLY_COUNT);
        Label onlineCountLabel = view.getControl(KEY_ONLINE_COUNT);
        applyCountLabel.setText(String.valueOf(applyCount));
        onlineCountLabel.setText(String.valueOf(onlineCount));
    }

    private void judgeGrantAgreement(boolean hasGrantAgreement) {
        // The cache flag starts out absent (null), which differs from "false", so the first call
        // enters the check. The flag is then set to "false" whether or not the agreement was
        // granted, so the dialog is not offered again while the cache lives.
        String needShowAgreement = this.getCache().get("NeedShowAgreement");
        String expect = Boolean.FALSE.toString();
        if (!expect.equals(needShowAgreement)) {
            if (!hasGrantAgreement) {
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId(KEY_FORMID_IDS_SERVICE_AGREEMENT);
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().showForm(showParameter);
            }
            this.getCache().put("NeedShowAgreement", expect);
        }
    }


    /**
     * Exactly one of the two panels is visible: the "grant" panel before the agreement is signed,
     * and the "granted" panel after it.
     */
    private void setControlVisible(boolean hasGrantAgreement) {
        IFormView view = this.getView();
        if (hasGrantAgreement) {
            view.setVisible(Boolean.FALSE, KEY_FLEXPANELAP_GRANT);
            view.setVisible(Boolean.TRUE, KEY_FLEXPANELAP_GRANTED);
        } else {
            view.setVisible(Boolean.TRUE, KEY_FLEXPANELAP_GRANT);
            view.setVisible(Boolean.FALSE, KEY_FLEXPANELAP_GRANTED);
        }
    }
}
