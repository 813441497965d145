// Stand-in for the host platform's wizard: keeps the current step the plug-in set.
package kd.bos.form.container;

import java.util.Map;

import kd.bos.form.control.events.WizardStepsListener;

public class Wizard extends Container {
    private Map<String, Object> currentStep;

    public void addWizardStepsListener(WizardStepsListener listener) {
        addListener(WizardStepsListener.class, listener);
    }

    public void setWizardCurrentStep(Map<String, Object> currentStep) {
        this.currentStep = currentStep;
    }
}
