// Stand-in for the host platform's service locator; the license service answers the mode set here.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.license.api.ILicenseService;

public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();
    private static volatile int modeType = 1;

    static {
        SERVICES.put(ILicenseService.class, (ILicenseService) () -> modeType);
    }

    private ServiceFactory() {
    }

    /** Sets the platform mode that ILicenseService.getModeType() answers (default 1). */
    public static void setModeType(int mode) {
        modeType = mode;
    }

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(SERVICES.get(clazz));
    }
}
