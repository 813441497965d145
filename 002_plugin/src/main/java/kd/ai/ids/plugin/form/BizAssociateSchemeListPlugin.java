/*
 * List plugin for "ids_biz_associate_scheme" records that acts on the selected rows once a toolbar
 * operation has finished. It reloads the rows by primary key and then does one of three things:
 * sets their status to the EnableEnum AVAIL key and saves them, sets it to the INVALID key and
 * saves them, or passes them to the task execution service. Only a finished Donothing operation is
 * handled. Each handled case with a non-empty selection ends by invoking refresh, while an empty
 * selection stops early with a tip.
 */
package kd.ai.ids.plugin.form;

import java.util.EventObject;

import kd.ai.ids.core.enumtype.EnableEnum;
import kd.ai.ids.core.service.ITaskExecuteService;
import kd.ai.ids.core.service.Services;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
* 业务关联方案列表插件
*/
public class BizAssociateSchemeListPlugin extends AbstractListPlugin {

    private static final Log log = LogFactory.getLog(BizAssociateSchemeListPlugin.class);
    private static final String KEY_BTN_ENABLE = "enable";
    private static final String KEY_BTN_DISABLE = "disable";
    private static final String KEY_BTN_EXECUTE = "execute";
    private static final String KEY_BTN_REFRESH = "refresh";
    private static final String KEY_TOOLBARAP = "toolbarap";

    /**
     * Obtained once per plugin instance from the Services registry and used only by the execute
     * branch.
     */
    private final ITaskExecuteService taskExecuteService = Services.get(ITaskExecuteService.class);


    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(KEY_TOOLBARAP);
    }

    /**
     * Left empty without a super call, so the base list plugin's createNewData and
     * afterCreateNewData logic does not run.
     */
    @Override
    public void createNewData(BizDataEventArgs e) {

    }

    @Override
    public void afterCreateNewData(EventObject e) {

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        Object source = args.getSource();
        // Results of other operation types get only the base handling.
        if (source instanceof Donothing) {
            Donothing donothing = (Donothing) source;
            String operateKey = donothing.getOperateKey();
            ListSelectedRowCollection listSelectedData = donothing.getListSelectedData();
            // A null or empty selection shows a tip and returns before any load, save or refresh.
            if(listSelectedData==null||listSelectedData.size()==0){
                getView().showTipNotification(ResManager.loadKDString("请选择要操作的数据", "Common_Select_Operation_Data", "ai-ids-plugin"));
                return;
            }
            Object[] pkArray = listSelectedData.getPrimaryKeyValues();
            // The blank instance only supplies the entity's dynamic object type, which load needs
            // to read full records for the selected keys.
            DynamicObject newDynamicObject = BusinessDataServiceHelper.newDynamicObject("ids_biz_associate_scheme");
            DynamicObject[] selectedDynamicObjectArray = BusinessDataServiceHelper.load(pkArray, newDynamicObject.getDynamicObjectType());

            // Operate keys are matched case-insensitively, so "Enable" also selects this branch.
            if(StringUtils.equalsIgnoreCase(KEY_BTN_ENABLE,operateKey)){

                for(DynamicObject dynamicObject:selectedDynamicObjectArray){
                    dynamicObject.set("status", EnableEnum.AVAIL.getKey());
                }
                // All rows are saved in one call after every status has been set.
                SaveServiceHelper.save(selectedDynamicObjectArray);
                getView().showSuccessNotification(ResManager.loadKDString("操作成功", "Common_Operation_Success", "ai-ids-plugin"));

            }else if(StringUtils.equalsIgnoreCase(KEY_BTN_DISABLE,operateKey)){
                for(DynamicObject dynamicObject:selectedDynamicObjectArray){
                    dynamicObject.set("status",  EnableEnum.INVALID.getKey());
                }
                SaveServiceHelper.save(selectedDynamicObjectArray);
                getView().showSuccessNotification(ResManager.loadKDString("操作成功", "Common_Operation_Success", "ai-ids-plugin"));
            }else if(StringUtils.equalsIgnoreCase(KEY_BTN_EXECUTE,operateKey)){

                // This branch neither changes status nor shows a notification.
                taskExecuteService.executeBizAssociateSchemeTask(selectedDynamicObjectArray);

            }
            // Runs for every handled operation, including an operate key that matches none of the
            // three branches.
            getView().invokeOperation(KEY_BTN_REFRESH);
        }
    }


}
