// Stand-in for the host platform's form metadata cache.
package kd.bos.form;

public class FormMetadataCache {
    private FormMetadataCache() {
    }

    /**
     * Any form id gives a new, empty FormConfig here, unlike the platform, which reads that form's
     * configuration.
     */
    public static FormConfig getFormConfig(String formId) {
        return new FormConfig();
    }
}
