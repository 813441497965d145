/*
 * Lazily builds one process-wide registry that maps each service interface name to a single shared
 * instance of a fixed implementation class. Interceptor classes are also loaded from config file
 * lines. On first use, get runs init under a lock. Each lookup then asks every interceptor in load
 * order and the first non-null answer wins. Otherwise it falls back to the registry.
 */
package kd.ai.ids.core.service;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.ai.ids.core.service.impl.AgreementServiceImpl;
import kd.ai.ids.core.service.impl.AnaResultServiceImpl;
import kd.ai.ids.core.service.impl.AuthServiceImpl;
import kd.ai.ids.core.service.impl.DataAnalysisServiceImpl;
import kd.ai.ids.core.service.impl.DataOutlierAnaServiceImpl;
import kd.ai.ids.core.service.impl.DataQualityServiceImpl;
import kd.ai.ids.core.service.impl.DataappServiceImpl;
import kd.ai.ids.core.service.impl.IdsParameterServiceImpl;
import kd.ai.ids.core.service.impl.IdsServerServiceImpl;
import kd.ai.ids.core.service.impl.LabelServiceImpl;
import kd.ai.ids.core.service.impl.MaterialSaleAnaServiceImpl;
import kd.ai.ids.core.service.impl.ModelResultServiceImpl;
import kd.ai.ids.core.service.impl.PredictTargetSchemeServiceImpl;
import kd.ai.ids.core.service.impl.ResultExportLogServiceImpl;
import kd.ai.ids.core.service.impl.TaskExecuteServiceImpl;
import kd.ai.ids.core.service.impl.TaskServiceImpl;
import kd.ai.ids.core.service.impl.TenantModelServiceImpl;
import kd.ai.ids.core.service.impl.TenantServiceImpl;
import kd.ai.ids.core.utils.ConfigFileUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

/**
 * 反射服务层
 */
public class Services {

    private static final String CONFIG_FILE_NAME = "META-INF/kd/ai/ids/config/kd.ai.ids.config.Service";

    private static final Log log = LogFactory.getLog(Services.class);

    /**
     * Eagerly created singleton; get synchronizes on it, so it also serves as the init lock.
     */
    private static final Services instance = new Services();

    /**
     * 实例化服务
     */
    private final Map<String, Object> instancesDict = new ConcurrentHashMap<>();

    private final AtomicBoolean inited = new AtomicBoolean();

    private final List<IServiceInterceptor> interceptorList = new ArrayList<>(2);

    public static <T> T get(Class<T> clazz) {
        // Every call takes the lock, so init runs once even with concurrent first calls, and later
        // callers see its writes.
        synchronized (instance) {
            if (!instance.isInited()) {
                instance.init();
            }
        }
        // Reading the list outside the lock works because appends happen only inside init, which
        // each caller waits for above; interceptors can thus override any built-in service.
        for (IServiceInterceptor interceptor : instance.interceptorList) {
            T rtn = interceptor.get(clazz);
            if (rtn != null) {
                return rtn;
            }
        }
        // The key is the fully qualified interface name, matching add; an unregistered interface,
        // or one whose construction failed, yields null.
        String serviceName = clazz.getName();
        return (T)instance.instancesDict.get(serviceName);
    }

    private void init() {
        try {
            add(IAgreementService.class, AgreementServiceImpl.class);
            add(IAuthService.class, AuthServiceImpl.class);
            add(IDataappService.class, DataappServiceImpl.class);
            add(IIdsParameterService.class, IdsParameterServiceImpl.class);
            add(IIdsServerService.class, IdsServerServiceImpl.class);
            add(ILabelService.class, LabelServiceImpl.class);
            add(ITenantModelService.class, TenantModelServiceImpl.class);
            add(ITenantService.class, TenantServiceImpl.class);
            add(IDataQualityService.class, DataQualityServiceImpl.class);
            add(IPredictTargetSchemeService.class, PredictTargetSchemeServiceImpl.class);
            add(ITaskExecuteService.class, TaskExecuteServiceImpl.class);
            add(ITaskService.class, TaskServiceImpl.class);
            add(IAnaResultService.class, AnaResultServiceImpl.class);
            add(IDataAnalysisService.class, DataAnalysisServiceImpl.class);
            add(IModelResultService.class, ModelResultServiceImpl.class);
            add(IMaterialSaleAnaService.class, MaterialSaleAnaServiceImpl.class);
            add(IDataOutlierAnaService.class, DataOutlierAnaServiceImpl.class);
            add(IResultExportLogService.class, ResultExportLogServiceImpl.class);
            // Runs after the built-in registrations and only adds interceptors, so it never
            // replaces registry entries.
            loadByConfigFile();
        } finally {
            // Set in finally, so even if init throws, get will not retry and the partially filled
            // registry stays as is.
            inited.set(true);
        }
    }
    
    private void loadByConfigFile() {
        // Each element is the whole text of one config file, split into lines below.
        List<String> fileDataList = ConfigFileUtil.loadFile(CONFIG_FILE_NAME);
        for (String fileData : fileDataList) {
            try (BufferedReader br = new BufferedReader(new StringReader(fileData))) {
                String line;
                while ((line = br.readLine()) != null) {
                    line = line.trim();
                    // Blank lines are skipped; any other line must be a fully qualified class
                    // name.
                    if (StringUtils.isEmpty(line)) {
                        continue;
                    }
                    try {
                        Class<?> clazz = Class.forName(line);
                        // A class that loads but does not implement IServiceInterceptor is skipped
                        // without a log entry.
                        if (IServiceInterceptor.class.isAssignableFrom(clazz)) {
                            // Needs a public no-argument constructor; one instance is made per
                            // listed line, so a name listed twice runs twice.
                            this.interceptorList.add((IServiceInterceptor)clazz.newInstance());
                            log.info("load service interceptor : " + line);
                        }
                    } catch (Exception ex) {
                        // A bad line is logged and the loop carries on with the next one.
                        log.info("load service interceptor error! " + line);
                    }
                }
            } catch (Exception ex) {
                // ignore
            }
        }     
    }

    /**
     * 添加到映射中
     *
     * @param clazz 服务接口类
     * @param implClass 服务实现类
     */
    public <T> void add(Class<T> clazz, Class<? extends T> implClass) {
        String serviceName = clazz.getName();
        try {
            // One instance per interface; adding the same interface again replaces the earlier
            // instance.
            instancesDict.put(serviceName, implClass.newInstance());
        } catch (Exception ex) {
            // Only logged, so the interface stays unmapped and get returns null for it unless an
            // interceptor answers.
            log.info("init service error: " + clazz.getSimpleName() + " msg:" + ex);
        }
    }

    /**
     * True once init has run, whether it finished normally or threw.
     */
    public boolean isInited() {
        return inited.get();
    }

}
