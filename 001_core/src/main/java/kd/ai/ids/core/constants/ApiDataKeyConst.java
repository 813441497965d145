/*
 * Defines the field-name strings as constants so that the same literal key is shared wherever a
 * data map or JSON object is built or read. Values are matched exactly and are case-sensitive.
 * Most are camelCase, and several differ from a neighbour only in case, a suffix or a prefix
 * letter. Every constant is a compile-time constant that Java copies into the classes using it, so
 * a changed value needs those classes recompiled.
 */
package kd.ai.ids.core.constants;

/**
 * 接口数据Key常量类
 */
public class ApiDataKeyConst {

    /**
     * The private constructor stops instantiation; only the static constants are meant to be used.
     */
    private ApiDataKeyConst() {
    }

  
    /**
     * The value keeps a capital I ("customerId"), so "customerid" would be a different key.
     */
    public static final String CUSTOMER_ID = "customerId";
    public static final String TENANT_ID = "tenantId";

    /**
     * Differs from APP_ID only by a trailing "s" in both name and value.
     */
    public static final String APP_IDS = "appIds";
    
    public static final String APP_ID = "appId";

    /** 应用名称 - 方案名称 语义中的  名称*/
    public static final String APP_NAME = "appName";


    public static final String SUB_SERVICE_ID = "subServiceId";

    /**
     * 订阅方案的名称
     */
    public static final String PRODUCT_NAME = "productName";

    /**
     * 业务名称
     */
    public static final String BUSSINESS_NAME = "bussinessName";

    /**
     * 订阅方案的描述
     */
    public static final String DESCRIPE = "descripe";

    /**
     * 选择维度 - 组织
     */
    public static final String FPREDIMENTYPE_ORG = "fpredimentypeOrg";
    /**
     * 选择维度 - 产品
     */
    public static final String FPREDIMENTYPE_PRODUCT = "fpredimentypeProduct";


    
    /**
     * 选择维度 - 组织 fname:组织名称
     */
    public static final String FPREDIMENTYPE_ORG_FNAME = "fpredimentypeOrgFname";
    /**
     * 选择维度 - 产品 fname:产品名称
     */
    public static final String FPREDIMENTYPE_PRODUCT_FNAME = "fpredimentypeProductFname";

    /**
     *  时日月
     */
    public static final String FPRETIMETYPE_FNAME = "fpretimetypeFname";


    /**
     * Pairs with FTNTYPE, whose value is this one followed by "type".
     */
    public static final String FTN = "ftn";


    /**
     * Follows the pattern of a base key plus "Fname": FPREVALUETYPE "fprevaluetype" becomes
     * "fprevaluetypeFname".
     */
    public static final String FPREVALUETYPE_FNAME = "fprevaluetypeFname";


    /**
     * FPRETIMETYPE_FNAME is this value with "Fname" appended.
     */
    public static final String FPRETIMETYPE = "fpretimetype";


    public static final String FTNTYPE = "ftntype";


    public static final String FPREVALUETYPE = "fprevaluetype";



    /**
     * LABEL and VALUE give the two field names of a label/value pair.
     */
    public static final String LABEL = "label";

    public static final String VALUE = "value";

    public static final String TITLE = "title";

    public static final String FTIME_LIST = "ftimeList";

    public static final String LINE_STYLE = "lineStyle";
    public static final String NAME = "name";

    /**
     * 数据字典 & 结果配置使用
     */
    public static final String NUMBER = "number";


    public static final String DATA = "data";


    public static final String TYPE = "type";


    public static final String VALUE_ARRAY = "valueArray";


    /**
     * The value starts with a lowercase "y" followed by a capital "A", and must be matched with
     * exactly that case.
     */
    public static final String Y_AXIS_INDEX = "yAxisIndex";


    public static final String BAR_WIDTH = "barWidth";


    public static final String TRIGGER = "trigger";


    public static final String AXIS_POINTER = "axisPointer";


    public static final String FORMATTER = "formatter";


    public static final String TOOLTIP = "tooltip";


    public static final String ICON = "icon";

    public static final String LEGEND = "legend";


    public static final String STACK = "stack";


    public static final String LINE_COLOR = "lineColor";


    public static final String SYMBOL = "symbol";


    public static final String SHOW = "show";


    public static final String AXIS_TICK = "axisTick";


    public static final String AXIS_LINE = "axisLine";


    public static final String SPLIT_LINE = "splitLine";


    public static final String AXIS_LABEL = "axisLabel";


    public static final String INTERVAL = "interval";

    /**
     * 用户信息
     */
    public static final String USER_NAME = "userName";


    public static final String PLATFORM_CODE = "platformCode";


    public static final String LAST_USER_ID = "lastUserId";


    public static final String LAST_USER_NAME = "lastUserName";


    public static final String TASK_TYPE = "taskType";


    public static final String ORG_ID = "orgId";


    public static final String DB_ID = "dbId";


    public static final String RETRY_TYPE = "retryType";


    public static final String MODEL_VERSION_ID = "modelVersionId";


    public static final String TASK_NAME = "taskName";


    public static final String EXECUTE_TYPE = "executeType";


    public static final String TENANT_NAME = "tenantName";

    /** 开始日期 */
    public static final String BEGIN_TIME = "beginTime";

    /** 结束日期 */
    public static final String END_TIME = "endTime";

    public static final String DESCRIPTION = "description";

    /**
     * boolean 图标是否展示，ids.json里面的参数
     */
    public static final String SHOW_TIP = "showTip";


    public static final String DESCRIPTION_CN = "descriptionCn";


    public static final String EXECUTE_INTERVAL = "executeInterval";


    public static final String EXECUTE_INTERVAL_UNIT = "executeIntervalUnit";


    public static final String EXECUTE_TIME = "executeTime";

    /**
     * 数据标详情 中的参数
     */
    public static final String MOD = "mod";


    public static final String STEP_INDEX = "stepIndex";


    /**
     * One of three keys, LOADED_STEP_INDEX_0 to LOADED_STEP_INDEX_2, whose values differ only in
     * the final digit 0, 1 or 2.
     */
    public static final String LOADED_STEP_INDEX_0 = "loadedStepIndex0";


    public static final String LOADED_STEP_INDEX_1 = "loadedStepIndex1";


    public static final String LOADED_STEP_INDEX_2 = "loadedStepIndex2";


    public static final String CHILDREN = "children";
    /**
     * 预测维度时间选择弹窗的请求参数
     */
    public static final String CREATETIME = "createtime";


    public static final String MODTIME = "modtime";


    public static final String ID = "id";


    public static final String ORDERANDFILTER = "orderAndFilter";


    public static final String ALLOW_ORDER = "allowOrder";


    public static final String ALLOW_FILTER = "allowFilter";


    public static final String FIELD_TYPE = "fieldType";


    /**
     * Unlike most values here, this one uses an underscore ("data_tag") rather than camelCase.
     */
    public static final String DATA_TAG = "data_tag";


    /**
     * The value is all lowercase, so it is a different key from MODELTYPEID ("modeltypeId").
     */
    public static final String FMODELTYPEID = "fmodeltypeid";

    /**
     * 过滤器传参字段
     */
    public static final String MODELTYPEID = "modeltypeId";


    public static final String NEEDFILTERITEM = "needFilterItem";


    public static final String PREDIMENTTYPE_ARRAY = "predimenttypeArray";


    public static final String FPREVALUETYPE_ARRAY = "fprevaluetypeArray";

    /**
     * 标签 - 标签id
     */
    public static final String LABEL_ID = "labelId";


    public static final String TENANT_DTO = "tenantDTO";


    public static final String DATA_CENTER = "dataCenter";


    public static final String AUTHORITY_CLIENT_ID = "authorityClientId";

    /**
     * 产品的版本id
     */
    public static final String PRODUCT_VERSION = "productVersion";

    /**
     * 产品的版本更新时间
     */
    public static final String PRODUCT_VERSION_UTIME = "productVersionUtime";


    public static final String DATA_CENTER_ID = "dataCenterId";


    public static final String CLIENT_ID = "clientId";


    public static final String EXECUTE_USER_ID = "executeUserId";


    public static final String IS_UNIT_TEST = "isUnitTest";


    public static final String CTIME = "ctime";


    public static final String STATUS = "status";


    public static final String CUSTOMER_NAME = "customerName";


    public static final String TENANT_SOURCE = "tenantSource";


    public static final String TENANT_DESC = "tenantDesc";


    public static final String TENANT_AREA = "tenantArea";


    public static final String LABELS = "labels";


    public static final String CONTENT = "content";

    /**
     * 预测维度组合
     */
    public static final String FPREVALUETYPE_KEY = "fprevaluetypeKey";


    /** 回参是 data 的 key值 */
    public static final String RESULT = "result";

    /** 回参是 List 的 key值 */
    public static final String RECORDS = "records";

    /** 销售计划吻合度分析 和 销售贡献度分析的回参中的 扩展字段*/
    public static final String FIELDS = "fields";

    public static final String TOTAL = "total";

    public static final String CURRENT = "current";

    public static final String SIZE = "size";

    public static final String PAGES = "pages";

    /**
     * Combines FMODELTYPEID's all-lowercase value with the "Fname" suffix, giving
     * "fmodeltypeidFname".
     */
    public static final String FMODELTYPEID_FNAME = "fmodeltypeidFname";

    /**
     * 返回值 常量提取
     */
    public static final String ERRCODE = "errcode";


    public static final String STATE = "state";


    public static final String REMAINING_SECONDS = "remainingSeconds";

    public static final String COLOR = "color";

    public static final String ALGORITHM_ID = "algorithmId";

    public static final String RESULT_CONFIG = "resultConfig";

    public static final String RESULT_TYPE_ID = "resultTypeId";

    /** 方案编码 */
    public static final String FSCHEME_NUMBER = "fschemeNumber";

    /** 分析维度 */
    public static final String FDIMTYPE = "fdimtype";

    /** 分析维度,2维1级分类*/
    public static final String FDIM1LEVELLIST = "fdim1levelList";

    /** 分析维度,2维2级分类*/
    public static final String FDIM2LEVELLIST = "fdim2levelList";

    /** 时间维度筛选 */
    public static final String FTIMETYPE = "ftimetype";

    /** 查询条件 */
    public static final String SEARCH = "search";

    /**
     * A separate key from NAME ("name") because of the leading "f"; FNUMBER and NUMBER differ the
     * same way.
     */
    public static final String FNAME = "fname";

    public static final String FNUMBER = "fnumber";

    public static final String ID_NAME_LIST = "idNameList";

    public static final String DATA_PERIOD = "dataPeriod";

    public static final String SUMMARY_DATA = "summaryData";

    public static final String GRAPH_DATA = "graphData";

    public static final String FDIMVALUE_FORMAT = "fdimvalueFormat";

    public static final String FUNIT = "funit";

    public static final String FDIMPERCENT = "fdimpercent";

    /**
     * FPREDIMENTYPE_CODE_NAME is this value with "Name" appended.
     */
    public static final String FPREDIMENTYPE_CODE = "fpredimentypeCode";

    public static final String FPREDIMENTYPE_CODE_NAME = "fpredimentypeCodeName";

    public static final String FBIZTIME = "fbiztime";

    public static final String FDATE = "fdate";

    public static final String TAG_LIST = "tagList";

    public static final String FCUSTOMTAG = "fcustomTag";

    public static final String DIMLEVEL = "dimLevel";

    public static final String FLAST_UPDATE_TIME = "flastUpdateTime";

    public static final String LIST_TYPE = "listType";

    public static final String CONTAINER_ID = "containerId";

    public static final String CHART_TYPE = "chartType";

    public static final String SHOW_HOME_PAGE = "showHomePage";

    public static final String PARAMS = "params";

    public static final String EXPORT_DATE = "exportDate";

    /**
     * The last key, "commonTaskRebuild", is camelCase like most values here.
     */
    public static final String COMMON_TASK_REBUILD = "commonTaskRebuild";
}
