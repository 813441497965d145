// Stand-in for the host platform's open style: how a form is shown (its style and target are display only).
package kd.bos.form;

public class OpenStyle {
    private ShowType showType = ShowType.MainNewTabPage;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public void setInlineStyleCss(StyleCss inlineStyleCss) {
    }

    public void setTargetKey(String targetKey) {
    }
}
