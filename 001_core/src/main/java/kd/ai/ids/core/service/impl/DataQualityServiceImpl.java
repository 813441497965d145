/*
 * Scores how usable an entity's stored data is by querying all of its rows: header fields in one
 * query and each entry collection in its own query, all feeding one shared Stats accumulator.
 * calcScore turns the accumulated counts into four sub-scores and their mean, each rounded to one
 * decimal.
 */
package kd.ai.ids.core.service.impl;

import java.util.ArrayList;
import java.util.List;

import kd.ai.ids.core.entity.model.DataScore;
import kd.ai.ids.core.service.IDataQualityService;
import kd.ai.ids.core.utils.EntityUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据质量：行数统计与数据评分（离散度、异常值、缺失值、数据量），各项 0-100 分，总分取四项平均。
 */
public class DataQualityServiceImpl implements IDataQualityService {
    private static final Log log = LogFactory.getLog(DataQualityServiceImpl.class);

    /** 行数达到该值时数据量得满分 */
    private static final int FULL_SIZE_ROWS = 1000;

    @Override
    public int count(String entity) {
        // Loads only the id of every header row, with no filter, and returns how many were loaded;
        // entry rows are not counted.
        return QueryServiceHelper.query(entity, "id", new QFilter[0]).size();
    }

    @Override
    public DataScore calcScore(String entity) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        Stats stats = new Stats();
        // 表头字段一次查询，每个分录按 "分录.字段" 查询（每个分录行一行）
        stats.add(entity, "", type.getProperties());
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                stats.add(entity, p.getName() + ".", ((DynamicCollectionProperty) p).getItemType().getProperties());
            }
        }
        // The size score uses the header row count only, while the missing and outlier figures
        // also include entry rows.
        int rowCount = count(entity);
        // Dispersion below: two numeric fields with coefficients of variation 0.5 and 1.5 give
        // cvSum 2, mean 1 and score 100 / 2 = 50; no numeric field gives 0 instead of dividing by
        // zero.
        DataScore score = new DataScore();
        // 离散度：变异系数越大，得分越低
        score.setDispersionScore(stats.numericFields == 0 ? 0d : round(100 / (1 + stats.cvSum / stats.numericFields)));
        // Example: 1000 numeric values with 5 beyond 3σ give 100 × 0.995 = 99.5.
        score.setOutlierScore(stats.numericValues == 0 ? 0d : round(100 * (1 - (double) stats.outliers / stats.numericValues)));
        // Counts every field, numeric or not; 200 blanks among 4000 cells give 95.0.
        score.setMissingScore(stats.cells == 0 ? 0d : round(100 * (1 - (double) stats.emptyCells / stats.cells)));
        // Grows linearly up to the cap: 250 rows give 25.0, and 1000 or more give 100.0.
        score.setSizeScore(round(100 * Math.min(1d, (double) rowCount / FULL_SIZE_ROWS)));
        // Averages the already rounded sub-scores and rounds again, e.g. (50 + 99.5 + 95 + 25) / 4
        // = 67.375 → 67.4.
        score.setScore(round((score.getDispersionScore() + score.getOutlierScore() + score.getMissingScore() + score.getSizeScore()) / 4));
        log.info("calcScore {} rows:{} score:{}", entity, rowCount, score.getScore());
        return score;
    }

    /** 各字段值的统计累计 */
    private static class Stats {
        int cells;
        int emptyCells;
        int numericFields;
        int numericValues;
        int outliers;
        double cvSum;

        /**
         * Selects every non-collection property in one query, prefixed with "entry." for entry
         * fields, then folds each column into the counters; collection properties are left out of
         * the select.
         */
        void add(String entity, String prefix, List<IDataEntityProperty> props) {
            List<IDataEntityProperty> fields = new ArrayList<>();
            List<String> select = new ArrayList<>();
            for (IDataEntityProperty p : props) {
                if (!(p instanceof DynamicCollectionProperty)) {
                    fields.add(p);
                    select.add(prefix + p.getName());
                }
            }
            DynamicObjectCollection rows = QueryServiceHelper.query(entity, StringUtils.join(select, ","), new QFilter[0]);
            for (IDataEntityProperty field : fields) {
                String type = EntityUtils.getFieldTypeNameByDp(field);
                // 只统计数量、金额类字段；LONG 多为主键和基础资料引用，不参与
                boolean numeric = "DECIMAL".equals(type) || "INT".equals(type);
                List<Double> values = new ArrayList<>();
                for (DynamicObject row : rows) {
                    Object v = row.get(prefix + field.getName());
                    cells++;
                    // Null or whitespace-only values count as empty and never enter the numeric
                    // list.
                    if (v == null || StringUtils.isBlank(v.toString())) {
                        emptyCells++;
                    } else if (numeric) {
                        values.add(Double.parseDouble(v.toString()));
                    }
                }
                // A field with no non-empty numeric value, which includes every non-numeric field,
                // adds nothing to the dispersion or outlier totals.
                if (values.isEmpty()) {
                    continue;
                }
                double mean = values.stream().mapToDouble(Double::doubleValue).average().getAsDouble();
                // Population standard deviation (divides by n), so a single value or all-equal
                // values give sd 0 and therefore no outliers.
                double sd = Math.sqrt(values.stream().mapToDouble(x -> (x - mean) * (x - mean)).average().getAsDouble());
                numericFields++;
                // A zero mean adds 0 to cvSum while the field is still counted, which raises the
                // dispersion score.
                cvSum += mean == 0 ? 0 : sd / Math.abs(mean);
                numericValues += values.size();
                // 3σ 之外视为异常值
                outliers += values.stream().filter(x -> Math.abs(x - mean) > 3 * sd).count();
            }
        }
    }

    /**
     * Rounds half up to one decimal: 87.46 → 874.6 → 875 → 87.5.
     */
    private static Double round(double v) {
        return Math.round(v * 10) / 10d;
    }
}
