// Stand-in for the host platform's field edit: the control of a model field (its key is the field key).
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
}
