// Stand-in for the host platform's form configuration (here only the form id).
package kd.bos.form;

public class FormConfig {
    private final String formId;

    public FormConfig(String formId) {
        this.formId = formId;
    }
}
