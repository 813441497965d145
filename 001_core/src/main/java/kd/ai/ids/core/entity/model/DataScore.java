/*
 * Holds a data-quality result as an overall score plus four part scores; all are boxed Doubles, so
 * any part that was never scored stays null instead of 0.
 */
package kd.ai.ids.core.entity.model;

/**
 * 数据质量评分：总分与离散度、异常值、缺失、数据量四项得分
 */
public class DataScore {
    /**
     * Set on its own: this class neither derives it from the four part scores nor checks that it
     * agrees with them.
     */
    private Double score;
    private Double dispersionScore;
    private Double outlierScore;
    private Double missingScore;
    private Double sizeScore;

    public Double getScore() {
        return score;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public Double getDispersionScore() {
        return dispersionScore;
    }

    public void setDispersionScore(Double dispersionScore) {
        this.dispersionScore = dispersionScore;
    }

    public Double getOutlierScore() {
        return outlierScore;
    }

    public void setOutlierScore(Double outlierScore) {
        this.outlierScore = outlierScore;
    }

    public Double getMissingScore() {
        return missingScore;
    }

    public void setMissingScore(Double missingScore) {
        this.missingScore = missingScore;
    }

    public Double getSizeScore() {
        return sizeScore;
    }

    public void setSizeScore(Double sizeScore) {
        this.sizeScore = sizeScore;
    }
}
