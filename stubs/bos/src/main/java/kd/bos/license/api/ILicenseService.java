// Stand-in for the host platform's license service.
package kd.bos.license.api;

public interface ILicenseService {
    /** The platform mode (1, 2, ...). */
    int getModeType();
}
