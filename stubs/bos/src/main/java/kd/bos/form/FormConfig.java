// Stand-in for the host platform's form configuration (nothing of it is read).
package kd.bos.form;

public class FormConfig {
}
