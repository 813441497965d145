// Stand-in for the host platform's grid row-selection listener (nothing is fired through it here).
package kd.bos.form.control.events;

public interface SelectRowsEventListener {
}
