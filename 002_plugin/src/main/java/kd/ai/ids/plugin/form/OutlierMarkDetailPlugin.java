/*
 * Runs a detail form for marking outliers on one product dimension's sales trend, with a line
 * chart, a three-item listbox and two entry grids. afterCreateNewData puts subServiceId,
 * modeltypeId and fpredimentypeCode into the cache returned by getCache(), fills the listbox and
 * draws the chart; every later handler reads those ids back from that cache. Chart events reach
 * customEvent, listbox clicks reach listboxClick, tag edits in either grid reach propertyChanged,
 * and the delete button reaches click; each successful save or delete redraws the chart through
 * loadLineData. While the two loaders fill a grid they set the cached is_init_page_data flag to
 * "true", so propertyChanged ignores their own setValue calls.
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
import java.util.Objects;
import java.util.Optional;

import kd.ai.ids.core.enumtype.CustomControlEventNameEnum;
import kd.ai.ids.core.enumtype.MarkTypeEnum;
import kd.ai.ids.core.query.data.DeleteBatchMarkQuery;
import kd.ai.ids.core.query.data.DeleteMarkQuery;
import kd.ai.ids.core.query.data.SaveMarkQuery;
import kd.ai.ids.core.response.BaseResult;
import kd.ai.ids.core.response.CustomBaseResult;
import kd.ai.ids.core.response.server.TenantDTO;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ListboxItem;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.ext.form.control.Listbox;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PagerClickEvent;
import kd.bos.form.events.PagerClickListener;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.servicehelper.log.LogServiceHelper;

/**
 * State lives in string cache entries rather than in instance fields, so a value put during one
 * event, such as the current listbox item or the clicked chart date, is still readable in a later
 * event. The listeners this form relies on are attached in registerListener.
 */
public class OutlierMarkDetailPlugin extends BaseFormPlugin implements ListboxClickListener, ItemClickListener,
    PagerClickListener, SelectRowsEventListener {

    /** 自定义折线图控件标识 */
    private static final String KEY_CUSTOMCONTROLAP = "ai_ids_error_mark_line";

    /** 异常标注折线图标识 */
    private static final String CHART_TYPE_KEY = "error_mark_line";

    /** 保存标注事件 */
    private static final String EVENT_SAVE_MARK = "saveMark";

    /** 删除标注事件 */
    private static final String EVENT_DELETE_MARK = "deleteMark";

    /** 刷新单据列表事件 */
    private static final String EVENT_REFRESH_BILL_LIST = "refreshBillList";

    /** 单据明细分录标识 */
    private static final String KEY_ENTRY_ENTITY_BILL = "billentryentity";

    /** 标注日期明细分录 */
    private static final String KEY_ENTRY_ENTITY_MARK_DATE = "markdateentryentity";

    /** 标识 */
    private static final String KEY_TAG = "tag";

    /** 自定义标识 */
    private static final String KEY_CUSTOM_TAG = "customtag";

    /** 标注日期明细分录前缀 */
    private static final String KEY_MARK_DATE_ENTRY_PREFIX = "markdate_";

    /** 标注日期明细分录_标识列 */
    private static final String KEY_MARK_DATE_TAG = KEY_MARK_DATE_ENTRY_PREFIX+KEY_TAG;

    /** 标注日期明细分录_自定义标识列 */
    private static final String KEY_MARK_DATE_CUSTOM_TAG = KEY_MARK_DATE_ENTRY_PREFIX+KEY_CUSTOM_TAG;

    /** 标注日期明细分录_是否是异常 */
    private static final String KEY_MARK_DATE_IS_OUTLIER = KEY_MARK_DATE_ENTRY_PREFIX+"isoutlier";

    /** 标注日期明细分录_异常日期 */
    private static final String KEY_MARK_DATE_FBIZTIME = KEY_MARK_DATE_ENTRY_PREFIX+"fbiztime";

    /** 标识字段 */
    private static final String KEY_FTAG = "ftag";

    /** 单据明细id */
    private static final String KEY_F_ENTRY_ID = "fentryid";

    /** 产品维度名称标签控件 */
    private static final String KEY_LABEL_PRE_DIMEN_TYPE_CODE_NAME = "predimentypecodename";

    /** 是否初始化页面数据 */
    private static final String KEY_IS_INIT_PAGE_DATA = "is_init_page_data";

    /** 异常标识列表控件 */
    private static final String KEY_LIST_BOX_OUTLIER = "listboxoutlier";

    /** listbox当前项 */
    private static final String KEY_LIST_BOX_CURRENT_ITEM = "listbox_current_item";

    /** 单据明细 */
    private static final String KEY_LIST_BOX_ITEM_BILL_ENTRY = "billentry";

    /** 已标注单据 */
    private static final String KEY_LIST_BOX_ITEM_MARK_ENTRY = "markentry";

    /** 已标注日期 */
    private static final String KEY_LIST_BOX_ITEM_MARK_DATE = "markdate";

    /** 空值面板容器 */
    private static final String KEY_FLEX_PANEL_AP_EMPTY = "flexpanelapempty";

    /** 空值提示标签 */
    private static final String KEY_LABEL_AP_EMPTY = "labelapempty";

    /** 工具栏 */
    private static final String KEY_TOOL_BAR_AP = "toolbarap";

    /** 删除标注按钮 */
    private static final String KEY_BTN_DEL_MARK = "baritemdelmark";

    /** 单据业务时间 */
    private static final String KEY_F_BIZ_TIME = "fbiztime";

    /** 获取应用id */
    private String getSubServiceId() {
        // Filled once by afterCreateNewData. Every service request built in this class sends this
        // value, including the trend, detail, save and delete calls.
        return this.getCache().get("subServiceId");
    }

    /** 获取模型方案id */
    private String getModeltypeId() {
        // Filled by afterCreateNewData from the form's "modeltypeId" custom parameter.
        return this.getCache().get("modeltypeId");
    }

    /** 获取异常日期 */
    private String getFbiztime() {
        // Only the refreshBillList chart event writes this date. listboxClick reads it to decide
        // whether the bill-detail view can be reloaded or must show the empty panel.
        return this.getCache().get("fbiztime");
    }

    /** 获取listbox当前项 */
    private String getCurrentListboxItem() {
        // Written by listboxClick and by the refreshBillList chart event. It stays empty until one
        // of them runs, and setEntryVisible treats an empty value like the bill-detail view.
        return this.getCache().get(KEY_LIST_BOX_CURRENT_ITEM);
    }

    /** 获取产品维度编码 */
    private String getFpredimentypeCode() {
        // Comes from the form's "fpredimentypeCode" custom parameter. It is sent with every
        // service request, used as the chart's uniqueCode, and written into each log message.
        return this.getCache().get("fpredimentypeCode");
    }

    /** 获取是否初始化页面数据 */
    private boolean getIsInitPageData() {
        // Cache values are strings, so the flag is stored as "true" or "false" and parsed back
        // here.
        String isInit = this.getCache().get(KEY_IS_INIT_PAGE_DATA);
        // An absent or empty entry reads as false. For example, null gives false, "true" gives
        // true and "false" gives false.
        return StringUtils.isNotEmpty(isInit) ? Boolean.parseBoolean(isInit) : false;
    }

    @Override
    public void initialize() {
        super.initialize();

    }

    @Override
    public void registerListener(EventObject e) {
        // Listener registration must follow super so the base form's own listeners are kept.
        super.registerListener(e);

        // Clicks on the delete-mark toolbar item are delivered to click() below.
        this.addClickListeners(new String[] {KEY_BTN_DEL_MARK});

        // Selecting any listbox item calls listboxClick, which switches the visible grid and
        // reloads it.
        Listbox box = this.getView().getControl(KEY_LIST_BOX_OUTLIER);
        box.addListboxClickListener(this);

        EntryGrid entryGrid = this.getControl(KEY_ENTRY_ENTITY_BILL);
        entryGrid.addPagerClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        // The event source is cast to Control, so only control-originated clicks are expected
        // here.
        Control ctl = (Control)evt.getSource();
        String evtKey = ctl.getKey();
        RequestContext rc = RequestContext.get();

        // Only the delete-mark button is handled. That button is visible only in the marked-bill
        // and marked-date views, because the loaders toggle it.
        if (StringUtils.equalsIgnoreCase(KEY_BTN_DEL_MARK, evtKey)) {
            EntryGrid  entryGrid = null;
            DynamicObjectCollection entityDoc = null;
            // The marked-date view reads its own grid and entry collection. Every other view,
            // including an empty current item, reads the bill grid.
            if (StringUtils.equalsIgnoreCase(KEY_LIST_BOX_ITEM_MARK_DATE, this.getCurrentListboxItem())) {
                entryGrid = this.getControl(KEY_ENTRY_ENTITY_MARK_DATE);
                entityDoc = this.getModel().getEntryEntity(KEY_ENTRY_ENTITY_MARK_DATE);
            } else {
                entryGrid = this.getControl(KEY_ENTRY_ENTITY_BILL);
                entityDoc = this.getModel().getEntryEntity(KEY_ENTRY_ENTITY_BILL);
            }

            // Selected indexes are used directly as positions in entityDoc, so they are read
            // against the model entries of the same grid.
            int[] selectRows = entryGrid.getSelectRows();
            // With nothing selected, a tip is shown and no delete request is sent.
            if (selectRows == null || selectRows.length == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要操作的数据", "Common_Select_Operation_Data", "ai-ids-plugin", new Object[0]));
                return;
            }

            // 单据明细需要的数据集合
            List<String> fentryidList = new ArrayList<>(10);

            // 标注日期需要的数据集合
            List<String> fdateList = new ArrayList<>(10);

            // The mark type and the list that gets filled depend on the current view. The
            // marked-bill view collects fentryid values under BILL, and the marked-date view
            // collects markdate_fbiztime values under DATE. In any other view both lists stay
            // empty and the type stays BILL.
            String fmarkType = MarkTypeEnum.BILL.getId();
            if (StringUtils.equalsIgnoreCase(KEY_LIST_BOX_ITEM_MARK_ENTRY, this.getCurrentListboxItem())) {
                fmarkType = MarkTypeEnum.BILL.getId();
                for(int selectRow : selectRows){
                    DynamicObject dynamicObject = entityDoc.get(selectRow);
                    fentryidList.add(dynamicObject.getString(KEY_F_ENTRY_ID));
                }
            } else if (StringUtils.equalsIgnoreCase(KEY_LIST_BOX_ITEM_MARK_DATE, this.getCurrentListboxItem())) {
                fmarkType = MarkTypeEnum.DATE.getId();
                for(int selectRow : selectRows){
                    DynamicObject dynamicObject = entityDoc.get(selectRow);
                    fdateList.add(dynamicObject.getString(KEY_MARK_DATE_FBIZTIME));
                }
            }

            // Both lists are always sent, but only the one matching fmarkType is filled. For
            // example, two selected date rows give fdateList with two dates and an empty
            // fentryidList.
            DeleteBatchMarkQuery deleteBatchMarkQuery = new DeleteBatchMarkQuery();
            deleteBatchMarkQuery.setModeltypeId(this.getModeltypeId());
            deleteBatchMarkQuery.setFpredimentypeCode(this.getFpredimentypeCode());
            deleteBatchMarkQuery.setSubServiceId(this.getSubServiceId());
            deleteBatchMarkQuery.setFuserid(rc.getUid());
            deleteBatchMarkQuery.setFusername(rc.getUserName());
            deleteBatchMarkQuery.setFentryidList(fentryidList);
            deleteBatchMarkQuery.setFmarkType(fmarkType);
            deleteBatchMarkQuery.setFdateList(fdateList);

            // Objects.equals compares the returned errcode with SUCCESS without unboxing it.
            BaseResult baseResult = dataOutlierAnaService().deleteBatchMark(rc.getOrgId(), deleteBatchMarkQuery);
            if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)) {
                this.getView().showSuccessNotification(ResManager.loadKDString("删除成功", "Common_Delete_Success", "ai-ids-plugin", new Object[0]));

                // Only the grid the rows were removed from is reloaded. The marked-bill view
                // reloads with a null date so that all marked bills come back.
                if (StringUtils.equalsIgnoreCase(KEY_LIST_BOX_ITEM_MARK_ENTRY, this.getCurrentListboxItem())) {
                    this.loadOutlierBillEntry(null, this.getCurrentListboxItem());
                } else if (StringUtils.equalsIgnoreCase(KEY_LIST_BOX_ITEM_MARK_DATE, this.getCurrentListboxItem())) {
                    this.loadOutlierMarkDate();
                }

                // The chart is redrawn after the grid so that its mark points match what was just
                // deleted.
                this.loadLineData();

                LogServiceHelper.addLog(this.getView(), "删除标注", String.format("类型:%s, 标识:%s，删除成功", fmarkType, this.getFpredimentypeCode()));
            } else {
                // On failure the service's Chinese description is shown and the grid keeps the
                // selected rows.
                this.getView().showErrorNotification(baseResult.getDescriptionCn());

                LogServiceHelper.addLog(this.getView(), "删除标注", String.format("类型:%s, 标识:%s，删除失败", fmarkType, this.getFpredimentypeCode()));
            }
        }
    }

    /**
     * Handles four editable columns. Edits to tag and customtag in the bill grid save a BILL mark,
     * and edits to markdate_tag and markdate_customtag in the marked-date grid save a DATE mark.
     * Each edit is saved on its own as soon as the value changes, and every branch does nothing
     * while a loader holds the init flag.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        RequestContext rc = RequestContext.get();

        String name = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();

        // 是否处于页面数据初始化中
        boolean isInitPageData = getIsInitPageData();

        // The property name is compared case-insensitively with each column key.
        if (StringUtils.equalsIgnoreCase(name, KEY_TAG)) {
            // Without this guard, every setValue a loader makes on the tag column would be sent
            // back to the service as a new save.
            if (!isInitPageData) {
                // Only the first entry of the change set is read. A null new value is sent as an
                // empty tag.
                ChangeData newData = changeData[0];
                // 标识
                String tag = newData.getNewValue() != null ? changeData[0].getNewValue().toString() : "";

                // The changed row supplies the remaining fields: its fentryid identifies the bill
                // line, and its fbiztime and customtag are sent together with the new tag.
                DynamicObject dataEntity = newData.getDataEntity();
                // 单据明细id
                String fentryid = dataEntity.getString(KEY_F_ENTRY_ID);

                // A save always carries both the tag and the custom tag, so the row's current
                // custom tag is sent again. Sending both lets an update to one column leave the
                // other unchanged on the service side.
                SaveMarkQuery saveMarkQuery = new SaveMarkQuery();
                saveMarkQuery.setModeltypeId(this.getModeltypeId());
                // A bill mark takes its date from the row's bill date.
                saveMarkQuery.setFdate(dataEntity.getString(KEY_F_BIZ_TIME));
                saveMarkQuery.setFtag(tag);
                // 自定义标识
                saveMarkQuery.setFcustomTag(dataEntity.getString(KEY_CUSTOM_TAG));
                saveMarkQuery.setFentryid(fentryid);
                saveMarkQuery.setFmarkType(MarkTypeEnum.BILL.getId());
                saveMarkQuery.setFpredimentypeCode(this.getFpredimentypeCode());
                saveMarkQuery.setSubServiceId(this.getSubServiceId());
                saveMarkQuery.setFuserid(rc.getUid());
                saveMarkQuery.setFusername(rc.getUserName());

                // The grid already shows the edited value, so only the chart is redrawn on
                // success.
                BaseResult baseResult = dataOutlierAnaService().saveMark(rc.getOrgId(), saveMarkQuery);
                if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("保存成功", "Common_Save_Success", "ai-ids-plugin", new Object[0]));

                    this.loadLineData();

                    LogServiceHelper.addLog(this.getView(), "保存标注", String.format("类型:%s, 标识:%s，保存标注-成功", saveMarkQuery.getFmarkType(), this.getFpredimentypeCode()));
                } else {
                    this.getView().showErrorNotification(baseResult.getDescriptionCn());

                    LogServiceHelper.addLog(this.getView(), "保存标注", String.format("类型:%s, 标识:%s，保存标注-失败", saveMarkQuery.getFmarkType(), this.getFpredimentypeCode()));
                }
            }
        } else if (StringUtils.equalsIgnoreCase(name, KEY_CUSTOM_TAG)) {
            // Mirrors the tag branch: the new custom tag is sent together with the row's current
            // tag, and the mark is again keyed by fentryid under BILL.
            if (!isInitPageData) {
                // A null new value is sent as an empty custom tag.
                ChangeData newData = changeData[0];
                // 自定义标识
                String customTag = changeData[0].getNewValue() != null ? changeData[0].getNewValue().toString() : "";

                DynamicObject dataEntity = newData.getDataEntity();
                // 单据明细id
                String fentryid = dataEntity.getString(KEY_F_ENTRY_ID);

                SaveMarkQuery saveMarkQuery = new SaveMarkQuery();
                saveMarkQuery.setModeltypeId(this.getModeltypeId());
                saveMarkQuery.setFdate(dataEntity.getString(KEY_F_BIZ_TIME));
                saveMarkQuery.setFtag(dataEntity.getString(KEY_TAG));
                // 自定义标识
                saveMarkQuery.setFcustomTag(customTag);
                saveMarkQuery.setFentryid(fentryid);
                saveMarkQuery.setFmarkType(MarkTypeEnum.BILL.getId());
                saveMarkQuery.setFpredimentypeCode(this.getFpredimentypeCode());
                saveMarkQuery.setSubServiceId(this.getSubServiceId());
                saveMarkQuery.setFuserid(rc.getUid());
                saveMarkQuery.setFusername(rc.getUserName());

                BaseResult baseResult = dataOutlierAnaService().saveMark(rc.getOrgId(), saveMarkQuery);
                if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("保存成功", "Common_Save_Success", "ai-ids-plugin", new Object[0]));

                    this.loadLineData();

                    LogServiceHelper.addLog(this.getView(), "保存标注", String.format("类型:%s, 标识:%s，保存自定义标注-成功", saveMarkQuery.getFmarkType(), this.getFpredimentypeCode()));
                } else {
                    this.getView().showErrorNotification(baseResult.getDescriptionCn());

                    LogServiceHelper.addLog(this.getView(), "保存标注", String.format("类型:%s, 标识:%s，保存自定义标注-失败", saveMarkQuery.getFmarkType(), this.getFpredimentypeCode()));
                }
            }
        } else if (StringUtils.equalsIgnoreCase(name, KEY_MARK_DATE_TAG)) {
            // A marked-date row has no bill line, so this save is keyed only by the row's
            // markdate_fbiztime and the mark type DATE. No fentryid is set.
            if (!isInitPageData) {
                ChangeData newData = changeData[0];
                // 标识
                String tag = newData.getNewValue() != null ? changeData[0].getNewValue().toString() : "";

                // The other prefixed columns of the same row supply the date and the unchanged
                // custom tag.
                DynamicObject dataEntity = newData.getDataEntity();
                // 异常日期
                String fdate = dataEntity.getString(KEY_MARK_DATE_FBIZTIME);

                SaveMarkQuery saveMarkQuery = new SaveMarkQuery();
                saveMarkQuery.setModeltypeId(this.getModeltypeId());
                saveMarkQuery.setFtag(tag);
                // 自定义标识
                saveMarkQuery.setFcustomTag(dataEntity.getString(KEY_MARK_DATE_CUSTOM_TAG));
                saveMarkQuery.setFdate(fdate);
                saveMarkQuery.setFmarkType(MarkTypeEnum.DATE.getId());  // 标注日期
                // 产品维度
                saveMarkQuery.setFpredimentypeCode(this.getFpredimentypeCode());
                saveMarkQuery.setSubServiceId(this.getSubServiceId());
                saveMarkQuery.setFuserid(rc.getUid());
                saveMarkQuery.setFusername(rc.getUserName());

                BaseResult baseResult = dataOutlierAnaService().saveMark(rc.getOrgId(), saveMarkQuery);
                if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("保存成功", "Common_Save_Success", "ai-ids-plugin", new Object[0]));

                    this.loadLineData();

                    LogServiceHelper.addLog(this.getView(), "保存标注", String.format("类型:%s, 标识:%s，保存标注-成功", saveMarkQuery.getFmarkType(), this.getFpredimentypeCode()));
                } else {
                    this.getView().showErrorNotification(baseResult.getDescriptionCn());

                    LogServiceHelper.addLog(this.getView(), "保存标注", String.format("类型:%s, 标识:%s，保存标注-失败", saveMarkQuery.getFmarkType(), this.getFpredimentypeCode()));
                }
            }
        } else if (StringUtils.equalsIgnoreCase(name, KEY_MARK_DATE_CUSTOM_TAG)) {
            // Custom-tag counterpart for marked dates: the new custom tag is sent together with
            // the row's markdate_tag, keyed by the row's date.
            if (!isInitPageData) {
                ChangeData newData = changeData[0];
                // 自定义标识
                String customTag = changeData[0].getNewValue() != null ? changeData[0].getNewValue().toString() : "";

                DynamicObject dataEntity = newData.getDataEntity();
                // 异常日期
                String fdate = dataEntity.getString(KEY_MARK_DATE_FBIZTIME);

                // No fentryid is set, as with every DATE save in this class.
                SaveMarkQuery saveMarkQuery = new SaveMarkQuery();
                saveMarkQuery.setModeltypeId(this.getModeltypeId());
                saveMarkQuery.setFdate(fdate);
                saveMarkQuery.setFtag(dataEntity.getString(KEY_MARK_DATE_TAG));
                // 自定义标识
                saveMarkQuery.setFcustomTag(customTag);
                saveMarkQuery.setFmarkType(MarkTypeEnum.DATE.getId());  // 标注日期
                // 产品维度
                saveMarkQuery.setFpredimentypeCode(this.getFpredimentypeCode());
                saveMarkQuery.setSubServiceId(this.getSubServiceId());
                saveMarkQuery.setFuserid(rc.getUid());
                saveMarkQuery.setFusername(rc.getUserName());

                BaseResult baseResult = dataOutlierAnaService().saveMark(rc.getOrgId(), saveMarkQuery);
                if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("保存成功", "Common_Save_Success", "ai-ids-plugin", new Object[0]));

                    this.loadLineData();

                    LogServiceHelper.addLog(this.getView(), "保存标注", String.format("类型:%s, 标识:%s，保存自定义标注-成功", saveMarkQuery.getFmarkType(), this.getFpredimentypeCode()));
                } else {
                    this.getView().showErrorNotification(baseResult.getDescriptionCn());

                    LogServiceHelper.addLog(this.getView(), "保存标注", String.format("类型:%s, 标识:%s，保存自定义标注-失败", saveMarkQuery.getFmarkType(), this.getFpredimentypeCode()));
                }
            }
        }
    }

    /**
     * Runs once when the form data is created. The cache entries must be written before
     * loadChartData, because loadLineData reads subServiceId, modeltypeId and fpredimentypeCode
     * from the cache.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        RequestContext rc = RequestContext.get();
        // The tenant lookup supplies the tenant id needed to resolve the application's
        // subServiceId below.
        TenantDTO tenantDTO = tenantService().getTenantDTO(rc.getOrgId(), rc.getTenantId(), rc.getAccountId());
        // 销售预测应用id
        String salesForecastAppId = dataAppService().getSalesForecastAppIdByPlatformCode();
        // 应用id
        String subServiceId = dataAppService().getSubServiceId(rc.getOrgId(), tenantDTO.getTenantId(), salesForecastAppId);
        // Later handlers read this back through getSubServiceId.
        this.getCache().put("subServiceId", subServiceId);

        // The opener passes fpredimentypeCode, fpredimentypeCodeName and modeltypeId as custom
        // parameters.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // 获取产品维度编码
        String fpredimentypeCode = (String)formShowParameter.getCustomParam("fpredimentypeCode");
        // 获取产品维度名称
        String fpredimentypeCodeName = (String)formShowParameter.getCustomParam("fpredimentypeCodeName");
        // The "->" separators in the dimension name are shown as ">". For example, "A->B->C" is
        // displayed as "A>B>C", and a null or empty name gives an empty label.
        this.setLabelText(KEY_LABEL_PRE_DIMEN_TYPE_CODE_NAME, StringUtils.isNotEmpty(fpredimentypeCodeName) ? StringUtils.join(fpredimentypeCodeName.split("->"), ">") : "");
        // 模型方案id
        String modeltypeId = (String)formShowParameter.getCustomParam("modeltypeId");

        // Both ids are cached, because the handlers that need them run in later requests.
        this.getCache().put("fpredimentypeCode", fpredimentypeCode);
        this.getCache().put("modeltypeId", modeltypeId);

        // 加载异常标识列表
        Listbox listbox = this.getView().getControl(KEY_LIST_BOX_OUTLIER);

        // The item ids must match the KEY_LIST_BOX_ITEM_* constants, because listboxClick, click
        // and setEntryVisible branch on them.
        ListboxItem billEntryItem = new ListboxItem(KEY_LIST_BOX_ITEM_BILL_ENTRY,
                ResManager.loadKDString("单据明细", "OutlierMarkDetailPlugin_0", "ai-ids-plugin", new Object[0]));
        ListboxItem markEntryItem = new ListboxItem(KEY_LIST_BOX_ITEM_MARK_ENTRY,
                ResManager.loadKDString("已标注单据", "OutlierMarkDetailPlugin_1", "ai-ids-plugin", new Object[0]));
        ListboxItem markDateItem = new ListboxItem(KEY_LIST_BOX_ITEM_MARK_DATE,
                ResManager.loadKDString("已标注日期", "OutlierMarkDetailPlugin_4", "ai-ids-plugin", new Object[0]));
        List<ListboxItem> itemlist = new ArrayList<>();
        itemlist.add(billEntryItem);
        itemlist.add(markEntryItem);
        itemlist.add(markDateItem);

        // No item is activated here, so the current-item cache entry stays empty until the first
        // listbox click or chart event.
        listbox.addItems(itemlist);

        // 隐藏删除标注按钮
        this.getView().setVisible(Boolean.FALSE, new String[] {KEY_BTN_DEL_MARK});

        // 加载折线
        this.loadChartData();
    }

    /** 加载图表数据 */
    private void loadChartData() {
        // 加载折线图
        this.loadLineData();
        // 初始化明细区域显示
        this.setEntryVisible(false);
    }

    /** 加载折线图数据 */
    private void loadLineData() {
        // Fetches the sales trend for this dimension and pushes it into the chart control. It runs
        // at startup and after every successful save or delete, so existing marks are redrawn from
        // the service rather than patched in place.
        RequestContext rc = RequestContext.get();
        // 获取销售出库数据趋势图
        JSONObject dataJo = dataOutlierAnaService().getMaterialSaleTrend(rc.getOrgId(), this.getSubServiceId(), this.getModeltypeId(), this.getFpredimentypeCode());

        // The chart payload names its container, chart type and data, and carries the
        // CREATE_NEW_DATA event name. It uses the dimension code as uniqueCode and includes this
        // view's page id.
        HashMap<String, Object> customData = new HashMap<>();
        customData.put("containerId", KEY_CUSTOMCONTROLAP);
        customData.put("chartType", CHART_TYPE_KEY);
        customData.put("uniqueCode", this.getFpredimentypeCode());
        customData.put("data", dataJo);
        customData.put("eventName", CustomControlEventNameEnum.CREATE_NEW_DATA.getKey());
        customData.put("pageId", this.getView().getPageId());

        // The same control later receives save and delete results from customEvent through
        // setData.
        CustomControl customControl = this.getControl(KEY_CUSTOMCONTROLAP);
        // 设置数据
        customControl.setData(customData);
    }

    /**
     * 加载异常单据明细
     * @param fbiztime 单据日期
     * @param listType listbox项类型
     */
    private void loadOutlierBillEntry(String fbiztime, String listType) {
        // 清空明细
        this.getModel().deleteEntryData(KEY_ENTRY_ENTITY_BILL);

        // The loading mask appears only when a date is given, so the marked-bill view, which
        // passes null, loads without it. The matching hideLoading near the end uses the same test,
        // but the null-response exit hides the mask unconditionally.
        if (StringUtils.isNotEmpty(fbiztime)) {
            this.getView().showLoading(null);
        }

        // 标记页面数据初始化
        this.getCache().put(KEY_IS_INIT_PAGE_DATA, "true");

        // Only the request context's org id is taken from it below.
        RequestContext rc = RequestContext.get();

        // The metadata map switches the grid's checkbox column. The marked-bill view gets
        // multi-select checkboxes and a visible delete button, and every other view gets neither.
        JSONObject dataJo = null;
        Map<String, Object> metadata = new HashMap<>();
        // Both branches ask for page 1 with Integer.MAX_VALUE rows, so all records come back in
        // one response. The view id itself is passed to the service as listType.
        if (StringUtils.equalsIgnoreCase(listType, KEY_LIST_BOX_ITEM_MARK_ENTRY)) {
            this.getView().setVisible(Boolean.TRUE, new String[] {KEY_BTN_DEL_MARK});

            metadata.put("selchexkbox", Boolean.TRUE);
            metadata.put("ismul", Boolean.TRUE);

            // 获取异常单据明细
            dataJo = dataOutlierAnaService().getOutlierBillEntry(rc.getOrgId(), this.getSubServiceId(), this.getFpredimentypeCode(), fbiztime, 1, Integer.MAX_VALUE, listType);
        } else {
            // The bill-detail view is read-only for deletion, so the delete button is hidden here.
            this.getView().setVisible(Boolean.FALSE, new String[] {KEY_BTN_DEL_MARK});

            metadata.put("selchexkbox", Boolean.FALSE);

            // 获取异常单据明细
            dataJo = dataOutlierAnaService().getOutlierBillEntry(rc.getOrgId(), this.getSubServiceId(), this.getFpredimentypeCode(), fbiztime, 1, Integer.MAX_VALUE, listType);
        }

        // 更新明细表格的选择框配置
        this.getView().updateControlMetadata(KEY_ENTRY_ENTITY_BILL, metadata);

        // The response holds "result" with "records" and "current", plus "tagList" and "fields";
        // a failed load (null) ends here with the init flag reset and the loading mask hidden.
        if (dataJo == null) {
            // The flag must be reset on this early exit too, or later edits would be ignored by
            // propertyChanged.
            this.getCache().put(KEY_IS_INIT_PAGE_DATA, "false");
            this.getView().hideLoading();
            return;
        }
        // A response with a null "result" object would stop at the records lookup below.
        JSONObject resultJo = dataJo.getJSONObject("result");
        JSONArray tagJa = dataJo.getJSONArray("tagList");
        JSONArray fieldJa = dataJo.getJSONArray("fields");

        // 获取明细
        JSONArray recordJa = resultJo.getJSONArray("records");
        // The same grid is used both to rebuild the combo columns and, below, to fix the tag
        // columns.
        EntryGrid entryGrid = this.getView().getControl(KEY_ENTRY_ENTITY_BILL);
        // An empty or missing record list shows the empty panel instead of the grid.
        if (recordJa != null && !recordJa.isEmpty()) {
            this.setEntryVisible(true);

            // Every combo column of the grid is given a new item list. Only the "tag" column is
            // filled from tagList, so any other combo column in this grid ends up with no items.
            List<Control> controls = entryGrid.getControls();
            for (Control control : controls) {
                if (!(control instanceof ComboEdit)) {
                    continue;
                }

                ComboEdit comboEdit = (ComboEdit)control;

                // 定义一个下拉框item返回值List
                List<ComboItem> comboItemList = new ArrayList<>();
                // The key match is case-sensitive.
                if (comboEdit.getKey().equals(KEY_TAG)) {
                    for (int i = 0; i < tagJa.size(); i++){
                        JSONObject tagJo = tagJa.getJSONObject(i);

                        String fnumber = tagJo.getString("fnumber");
                        String fname = tagJo.getString("fname");
                        LocaleString comboItemText = new LocaleString(fname);

                        // Each tag becomes one option whose value is fnumber and whose text is
                        // fname. For example, {fnumber:"1", fname:"X"} gives value "1" shown as
                        // "X", and a missing fnumber becomes the value "null".
                        ComboItem comboItem = new ComboItem(comboItemText, String.valueOf(fnumber));
                        comboItemList.add(comboItem);

                        comboEdit.setEnable("s", true, i);
                    }
                }

                // 设置下拉框选项
                comboEdit.setComboItems(comboItemList);
            }

            // 分录数量
            int rowCount = recordJa.size();
            // 清空分录
            this.getModel().deleteEntryData(KEY_ENTRY_ENTITY_BILL);
            // 新增分录
            int[] rowIndex = this.getModel().batchCreateNewEntryRow(KEY_ENTRY_ENTITY_BILL, rowCount);
            // For each record, the fields list decides which values are copied. A field id such as
            // "FBizTime" is read from the record as-is and written to the lowercased property
            // "fbiztime". A field absent from the record is written as null.
            for (int i = 0; i < rowCount; i++) {
                JSONObject jo = recordJa.getJSONObject(i);

                for (Object fieldO : fieldJa) {
                    // Round-tripping through a JSON string turns each element into a JSONObject,
                    // whatever concrete type the array holds.
                    JSONObject fieldJo = JSON.parseObject(JSON.toJSONString(fieldO));
                    String key = fieldJo.getString("id");

                    Object value = jo.get(key);

                    // Each setValue raises propertyChanged, which is why the init flag was set to
                    // "true" before this loop.
                    this.getModel().setValue(key.toLowerCase(), value, rowIndex[i]);
                }
            }

            // 开启分页
            entryGrid.setSplitPage(true);
            // 设置当前页
            entryGrid.setPageIndex(resultJo.getInteger("current"));
            // 设置每页10
            entryGrid.setPageRow(10);
            // 每页条数
            entryGrid.setPageRows(10);
        } else {
            // This branch is also reached when the service returns records for a view whose grid
            // setEntryVisible keeps hidden.
            this.setEntryVisible(false);
        }


        // 标识、自定义标识列固定
        Optional.ofNullable(entryGrid).ifPresent(e -> {
            // The tag and custom-tag columns are fixed in both branches, including when the grid
            // is empty.
            e.setColumnProperty(KEY_TAG, "isFixed", Boolean.TRUE);
            e.setColumnProperty(KEY_CUSTOM_TAG, "isFixed", Boolean.TRUE);
        });

        // 标记页面数据未初始化
        this.getCache().put(KEY_IS_INIT_PAGE_DATA, "false");

        // Hides the mask only when it was shown, which is when a date was passed.
        if (StringUtils.isNotEmpty(fbiztime)) {
            this.getView().hideLoading();
        }
    }

    /** 加载标注日期明细 */
    private void loadOutlierMarkDate() {
        // 清空明细
        this.getModel().deleteEntryData(KEY_ENTRY_ENTITY_MARK_DATE);

        // Unlike the bill loader, this one always shows the mask, and every exit path below hides
        // it again.
        this.getView().showLoading(null);

        // 标记页面数据初始化
        this.getCache().put(KEY_IS_INIT_PAGE_DATA, "true");

        RequestContext rc = RequestContext.get();

        JSONObject dataJo = null;
        Map<String, Object> metadata = new HashMap<>();
        // The marked-date view always allows deletion, so the delete button is shown and
        // multi-select is enabled before the data arrives.
        this.getView().setVisible(Boolean.TRUE, new String[] {KEY_BTN_DEL_MARK});

        metadata.put("selchexkbox", Boolean.TRUE);
        metadata.put("ismul", Boolean.TRUE);

        // 获取标注日期明细
        dataJo = dataOutlierAnaService().getOutlierMarkDate(rc.getOrgId(), this.getSubServiceId(), this.getFpredimentypeCode(), this.getModeltypeId());

        // 设置页面明细表格为多选
        this.getView().updateControlMetadata(KEY_ENTRY_ENTITY_MARK_DATE, metadata);
        // On a null response the flag is reset and the mask hidden before returning, leaving the
        // grid empty.
        if (dataJo == null) {
            this.getCache().put(KEY_IS_INIT_PAGE_DATA, "false");
            this.getView().hideLoading();
            return;
        }

        // Same response shape as the bill loader: a "result" object holding "records" and
        // "current", plus "tagList" and "fields".
        JSONObject resultJo = dataJo.getJSONObject("result");
        JSONArray tagJa = dataJo.getJSONArray("tagList");
        JSONArray fieldJa = dataJo.getJSONArray("fields");

        // 获取明细
        JSONArray recordJa = resultJo.getJSONArray("records");
        EntryGrid entryGrid = this.getView().getControl(KEY_ENTRY_ENTITY_MARK_DATE);
        if (recordJa != null && !recordJa.isEmpty()) {
            this.setEntryVisible(true);

            List<Control> controls = entryGrid.getControls();
            for (Control control : controls) {
                if (!(control instanceof ComboEdit)) {
                    continue;
                }

                ComboEdit comboEdit = (ComboEdit)control;

                // 定义一个下拉框item返回值List
                List<ComboItem> comboItemList = new ArrayList<>();
                // The markdate_tag column is filled from tagList, and the markdate_isoutlier
                // column gets the fixed options 0 (否) and 1 (是). Any other combo column is
                // cleared.
                if (comboEdit.getKey().equals(KEY_MARK_DATE_TAG)) {
                    for (int i = 0; i < tagJa.size(); i++){
                        JSONObject tagJo = tagJa.getJSONObject(i);

                        String fnumber = tagJo.getString("fnumber");
                        String fname = tagJo.getString("fname");
                        LocaleString comboItemText = new LocaleString(fname);

                        ComboItem comboItem = new ComboItem(comboItemText, String.valueOf(fnumber));
                        comboItemList.add(comboItem);

                        comboEdit.setEnable("s", true, i);
                    }
                } else if (comboEdit.getKey().equals(KEY_MARK_DATE_IS_OUTLIER)) {
                    // The option values are the strings "0" and "1", so the stored outlier value
                    // must match one of them to be displayed.
                    ComboItem noItem = new ComboItem(new LocaleString("否"), String.valueOf(0));
                    comboItemList.add(noItem);
                    ComboItem yesItem = new ComboItem(new LocaleString("是"), String.valueOf(1));
                    comboItemList.add(yesItem);
                }

                // 设置下拉框选项
                comboEdit.setComboItems(comboItemList);
            }

            // 分录数量
            int rowCount = recordJa.size();
            // 清空分录
            this.getModel().deleteEntryData(KEY_ENTRY_ENTITY_MARK_DATE);
            // 新增分录
            int[] rowIndex = this.getModel().batchCreateNewEntryRow(KEY_ENTRY_ENTITY_MARK_DATE, rowCount);
            // Every field id is lowercased and given the "markdate_" prefix. For example,
            // "fbiztime" is written to "markdate_fbiztime", which is the column that click and
            // propertyChanged later read as the mark date.
            for (int i = 0; i < rowCount; i++) {
                JSONObject jo = recordJa.getJSONObject(i);

                for (Object fieldO : fieldJa) {
                    JSONObject fieldJo = JSON.parseObject(JSON.toJSONString(fieldO));
                    String key = fieldJo.getString("id");

                    Object value = jo.get(key);

                    this.getModel().setValue(KEY_MARK_DATE_ENTRY_PREFIX+key.toLowerCase(), value, rowIndex[i]);
                }
            }

            // 开启分页
            entryGrid.setSplitPage(true);
            // 设置当前页
            entryGrid.setPageIndex(resultJo.getInteger("current"));
            // 设置每页10
            entryGrid.setPageRow(10);
            // 每页条数
            entryGrid.setPageRows(10);
        } else {
            this.setEntryVisible(false);
        }


        // 标识、自定义标识列固定
        Optional.ofNullable(entryGrid).ifPresent(e -> {
            // The fixed columns are the prefixed ones, since this grid's keys all carry
            // "markdate_".
            e.setColumnProperty(KEY_MARK_DATE_TAG, "isFixed", Boolean.TRUE);
            e.setColumnProperty(KEY_MARK_DATE_CUSTOM_TAG, "isFixed", Boolean.TRUE);
        });

        // 标记页面数据未初始化
        this.getCache().put(KEY_IS_INIT_PAGE_DATA, "false");

        // Closes the mask opened at the top of this method.
        this.getView().hideLoading();
    }

    /** 根据listbox当前项设置明细分录可见性 */
    private void setEntryVisible(boolean entryVisible) {
        // 无数据时显示空值面板及提示，有数据时显示当前视图的明细表格
        this.getView().setVisible(!entryVisible, new String[] {KEY_FLEX_PANEL_AP_EMPTY});

        // An empty current item and the bill-detail item are handled the same way: the bill grid
        // is shown and the hint asks for a chart date. The marked-bill view also uses the bill
        // grid, while the marked-date view shows only its own grid. An unknown item toggles only
        // the empty panel.
        if (StringUtils.isEmpty(this.getCurrentListboxItem()) || StringUtils.equalsIgnoreCase(KEY_LIST_BOX_ITEM_BILL_ENTRY, this.getCurrentListboxItem())) {
            this.getView().setVisible(entryVisible, new String[] {KEY_ENTRY_ENTITY_BILL});
            this.getView().setVisible(Boolean.FALSE, new String[] {KEY_ENTRY_ENTITY_MARK_DATE});
            this.setLabelText(KEY_LABEL_AP_EMPTY, ResManager.loadKDString("点击趋势图中的日期以查看单据明细", "OutlierMarkDetailPlugin_2", "ai-ids-plugin", new Object[0]));
        } else if (StringUtils.equalsIgnoreCase(KEY_LIST_BOX_ITEM_MARK_ENTRY, this.getCurrentListboxItem())) {
            this.getView().setVisible(entryVisible, new String[] {KEY_ENTRY_ENTITY_BILL});
            this.getView().setVisible(Boolean.FALSE, new String[] {KEY_ENTRY_ENTITY_MARK_DATE});
            this.setLabelText(KEY_LABEL_AP_EMPTY, ResManager.loadKDString("点击趋势图中的日期以标注异常单据", "OutlierMarkDetailPlugin_3", "ai-ids-plugin", new Object[0]));
        } else if (StringUtils.equalsIgnoreCase(KEY_LIST_BOX_ITEM_MARK_DATE, this.getCurrentListboxItem())) {
            this.getView().setVisible(Boolean.FALSE, new String[] {KEY_ENTRY_ENTITY_BILL});
            this.getView().setVisible(entryVisible, new String[] {KEY_ENTRY_ENTITY_MARK_DATE});
            this.setLabelText(KEY_LABEL_AP_EMPTY, ResManager.loadKDString("点击趋势图中的日期以标注异常日期", "OutlierMarkDetailPlugin_5", "ai-ids-plugin", new Object[0]));
        }
    }

    /**
     * Receives events raised by the chart control. Event args arrive as a JSON string, and empty
     * args become an empty object, so each getString below then returns null.
     */
    public void customEvent(CustomEventArgs e) {
        RequestContext rc = RequestContext.get();

        String controlKey = e.getKey();
        String eventName = e.getEventName();
        String eventArgs = e.getEventArgs();
        JSONObject args = new JSONObject();
        if (StringUtils.isNotEmpty(eventArgs)) {
            args = JSON.parseObject(eventArgs);
        }

        // Events from any other control are ignored.
        if (KEY_CUSTOMCONTROLAP.equals(controlKey)) {
            CustomControl customControl = this.getControl(KEY_CUSTOMCONTROLAP);

            // A mark saved from the chart is always a DATE mark built from the chart's fdate, ftag
            // and fcustomTag. The fentryid is set to null explicitly.
            if (EVENT_SAVE_MARK.equalsIgnoreCase(eventName)) {
                SaveMarkQuery saveMarkQuery = new SaveMarkQuery();
                saveMarkQuery.setModeltypeId(this.getModeltypeId());
                saveMarkQuery.setFdate(args.getString("fdate"));
                saveMarkQuery.setFtag(args.getString("ftag"));
                saveMarkQuery.setFcustomTag(args.getString("fcustomTag"));
                saveMarkQuery.setFentryid(null);
                saveMarkQuery.setFmarkType(MarkTypeEnum.DATE.getId());  // 标注日期
                // 产品维度
                saveMarkQuery.setFpredimentypeCode(this.getFpredimentypeCode());
                saveMarkQuery.setSubServiceId(this.getSubServiceId());
                saveMarkQuery.setFuserid(rc.getUid());
                saveMarkQuery.setFusername(rc.getUserName());

                BaseResult baseResult = dataOutlierAnaService().saveMark(rc.getOrgId(), saveMarkQuery);

                // 构建返回参数
                CustomBaseResult customBaseResult = new CustomBaseResult(baseResult, this.getView().getPageId(), eventName);
                // The raw result, with page id and event name, is handed back to the chart on both
                // success and failure, before any notification is shown.
                customControl.setData(customBaseResult.toJSONObject());

                if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("保存成功", "Common_Save_Success", "ai-ids-plugin", new Object[0]));

                    // The chart is reloaded only after a successful save.
                    this.loadLineData();

                    LogServiceHelper.addLog(this.getView(), "保存标注", String.format("类型:%s, 标识:%s，保存标注-成功", saveMarkQuery.getFmarkType(), this.getFpredimentypeCode()));
                } else {
                    this.getView().showErrorNotification(baseResult.getDescriptionCn());

                    LogServiceHelper.addLog(this.getView(), "保存标注", String.format("类型:%s, 标识:%s，保存标注-失败", saveMarkQuery.getFmarkType(), this.getFpredimentypeCode()));
                }
            } else if (EVENT_DELETE_MARK.equalsIgnoreCase(eventName)) {
                // Removes the single DATE mark for the chart's fdate. The grids are not reloaded
                // here, so a marked-date grid that is open still lists the date until it is
                // reloaded.
                DeleteMarkQuery deleteMarkQuery = new DeleteMarkQuery();
                deleteMarkQuery.setModeltypeId(this.getModeltypeId());
                deleteMarkQuery.setFdate(args.getString("fdate"));
                deleteMarkQuery.setFmarkType(MarkTypeEnum.DATE.getId());  // 标注日期
                // 产品维度
                deleteMarkQuery.setFpredimentypeCode(this.getFpredimentypeCode());
                deleteMarkQuery.setSubServiceId(this.getSubServiceId());
                deleteMarkQuery.setFuserid(rc.getUid());
                deleteMarkQuery.setFusername(rc.getUserName());

                BaseResult baseResult = dataOutlierAnaService().deleteMark(rc.getOrgId(), deleteMarkQuery);

                // 构建返回参数
                CustomBaseResult customBaseResult = new CustomBaseResult(baseResult, this.getView().getPageId(), eventName);
                // As with saves, the chart receives the outcome before the notification.
                customControl.setData(customBaseResult.toJSONObject());

                if (Objects.equals(baseResult.getErrcode(), BaseResult.SUCCESS)) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("删除成功", "Common_Delete_Success", "ai-ids-plugin", new Object[0]));

                    this.loadLineData();

                    LogServiceHelper.addLog(this.getView(), "删除标注", String.format("类型:%s, 标识:%s，删除标注-成功", deleteMarkQuery.getFmarkType(), this.getFpredimentypeCode()));
                } else {
                    this.getView().showErrorNotification(baseResult.getDescriptionCn());

                    LogServiceHelper.addLog(this.getView(), "删除标注", String.format("类型:%s, 标识:%s，删除标注-失败", deleteMarkQuery.getFmarkType(), this.getFpredimentypeCode()));
                }
            } else if (EVENT_REFRESH_BILL_LIST.equalsIgnoreCase(eventName)) {
                // The clicked date is cached so that a later click on the bill-detail item can
                // reload it. The current item is set before loading, because setEntryVisible reads
                // it to decide which grid to show.
                String fbiztime = args.getString("fdate");
                this.getCache().put("fbiztime", fbiztime);
                this.getCache().put(KEY_LIST_BOX_CURRENT_ITEM, KEY_LIST_BOX_ITEM_BILL_ENTRY);
                // 刷新分录
                this.loadOutlierBillEntry(fbiztime, KEY_LIST_BOX_ITEM_BILL_ENTRY);

                Listbox listbox = this.getView().getControl(KEY_LIST_BOX_OUTLIER);
                // The listbox is moved to the bill-detail item so that it matches the grid just
                // loaded.
                listbox.activeItem(KEY_LIST_BOX_ITEM_BILL_ENTRY);
            } else if ("showTip".equalsIgnoreCase(eventName)) {
                // Relays a message composed by the chart. A missing errcode reads as 0 through
                // getIntValue before the comparison with SUCCESS.
                if (args.getIntValue("errcode") == BaseResult.SUCCESS) {
                    this.getView().showSuccessNotification(args.getString("descriptionCn"));
                } else {
                    this.getView().showErrorNotification(args.getString("descriptionCn"));
                }
            }
        }
    }

    /**
     * Caches the chosen item before loading, because the loaders, setEntryVisible and click all
     * branch on the cached value.
     */
    public void listboxClick(ListboxEvent listboxEvent) {
        String itemId = listboxEvent.getItemId();
        this.getCache().put(KEY_LIST_BOX_CURRENT_ITEM, itemId);

        // The bill-detail view depends on a date picked on the chart, while the marked-bill and
        // marked-date views load all their rows without one.
        if (StringUtils.equalsIgnoreCase(KEY_LIST_BOX_ITEM_BILL_ENTRY, itemId)) {
            // With no chart date cached yet, the bill grid is cleared and the empty panel shows
            // the "click a date" hint, with no service call. Otherwise the grid is reloaded for
            // the cached date.
            if (StringUtils.isEmpty(this.getFbiztime())) {
                // 隐藏删除标注按钮
                this.getView().setVisible(Boolean.FALSE, new String[] {KEY_BTN_DEL_MARK});
                // 清空明细
                this.getModel().deleteEntryData(KEY_ENTRY_ENTITY_BILL);
                // 刷新明细区域显示
                this.setEntryVisible(false);
            } else {
                // 刷新分录
                this.loadOutlierBillEntry(this.getFbiztime(), itemId);
            }
        } else if (StringUtils.equalsIgnoreCase(KEY_LIST_BOX_ITEM_MARK_ENTRY, itemId)) {
            // 刷新分录
            this.loadOutlierBillEntry(null, itemId);
        } else if (StringUtils.equalsIgnoreCase(KEY_LIST_BOX_ITEM_MARK_DATE, itemId)) {
            // 刷新标注日期分录
            this.loadOutlierMarkDate();
        }
    }

    public void pagerClick(PagerClickEvent pagerClickEvent) {
    }
}
