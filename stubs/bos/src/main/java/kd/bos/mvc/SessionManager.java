// Stand-in for the host platform's session manager: finds the open views by page id.
package kd.bos.mvc;

import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public IFormView getViewNoPlugin(String pageId) {
        return FormView.find(pageId);
    }
}
