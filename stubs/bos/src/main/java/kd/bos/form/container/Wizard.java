// Stand-in for the host platform's wizard (its current step is display only).
package kd.bos.form.container;

import java.util.Map;

import kd.bos.form.control.events.WizardStepsListener;

public class Wizard extends Container {
    public void addWizardStepsListener(WizardStepsListener listener) {
        addListener(WizardStepsListener.class, listener);
    }

    public void setWizardCurrentStep(Map<String, Object> currentStep) {
    }
}
