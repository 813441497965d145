/*
 * Immutable value for one data-quality check, made of a code, a display name, a score and a
 * percent; values are fixed by the constructor and read back only through getters.
 */
package kd.ai.ids.core.entity.model;

/**
 * 数据质量检查项，序列化后交给前端自定义控件显示
 */
public class DataScoreCheckItem {
    private final String code;
    private final String name;
    private final Double score;
    private final Double percent;

    /**
     * Arguments are stored as given, and nulls are accepted.
     */
    public DataScoreCheckItem(String code, String name, Double score, Double percent) {
        this.code = code;
        this.name = name;
        this.score = score;
        this.percent = percent;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public Double getScore() {
        return score;
    }

    public Double getPercent() {
        return percent;
    }
}
