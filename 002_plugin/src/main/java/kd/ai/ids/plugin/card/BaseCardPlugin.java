/*
 * Gives card plugins a per-page cache and shortcuts to the backend services. The cache is keyed by
 * the view's page id and is built in initialize. Changes are saved when the plugin is destroyed,
 * and the cache is released when the page is released. Each service accessor looks the service up
 * in Services on every call instead of holding a reference.
 */
package kd.ai.ids.plugin.card;

import java.util.EventObject;

import kd.ai.ids.core.cache.IdsPageCache;
import kd.ai.ids.core.service.IAgreementService;
import kd.ai.ids.core.service.IDataappService;
import kd.ai.ids.core.service.IIdsServerService;
import kd.ai.ids.core.service.ITaskService;
import kd.ai.ids.core.service.ITenantModelService;
import kd.ai.ids.core.service.ITenantService;
import kd.ai.ids.core.service.Services;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.pluginnew.GridCardPlugin;

public abstract class BaseCardPlugin extends GridCardPlugin {

    /**
     * The logger is created per concrete subclass, because getClass() is evaluated on the actual
     * instance.
     */
    protected Log log = LogFactory.getLog(getClass());
    private IdsPageCache cache;

    public IdsPageCache getCache() {
        return cache;
    }

    @Override
    public void initialize() {
        // Subclasses that override initialize must call super.initialize, as MyServiceCardPlugin
        // does. Otherwise getCache returns null.
        this.cache = new IdsPageCache(this.getView().getPageId());
    }

    @Override
    public void destory() {
        super.destory();
        // The null checks here and in pageRelease cover a teardown that happens before initialize
        // has created the cache.
        if (this.cache != null) {
            this.cache.saveChanges();
        }
    }

    @Override
    public void pageRelease(EventObject e) {
        super.pageRelease(e);
        if (this.cache != null) {
            //释放页面缓存
            this.cache.release();
        }
    }

    public IIdsServerService idsServer() {
        return Services.get(IIdsServerService.class);
    }

    public IDataappService dataAppService() {
        return Services.get(IDataappService.class);
    }

    public ITenantService tenantService() {
        return Services.get(ITenantService.class);
    }

    public IAgreementService agreementService() {
        return Services.get(IAgreementService.class);
    }

    public ITenantModelService tenantModelService() {
        return Services.get(ITenantModelService.class);
    }

    public ITaskService taskService() {
        return Services.get(ITaskService.class);
    }
}
