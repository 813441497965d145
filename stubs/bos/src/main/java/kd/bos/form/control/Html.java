// Stand-in for the host platform's html control: keeps its content (the platform spells it "Conent").
package kd.bos.form.control;

public class Html extends Control {
    private String content;

    public String getConent() {
        return content;
    }

    public void setConent(String content) {
        this.content = content;
    }
}
