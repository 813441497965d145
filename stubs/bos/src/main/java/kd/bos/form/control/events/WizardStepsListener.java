// Stand-in for the host platform's wizard steps listener.
package kd.bos.form.control.events;

public interface WizardStepsListener {
    void update(StepEvent e);
}
