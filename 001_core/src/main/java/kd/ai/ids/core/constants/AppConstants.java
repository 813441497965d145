/*
 * Holds constants shared across the intelligent data service app: entity and form ids,
 * scheduled-job settings, date patterns, option-label maps for forecast schemes and groups of SQL
 * type codes. The maps and lists are filled once by the static blocks when the class loads, and
 * all callers share them; nothing here stops later changes. DEFAULT_CONNECTION_TIMEOUT is also
 * read once at class load, and Integer.getInteger falls back to 3000 if the property is missing or
 * is not a valid integer. tenantModelEntityIdList comes from Arrays.asList, so it has a fixed
 * size: add or remove throws UnsupportedOperationException.
 */
package kd.ai.ids.core.constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 项目全局静态变量，请将不便于归类的常量放在这里。<br>
 * 
 * @see kd.ai.ids.core.enumtype.ModelTypeIdEnum
 */
public class AppConstants {

    /**
     * The private constructor stops instantiation from outside, so the class is only a holder of
     * static members.
     */
    private AppConstants() {
    }

    /**
     * 租户领域模型同步的宿主业务实体：销售订单、物料、物料分组、客户、业务单元
     */
    public static final List<String> tenantModelEntityIdList = Arrays.asList("sm_salorder", "bd_material", "bd_materialgroup", "bd_customer", "bos_org");

    public static final String IDS_APP_ID = "1ZY6U=RCHA6Y";
    public static final String IDS_APP_NUMBER = "ids";

    // 数据应用
    public static final String IDS_DATAAPP_IDS_RESULT = "ids_result_all";

    // 实体id
    public static final String ENTITY_ID_IDS_BIZ_ASSOCIATE_SCHEME = "ids_biz_associate_scheme";
    public static final String ENTITY_ID_IDS_FIELD_MAPPING_ENTRY = "field_mapping_entry";
    public static final String ENTITY_ID_IDS_OUTLIER_MARK_DETAIL = "ids_outlier_mark_detail";

    // 作业id
    public static final String IDS_COMMON_JOB_ID = "ids_common_maintain_job_id";
    public static final String IDS_COMMON_PLAN_ID = "ids_common_maintain_plan_id";
    /**
     * The two suffixes differ only in J versus P; they must stay different, or a job suffix could
     * not be told apart from a plan suffix.
     */
    public static final String IDS_JOB_SUFFIX = "_SKDJ_S";
    public static final String IDS_PLAN_SUFFIX = "_SKDP_S";
    
    // 作业配置参数
    // 作业计划 定时执行时间
    public static final String IDS_COMMON_PLAN_EXECUTE_TIME = "21:00:02"; //21:00 执行定时任务
    // 作业计划结束时间（默认9999-12-31 23:59:59）
    public static final String IDS_COMMON_PLAN_END_TIME = "9999-12-31 23:59:59";
    // 作业计划 执行主要任务名称
    public static final String IDS_COMMON_TASK_NAME = "智能数据服务_定时维护任务";
    // 作业执行类名
    public static final String IDS_JOB_EXECUTION_PLUGIN = "kd.ai.ids.plugin.job.TaskExecutionJobPlugin";

    // 从系统属性获取连接超时，默认3000
    public static final int DEFAULT_CONNECTION_TIMEOUT = Integer.getInteger("httpclient.connectionTimeout", 3000);


    /* 表名称 */
    /**
     * 预测结果表 T_IDS_RESULT
     */
    public static final String IDS_TABLE_NAME_IDS_RESULT = "T_IDS_RESULT";

    /* 日期格式 */
    public static final String NORMAL_DATE_FORMAT_NO_SPLIT = "yyyyMMdd";
    public static final String NORMAL_DATE_FORMAT = "yyyy-MM-dd";
    public static final String NORMAL_DATE_FORMAT_SHORT = "yy-MM-dd";
    public static final String NORMAL_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * In these three patterns the digits and colons are literal text to a date formatter, so only
     * the date part varies: any time on a given day formats to that day with 00:00:00, 23:59:59 or
     * 23:00:00.
     */
    public static final String NORMAL_DATETIME_FORMAT_BEGINOFDAY = "yyyy-MM-dd 00:00:00";
    public static final String NORMAL_DATETIME_FORMAT_ENDOFDAY = "yyyy-MM-dd 23:59:59";
    public static final String NORMAL_DATETIME_FORMAT_OFDAY_23 = "yyyy-MM-dd 23:00:00";
    public static final String NORMAL_DATETIME_MS_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    // 单据
    public static final String KEY_FORMID_IDS_SERVICE_AGREEMENT = "ids_service_agreement";//服务协议
    public static final String KEY_FORMID_IDS_APPLICATION_CONFIG = "ids_application_config";//应用配置
    public static final String KEY_FORMID_IDS_SALE_FORECAST_HOME = "ids_sale_forecast_home";//销量预测首页(单例表单)

    // 服务菜单树
    public static final String KEY_TREE_MENU_NODE_ID_SALES_FORECAST = "1372405781785266176";
    /**
     * These node ids are kept as strings; each is a 19-digit number that fits in a long but not in
     * an int, so any numeric parse needs Long.
     */
    public static final String KEY_TREE_MENU_NODE_ID_DATA_ANALYSIS_REPORT = "1399091351399713792";

    // 服务树
    public static final String KEY_TREE_MENU_NODE_ID_SALE_FORECAST_HOME_DIR = "1510043386243974144";//销量预测=》销量预测
    public static final String KEY_TREE_MENU_NODE_ID_SALE_FORECAST_HOME_PAGE = "1509488229718473728";//销量预测 => 销量预测配置页

    // 预测对象{orgDim:组织维度,productDim:产品维度}
    public static final Map<String, String> orgDimKvMap = new HashMap<>();
    public static final Map<String, String> productDimKvMap = new HashMap<>();
    // 预测周期{month:月,week:周,date:日}
    public static final Map<String, String> predictPeriodKvMap = new HashMap<>();

    // 预测长度{3:3个月,7:未来7天,4:未来4周}
    public static final Map<String, String> predictLengthKvMap = new HashMap<>();

    // 预测取值{fqty_fallamount:数量/价税合计,fqty_famount_fallamount:数量/金额/价税合计}
    public static final Map<String, String> predictValueKvMap = new HashMap<>();

    // 预测取值选择{org_dim:组织维度,product_dim:产品维度,predict_period:预测周期,predict_length:预测长度,predict_value:预测取值}
    public static final Map<String, Map<String, String>> predictTargetSchemeTypeKvMap = new HashMap<>();

    // 业务关联方案界面预测值类型选择
    public static final Map<String, String> prevaluetypeFilterKvMap = new HashMap<>();

    static {
        // Keys for combined dimensions join field names with underscores, so fsaleorgid_fcustid
        // pairs sales org with customer, and each value is the label shown. Because these are
        // HashMaps, iteration does not follow this insertion order.
        orgDimKvMap.put("fsaleorgid","销售组织");
        orgDimKvMap.put("fsaleorgid_fcustid","销售组织+客户");
        orgDimKvMap.put("fsaleorgid_fsaledeptid","销售组织+销售部门");
        orgDimKvMap.put("fsaleorgid_fcustgroup","销售组织+客户分组");

        productDimKvMap.put("fmaterialid","物料");
        productDimKvMap.put("fmaterialgroup","物料分组");
        productDimKvMap.put("fsalgroup","销售分组");

        predictPeriodKvMap.put("fmonth","月");
        predictPeriodKvMap.put("fweek","周");
        predictPeriodKvMap.put("fdate","日");

        // The key is only a count, and the unit comes from the label: 3 means months, 7 days and 4
        // weeks. A count that is not listed, such as "6", gives null.
        predictLengthKvMap.put("3","T+3(未来3个月)");
        predictLengthKvMap.put("7","T+7(未来7天)");
        predictLengthKvMap.put("4","T+4(未来4周)");

        // Both keys start with fqty and end with fallamount, and the second one adds famount
        // between them.
        predictValueKvMap.put("fqty_fallamount","数量/价税合计(本位币)");
        predictValueKvMap.put("fqty_famount_fallamount","数量/金额(本位币)/价税合计(本位币)");

        // The outer map holds references, not copies, so later changes to the five maps above show
        // through it. For example, get("predict_period").get("fweek") returns 周.
        predictTargetSchemeTypeKvMap.put("org_dim",orgDimKvMap);
        predictTargetSchemeTypeKvMap.put("product_dim",productDimKvMap);
        predictTargetSchemeTypeKvMap.put("predict_period",predictPeriodKvMap);
        predictTargetSchemeTypeKvMap.put("predict_length",predictLengthKvMap);
        predictTargetSchemeTypeKvMap.put("predict_value",predictValueKvMap);

        // Only these three value types are offered, and a lookup with any other key returns null.
        prevaluetypeFilterKvMap.put("fqty","数量");
        prevaluetypeFilterKvMap.put("famount_lc","金额（本位币）");
        prevaluetypeFilterKvMap.put("fallamount_lc","价税合计(本位币)");
    }

    /**
     * 预测结果 S3Url
     */
    public static final String IDS_RESULT_S3_URL = "https://bj2-api.example/dap/get";

    // 实体id相关起
    // 	模型预测中间数据和结果集单据
    public static final String FORMID_IDS_PREDICT_DETAILS = "ids_predict_details";

    // 模型/算法预测明细表
    public static final String FORMID_IDS_PREDICT_DETAIL_LIST = "ids_predict_detail_list";

    // 实体id相关终

    // 字段相关起

    // 状态
    public static final String FIELD_KEY_STATUS = "status";

    // 字段相关终

    // 方案编码前缀
    public static final String SCHEME_CODE_PREFIX = "SCHEME-";

    // 解析条件参数固定值
    public static final List<Integer> INT_LIST = new ArrayList<>();
    /**
     * Like INT_LIST, these lists hold Integer java.sql.Types codes, whatever their names say. Each
     * one is filled by the static block that follows its declaration.
     */
    public static final List<Integer> LONG_LIST = new ArrayList<>();
    public static final List<Integer> FLOAT_LIST = new ArrayList<>();
    public static final List<Integer> CHAR_LIST = new ArrayList<>();
    public static final List<Integer> DATE_LIST = new ArrayList<>();
    public static final List<Integer> DATETIME_LIST = new ArrayList<>();

    //条件是[整型]、[布尔类型]、[选择项]，java.sql.Types类型数字表示
    static {

        // The six lists are disjoint, so a type code falls in at most one of them. A code found in
        // none, such as LONGVARCHAR (-1), matches no list.
        INT_LIST.add(-7);//Bit
        INT_LIST.add(-6);//TinyInt
        INT_LIST.add(5);//SmallInt
        INT_LIST.add(4);//Integer

    }

    //条件是[长整型]，java.sql.Types类型数字表示
    static {

        LONG_LIST.add(-5);//BigInt

    }

    //条件是[数字型]、[定点小数类型]、[浮点类型]、[双精度浮点类型]，java.sql.Types类型数字表示
    static {

        FLOAT_LIST.add(6);//Float
        FLOAT_LIST.add(7);//Real
        FLOAT_LIST.add(8);//Double
        FLOAT_LIST.add(2);//Numeric
        FLOAT_LIST.add(3);//Decimal

    }

    //条件是[文本]、[多行文本]、[高级文本]、[基础资料]、[基础资料分录]、[辅助资料]，java.sql.Types类型数字表示
    static {

        CHAR_LIST.add(1);//Char
        CHAR_LIST.add(-15);//NChar
        CHAR_LIST.add(12);//VarChar
        CHAR_LIST.add(-9);//NVarChar
        CHAR_LIST.add(-16);//LongNVarChar

    }

    //条件是[日期型]，java.sql.Types类型数字表示
    static {

        DATE_LIST.add(91);//Date
    }

    //条件是[日期时间型]，java.sql.Types类型数字表示
    static {

        // Timestamp has its own list apart from Date, so a date-time condition can be told apart
        // from a date-only one by its type code.
        DATETIME_LIST.add(93);//Timestamp

    }


    /**
     * 算法、模型版本所反馈的error字段的key值
     */
    public static final String[] ALGORITHM_ERROR_ARR = {"me", "mpe", "mae", "mape", "wmape"};


    /**
     * 纵向显示预测结果，两个模板固定字段
     */
    public static final String[] PREDICT_DETAIL_SUMMARY_FIELD_ARR = {"actvalue", "prevalue", "prevalue1", "prevalue2", "prevalue3", "prevalue4"};
    /**
     * The summary array holds six fields, the actual value plus prevalue and prevalue1 to
     * prevalue4. markcount is kept apart in this one-element array.
     */
    public static final String[] PREDICT_DETAIL_FIXED_FIELD_ARR = {"markcount"};


    /**
     * Neither '-' nor '>' is a regex metacharacter outside brackets, and '=' is not one either, so
     * regex-based split or replaceAll calls read both strings literally.
     */
    public static final String SPLIT_ARROW = "->";
    public static final String SPLIT_ARROW_REPLACE = "====";

    public static final String IDS_QUERY_TASK_SCHEDULE_TYPE_ID_SUFFIX = "_r";


}
