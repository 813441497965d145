// Stand-in for the host platform's inline style of a shown form (display only).
package kd.bos.form;

public class StyleCss {
    public void setWidth(String width) {
    }

    public void setHeight(String height) {
    }
}
