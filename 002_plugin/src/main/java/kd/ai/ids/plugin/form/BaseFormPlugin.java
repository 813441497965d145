/*
 * Abstract base for the form plugins, supplying service accessors, a logger and a per-page
 * IdsPageCache. Each accessor looks its interface up through Services.get on every call, and the
 * logger is named after the concrete subclass. The cache lives for the page: initialize creates it
 * from the view's page id, destory saves its changes and pageRelease releases it. getCache
 * therefore returns null until initialize has run, and a subclass that overrides initialize must
 * call super to get a cache.
 */
package kd.ai.ids.plugin.form;

import java.util.EventObject;

import kd.ai.ids.core.cache.IdsPageCache;
import kd.ai.ids.core.service.IAgreementService;
import kd.ai.ids.core.service.IAnaResultService;
import kd.ai.ids.core.service.IDataAnalysisService;
import kd.ai.ids.core.service.IDataOutlierAnaService;
import kd.ai.ids.core.service.IDataQualityService;
import kd.ai.ids.core.service.IDataappService;
import kd.ai.ids.core.service.IIdsServerService;
import kd.ai.ids.core.service.ILabelService;
import kd.ai.ids.core.service.IMaterialSaleAnaService;
import kd.ai.ids.core.service.IModelResultService;
import kd.ai.ids.core.service.IPredictTargetSchemeService;
import kd.ai.ids.core.service.ITenantModelService;
import kd.ai.ids.core.service.ITenantService;
import kd.ai.ids.core.service.Services;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 功能: 所有表单插件基类
 */
public abstract class BaseFormPlugin extends AbstractFormPlugin {
    /**
     * getClass() names the logger after the concrete subclass, so log lines show which plugin
     * wrote them.
     */
    protected Log log = LogFactory.getLog(getClass());
    /**
     * Stays null until initialize runs; the lifecycle methods below check for null before using
     * it.
     */
    private IdsPageCache cache;

    /**
     * 功能 获取后端服务提供 IIdsServerService
     *
     * @return IIdsServerService
     */
    public IIdsServerService idsServer() {
        // The service is not stored; each accessor call does a fresh Services.get lookup.
        return Services.get(IIdsServerService.class);
    }

    /**
     * 功能 获取后端服务提供 IDataappService
     *
     * @return IDataappService
     */
    public IDataappService dataAppService() {
        return Services.get(IDataappService.class);
    }

    /**
     * 功能 获取后端服务提供 ITenantService
     *
     * @return ITenantService
     */
    public ITenantService tenantService() {
        return Services.get(ITenantService.class);
    }

    /**
     * 功能 获取后端服务提供 ILabelService
     *
     * @return ILabelService
     */
    public ILabelService labelService() {
        return Services.get(ILabelService.class);
    }

    /**
     * 功能 获取后端服务提供 IAgreementService
     *
     * @return IAgreementService
     */
    public IAgreementService agreementService() {
        return Services.get(IAgreementService.class);
    }

    /**
     * 功能 获取后端服务提供 IPredictTargetSchemeService
     *
     * @return IPredictTargetSchemeService
     */
    public IPredictTargetSchemeService predictTargetSchemeService() {
        return Services.get(IPredictTargetSchemeService.class);
    }

    /**
     * 功能 获取后端服务提供 IDataQualityService
     *
     * @return IDataQualityService
     */
    public IDataQualityService dataQualityService() {
        return Services.get(IDataQualityService.class);
    }

    /**
     * 功能 获取后端服务提供 ITenantModelService
     *
     * @return ITenantModelService
     */
    public ITenantModelService tenantModelService() {
        return Services.get(ITenantModelService.class);
    }

    /**
     * 功能 获取后端服务提供 IAnaResultService
     *
     * @return IAnaResultService
     */
    public IAnaResultService anaResultService() {
        return Services.get(IAnaResultService.class);
    }

    /**
     * 功能 获取后端服务提供 IDataAnalysisService
     *
     * @return IDataAnalysisService
     */
    public IDataAnalysisService dataAnalysisService() {
        return Services.get(IDataAnalysisService.class);
    }

    /**
     * 功能 获取后端服务提供 IMaterialSaleAnaService
     *
     * @return IMaterialSaleAnaService
     */
    public IMaterialSaleAnaService materialSaleAnaService() {
        return Services.get(IMaterialSaleAnaService.class);
    }

    /**
     * 功能 获取后端服务提供 IDataOutlierAnaService
     *
     * @return IDataOutlierAnaService
     */
    public IDataOutlierAnaService dataOutlierAnaService() {
        return Services.get(IDataOutlierAnaService.class);
    }

    /**
     * 功能 获取后端服务提供 IModelResultService
     *
     * @return IModelResultService
     */
    public IModelResultService modelResultService() {
        return Services.get(IModelResultService.class);
    }

    /**
     * 功能 获取缓存
     *
     * @return 缓存类
     */
    public IdsPageCache getCache() {
        // Returns null if called before initialize.
        return cache;
    }

    /**
     * 功能 设置 label 文字
     *
     * @param key  数据key
     * @param text 显示文本
     */
    public void setLabelText(String key, String text){
        // A key with no matching label control is ignored.
        final Label label = this.getView().getControl(key);
        if (label != null) {
            label.setText(text);
        }
    }
    /**
     * 功能 页面初始化
     */
    @Override
    public void initialize() {
        // Keyed by the view's page id, so each page instance gets its own cache.
        cache = new IdsPageCache(this.getView().getPageId());
    }

    /**
     * 功能 页面即将销毁时
     */
    @Override
    public void destory() {
        super.destory();
        // Saves pending cache changes while the page is being destroyed; the null check covers a
        // page that was never initialized.
        if (cache != null) {
            cache.saveChanges();
        }
    }

    @Override
    public void pageRelease(EventObject e) {
        super.pageRelease(e);
        if (cache != null) {
            // Releases the cache when the page is released; the null check covers a page where
            // initialize never ran.
            cache.release();
        }
    }

}
