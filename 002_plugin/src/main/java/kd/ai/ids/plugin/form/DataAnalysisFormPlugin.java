/*
 * Data analysis report page. After new data it does four things in order: looks up the tenant,
 * fills the application combo with the non-INIT sub-apps of each AppTypeEnum group, caches an
 * appId to subServiceId map, then lists that sub-service's reports and shows the first one's
 * content in a custom control. The current subServiceId sits in the form cache and every report
 * request reads it through getSubServiceId, so it has to be stored before a list or detail call.
 * Choosing an app swaps the subServiceId and reloads the list. Choosing a report loads its
 * content, and each loaded report's content is kept in the page cache.
 */
package kd.ai.ids.plugin.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ai.ids.core.enumtype.AppStatusEnum;
import kd.ai.ids.core.enumtype.AppTypeEnum;
import kd.ai.ids.core.response.server.TenantDTO;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.control.Label;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;

/**
* 数据分析报告插件
*/
public class DataAnalysisFormPlugin extends BaseFormPlugin {

    /**
     * Form cache key holding the appId to subServiceId map built by loadDataappList, stored as a
     * JSON string.
     */
    private static final String KEY_APPID_SUBSERVICEID_MAP = "appid_subserviceid_map";
    private static final String KEY_LABELAP_SELECT_REPORT = "labelapselectreport";
    private static final String KEY_DATA_ANALYSIS_REPORT_SELECT = "dataanalysisreportselect";
    private static final String KEY_DATAAPP_SELECT = "dataappselect";
    private static final String KEY_DATA_ANALYSIS_REPORT_DETAIL_CUSTOMCONTROLAP = "customcontrolap";
    private static final String KEY_FLEXAP_REPORT = "flexpanelapreport";
    private static final String KEY_FLEXAP_NO_REPORT = "flexapnoreport";
    private static final String KEY_LABELAP_NO_RESULT = "labelapnoresult";
    private static final String KEY_LABELAP_TIP_WAIT = "labelaptipwait";
    private static final String KEY_LABELAP_TIP_CONTACT = "labelaptipcontact";
    private static final String EVENT_NAME_HIDE_LOADING = "hideLoading";

    /**
     * Gives no value until loadDataappList or an app change has stored one.
     */
    private String getSubServiceId() {
        return this.getCache().get("subServiceId");
    }


    @Override
    public void initialize() {
        super.initialize();
    }


    @Override
    public void createNewData(BizDataEventArgs e) {
        super.createNewData(e);

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        RequestContext rc = RequestContext.get();
        String name = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();

        if (StringUtils.equalsIgnoreCase(name, KEY_DATA_ANALYSIS_REPORT_SELECT)) {

            // Only the first change row is read, and a null new value becomes "" so nothing loads.
            // A value such as "42" is parsed with Long.parseLong into report id 42.
            String reportId = changeData[0].getNewValue() != null ? changeData[0].getNewValue().toString() : "";
            if (StringUtils.isNotEmpty(reportId)) {
                this.loadReportDetail(rc, Long.parseLong(reportId));
            }
        } else if (StringUtils.equalsIgnoreCase(name, KEY_DATAAPP_SELECT)) {
            // An appId missing from the cached map gives a null subServiceId, and the list then
            // reloads with it.
            String appId = changeData[0].getNewValue() != null ? changeData[0].getNewValue().toString() : "";
            //根据appId查找子服务id
            JSONObject appIdSubServiceIdMap = this.getCache().getAsObject(KEY_APPID_SUBSERVICEID_MAP);
            String subServiceId = appIdSubServiceIdMap.getString(appId);
            this.getCache().put("subServiceId", subServiceId);
            this.loadOnlineDataAnalysisReportList();
        }

    }


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        RequestContext rc = RequestContext.get();
        // A null tenant skips the sub-app request, which leaves the app combo empty and caches the
        // map as "{}".
        TenantDTO tenantDTO = this.tenantService().getTenantDTO(rc.getOrgId(), rc.getTenantId(), rc.getAccountId());
        this.loadDataappList(tenantDTO);

        // Called after loadDataappList so the first app's subServiceId is already cached.
        this.loadOnlineDataAnalysisReportList();

    }

    private void loadOnlineDataAnalysisReportList() {
        RequestContext rc = RequestContext.get();

        JSONArray dataJa = this.dataAnalysisService().getReportList(rc.getOrgId(), this.getSubServiceId());
        // A null or empty list shows the no-report panel and leaves the report combo items
        // unchanged.
        if (dataJa == null || dataJa.isEmpty()) {
            this.showNoReportPanel();
            return;
        }
        this.showReportPanel();
        //第一个
        long defaultReportId = 0;
        ComboEdit comboEdit = this.getControl(KEY_DATA_ANALYSIS_REPORT_SELECT);
        int len = dataJa.size();
        List<ComboItem> data = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            JSONObject jo = dataJa.getJSONObject(i);
            long reportId = jo.getLongValue("id");
            if (defaultReportId == 0) {
                defaultReportId = reportId;
            }
            // 显示文本
            LocaleString comboItemText = new LocaleString(jo.getString("title"));
            ComboItem comboItem = new ComboItem(comboItemText, String.valueOf(reportId));
            data.add(comboItem);
        }
        comboEdit.setComboItems(data);
        // A default of 0 or below loads no detail, leaving the custom control's content unchanged.
        if (defaultReportId > 0) {
            this.loadReportDetail(rc, defaultReportId);
        }
    }

    private void loadDataappList(TenantDTO tenantDTO) {
        Map<String, String> appIdSubServiceIdMap = new HashMap<>();
        RequestContext rc = RequestContext.get();
        JSONObject dataJo = null;
        if (tenantDTO != null) {
            dataJo = this.dataAppService().getSubAppList(rc.getOrgId(), rc.getTenantId(), tenantDTO.getTenantId());
        }
        List<JSONObject> appJoList = new ArrayList<>();
        // Groups are read in AppTypeEnum order under each type's key, so the combo lists apps by
        // enum order and then by array order.
        for (AppTypeEnum appType : AppTypeEnum.values()) {
            JSONArray subAppArray = dataJo == null ? null : dataJo.getJSONArray(appType.getKey());
            if (subAppArray == null || subAppArray.isEmpty()) {
                continue;
            }

            for (int index = 0; index < subAppArray.size(); index++) {
                JSONObject appJo = subAppArray.getJSONObject(index);

                // Apps still in INIT status go into neither the combo nor the map.
                if (appJo.getIntValue("status") == AppStatusEnum.INIT.getKey()) {
                    continue;
                }
                appJoList.add(appJo);
            }
        }

        if (appJoList != null && !appJoList.isEmpty()) {
            ComboEdit comboEdit = this.getControl(KEY_DATAAPP_SELECT);
            List<ComboItem> dataappComboItemList = new ArrayList<>(appJoList.size());
            for (JSONObject jo : appJoList) {
                String appId = jo.getString("appId");
                String appName = jo.getString("appName");
                String subServiceId = jo.getString("subServiceId");
                // For a duplicated appId, the map keeps the later subServiceId while both entries
                // appear in the combo.
                appIdSubServiceIdMap.put(appId, subServiceId);
                LocaleString comboItemText = new LocaleString(appName);
                ComboItem comboItem = new ComboItem(comboItemText, String.valueOf(appId));
                dataappComboItemList.add(comboItem);
                //选择第一个
                if (StringUtils.isEmpty(this.getSubServiceId())) {
                    this.getCache().put("subServiceId", subServiceId);
                    // 默认选中不触发 propertyChanged：应用映射此时尚未缓存，报告列表随后加载
                    this.getModel().beginInit();
                    this.getModel().setValue(KEY_DATAAPP_SELECT, appId);
                    this.getModel().endInit();
                }
            }
            comboEdit.setComboItems(dataappComboItemList);
        }
        // propertyChanged reads this JSON string back as a JSONObject to resolve a chosen appId.
        this.getCache().put(KEY_APPID_SUBSERVICEID_MAP, JSON.toJSONString(appIdSubServiceIdMap));
    }

    private void loadReportDetail(RequestContext rc, long reportId) {
        // customEvent hides the loading mask when the custom control sends hideLoading. The early
        // returns below leave the control untouched.
        this.getView().showLoading(null, 2000);
        // Sets the report combo to this id, so a default chosen in
        // loadOnlineDataAnalysisReportList also appears selected.
        this.getModel().setValue(KEY_DATA_ANALYSIS_REPORT_SELECT, reportId);
        // One cache entry per report, for example id 42 becomes "report_42", so reselecting a
        // report reuses its content instead of calling the service.
        String cacheKey = "report_" + reportId;
        String data = this.getPageCache().getBigObject(cacheKey);

        if (StringUtils.isEmpty(data)) {
            JSONObject dataJo = this.dataAnalysisService().getReportDetail(rc.getOrgId(), this.getSubServiceId(), reportId);
            // A null or empty response ends here without touching the control.
            if (dataJo == null || dataJo.isEmpty()) {
                return;
            }
            data = dataJo.getString("content");
            // Empty content is not cached, so the next selection asks the service again.
            if (StringUtils.isNotEmpty(data)) {
                this.getPageCache().putBigObject(cacheKey, data);
            }
        }

        // Covers a response whose content field is missing or empty.
        if (StringUtils.isEmpty(data)) {
            return;
        }

        CustomControl customControl = this.getControl(KEY_DATA_ANALYSIS_REPORT_DETAIL_CUSTOMCONTROLAP);
        customControl.setData(data);
    }

    private void showNoReportPanel() {
        Label noResultLabel = this.getControl(KEY_LABELAP_NO_RESULT);
        String noResultText = ResManager.loadKDString("暂无结果", "DataAnalysisFormPlugin_0", "ai-ids-plugin");
        noResultLabel.setText(noResultText);
        Label tipWaitLabel = this.getControl(KEY_LABELAP_TIP_WAIT);
        String tipWaitText = ResManager.loadKDString("应用上线后会自动生成数据分析报告，请耐心等待", "DataAnalysisFormPlugin_1", "ai-ids-plugin");
        tipWaitLabel.setText(tipWaitText);
        Label tipContactLabel = this.getControl(KEY_LABELAP_TIP_CONTACT);
        String tipContactText = ResManager.loadKDString("如有疑问您可电话联系我们，0000-55501234", "DataAnalysisFormPlugin_2", "ai-ids-plugin");
        tipContactLabel.setText(tipContactText);

        // The two panels are toggled in opposite directions, so only one of them is shown.
        this.getView().setVisible(Boolean.FALSE, KEY_FLEXAP_REPORT);
        this.getView().setVisible(Boolean.TRUE, KEY_FLEXAP_NO_REPORT);
    }

    private void showReportPanel() {
        Label selectReportLabel = this.getControl(KEY_LABELAP_SELECT_REPORT);
        String selectReportText = ResManager.loadKDString("分析报告", "DataAnalysisFormPlugin_3", "ai-ids-plugin");
        selectReportLabel.setText(selectReportText);
        this.getView().setVisible(Boolean.FALSE, KEY_FLEXAP_NO_REPORT);
        this.getView().setVisible(Boolean.TRUE, KEY_FLEXAP_REPORT);

    }

    @Override
    public void customEvent(CustomEventArgs e) {
        String controlKey = e.getKey();
        String eventName = e.getEventName();
        // Both the control key and the event name must match, and other custom events are ignored.
        if (KEY_DATA_ANALYSIS_REPORT_DETAIL_CUSTOMCONTROLAP.equals(controlKey) && EVENT_NAME_HIDE_LOADING.equals(eventName)) {
            this.getView().hideLoading();
        }
    }
}
