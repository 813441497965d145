/*
 * Mutable bean holding the five settings of a forecast target scheme: organisation and product
 * dimension types, time type, ftntype and value type. Each setting is one raw string; splitting it
 * is left to callers, and nothing here trims, validates or removes duplicates.
 */
package kd.ai.ids.core.entity.model;

/**
 * 预测目标方案；各值为逗号分隔的选项
 */
public class PredictTargetScheme {
    /**
     * An unset setting stays null rather than empty, so splitting code has to check for null
     * first.
     */
    private String fpredimentypeOrg;
    private String fpredimentypeProduct;
    private String fpretimetype;
    private String ftntype;
    private String fprevaluetype;

    public String getFpredimentypeOrg() {
        return fpredimentypeOrg;
    }

    public void setFpredimentypeOrg(String fpredimentypeOrg) {
        this.fpredimentypeOrg = fpredimentypeOrg;
    }

    public String getFpredimentypeProduct() {
        return fpredimentypeProduct;
    }

    public void setFpredimentypeProduct(String fpredimentypeProduct) {
        this.fpredimentypeProduct = fpredimentypeProduct;
    }

    public String getFpretimetype() {
        return fpretimetype;
    }

    public void setFpretimetype(String fpretimetype) {
        this.fpretimetype = fpretimetype;
    }

    public String getFtntype() {
        return ftntype;
    }

    public void setFtntype(String ftntype) {
        this.ftntype = ftntype;
    }

    public String getFprevaluetype() {
        return fprevaluetype;
    }

    public void setFprevaluetype(String fprevaluetype) {
        this.fprevaluetype = fprevaluetype;
    }
}
