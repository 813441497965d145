// Stand-in for the host platform's tenant description.
package kd.bos.tenant;

public class TenantInfo {
    private final String name;

    public TenantInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
