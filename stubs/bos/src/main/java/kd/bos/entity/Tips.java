// Stand-in for the host platform's control tips: the content is kept (the rest is display only).
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class Tips {
    private LocaleString content;

    public void setShowIcon(boolean showIcon) {
    }

    public void setType(String type) {
    }

    public void setIconClassName(String iconClassName) {
    }

    public void setTitle(LocaleString title) {
    }

    public LocaleString getContent() {
        return content;
    }

    public void setContent(LocaleString content) {
        this.content = content;
    }
}
