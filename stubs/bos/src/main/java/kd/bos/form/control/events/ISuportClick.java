// Stand-in for the host platform's clickable-control interface (sic).
package kd.bos.form.control.events;

public interface ISuportClick {
    void addClickListener(ClickListener listener);
}
