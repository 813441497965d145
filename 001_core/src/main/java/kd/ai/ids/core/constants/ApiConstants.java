/*
 * Holds the request paths of the service endpoints as string constants. Every value starts with
 * "/ids/" and carries no scheme or host. The second segment groups them: auth for token endpoints,
 * ids for subscription, tenant and task endpoints, clientproxy for run logs, agreements and tenant
 * extras, data for analysis results, plus label and dataapp. Each constant is a compile-time
 * constant that Java copies into the classes using it, so changing a value needs those classes
 * recompiled.
 */
package kd.ai.ids.core.constants;

/**
 * 接口常量类
 */
public class ApiConstants {

    /**
     * The private constructor stops instantiation; the class is only a holder for static values.
     */
    private ApiConstants() {
    }

    /**
     * 标识接口编号 获取appToken地址
     */
    public static final String GET_APP_TOKEN = "/ids/auth/common/authority/getAppToken";

    /**
     * 标识接口编号 校验appToken地址
     */
    public static final String CHECK_APP_TOKEN = "/ids/auth/common/authority/checkAppToken";

    /**
     * 标识接口编号 获取认证token
     */
    public static final String GET_ACCESS_TOKEN = "/ids/auth/common/authority/getAccessToken";

    /**
     * 标识接口编号 校验认证token
     */
    public static final String CHECK_ACCESS_TOKEN = "/ids/auth/common/authority/checkAccessToken";

    /**
     * 标识接口编号：获取用户所有订阅方案列表
     */
    public static final String IDS_API_APP_CUSTOMER_SUB_LIST = "/ids/ids/app/customer/sub/list";

    /**
     * 标识接口编号：查询智能分析模型列表
     */
    public static final String IDS_APP_CUSTOMER_MODEL_LIST = "/ids/ids/app/customer/model/list";

    /**
     * 标识接口编号：查询智能分析任务状态
     **/
    public static final String IDS_APP_CUSTOMER_TASK_QUERY = "/ids/ids/app/customer/task/query";
    

    /**
     * 标识接口编号：同步分类分组目录
     **/
    public static final String IDS_ENTITY_CATALOG_SYNC = "/ids/ids/entity/catalog/sync";

    /**
     * 标识接口编号：同步智能分析所需要的单据结构接口
     */
    public static final String IDS_ENTITY_STRUCT_SYNC = "/ids/ids/entity/struct/sync";

    /**
     * 标识接口编号：查询租户信息
     */
    public static final String IDS_TENANT_QUERY = "/ids/ids/tenant/query";
    
    /**
     * 标识接口编号：同步租户信息
     */
    public static final String IDS_TENANT_ADD = "/ids/ids/tenant/add";

    /**
     * 标识接口编号：订閱智能分析方案
     */
    public static final String IDS_APP_CUSTOMER_SUB_ADD = "/ids/ids/app/customer/sub/add";

    /**
     * 标识接口编号：订閱方案在线升级
     */
    public static final String IDS_APP_CUSTOMER_SUB_ONLINE = "/ids/ids/app/customer/sub/online";

    /**
     * 标识接口编号：取消订阅方案
     */
    public static final String IDS_APP_CUSTOMER_SUB_CANCEL = "/ids/ids/app/customer/sub/cancel";
    
    /**
     * 标识接口编号：查询客户的运行记录列表
     */
    public static final String IDS_CLIENTPROXY_EXECUTE_LOG_LIST = "/ids/clientproxy/execute/log/list";
    
    /**
     * 标识接口编号：查询子调度的运行记录列表
     */
    public static final String IDS_CLIENTPROXY_EXECUTE_DETAIL_LOG_LIST = "/ids/clientproxy/execute/detail/log/list";
    
    /**
     * Unlike the other clientproxy paths here, this one sits under "/sync/"; it ends in "list"
     * like the log list paths.
     */
    public static final String IDS_CLIENTPROXY_SYNC_MODEL_POLICY_LIST = "/ids/clientproxy/sync/model/policy/list";

    /**
     * Shares the "/ids/clientproxy/subservice/" prefix with
     * IDS_CLIENTPROXY_SUBSERVICE_CONFIG_STATUS; only the trailing segments differ.
     */
    public static final String IDS_CLIENTPROXY_SUBSERVICE_GET = "/ids/clientproxy/subservice/get";

    /** 标识接口编号：自定义数据检测详情*/
    public static final String IDS_CLIENTPROXY_SUBSERVICE_CONFIG_STATUS = "/ids/clientproxy/subservice/config/status";

    /**
     * Shares the "/ids/clientproxy/execute/log/" prefix with IDS_CLIENTPROXY_EXECUTE_LOG_LIST and
     * differs only in the final "init" segment.
     */
    public static final String IDS_CLIENTPROXY_EXECUTE_LOG_INIT = "/ids/clientproxy/execute/log/init";

    /**
     * Adds the two segments "update/status" after the run-log prefix, so the path is one level
     * deeper than the init and list paths.
     */
    public static final String IDS_CLIENTPROXY_EXECUTE_LOG_UPDATE_STATUS = "/ids/clientproxy/execute/log/update/status";
   
    /**
     * Mirrors IDS_CLIENTPROXY_EXECUTE_LOG_INIT but with "detail" inserted after "execute", which
     * gives the detail-log family its own "/execute/detail/log/" prefix.
     */
    public static final String IDS_CLIENTPROXY_EXECUTE_DETAIL_LOG_INIT = "/ids/clientproxy/execute/detail/log/init";
    
    /**
     * Ends in "inc/count" under the detail-log prefix and has no counterpart among the run-log
     * paths.
     */
    public static final String IDS_CLIENTPROXY_EXECUTE_DETAIL_LOG_INC_COUNT = "/ids/clientproxy/execute/detail/log/inc/count";
    
    /**
     * Matches IDS_CLIENTPROXY_EXECUTE_LOG_UPDATE_STATUS segment for segment except for the added
     * "detail".
     */
    public static final String IDS_CLIENTPROXY_EXECUTE_DETAIL_LOG_UPDATE_STATUS = "/ids/clientproxy/execute/detail/log/update/status";
    
    /**
     * The last of the detail-log paths, ending in the single segment "last".
     */
    public static final String IDS_CLIENTPROXY_EXECUTE_DETAIL_LOG_LAST = "/ids/clientproxy/execute/detail/log/last";
   
    /** 结果导出 */
    public static final String IDS_CLIENTPROXY_RESULT_EXPORT_LOG_LIST = "/ids/clientproxy/result/export/log/list";

    /**
     * 执行参数 刷入 参数
     */
    public static final String IDS_APP_CUSTOMER_TASK_PARAM_GET = "/ids/ids/app/customer/task/param/get";

    /**
     * 获取指定订阅方案的接入数据配置信息
     */
    public static final String IDS_APP_CUSTOMER_MODEL_CLOUD_GET = "/ids/ids/app/customer/model/cloud/get";

    /**
     * 上传数据文件
     */
    public static final String IDS_OBJECT_AUTH_UPLOAD_PATH = "/ids/ids/object/auth/upload/path";
    
    /**
     * 下载数据文件
     */
    public static final String IDS_OBJECT_AUTH_DOWNLOAD_PATH = "/ids/ids/object/auth/dowload/path";

    /**
     * 提交执行任务请求
     */
    public static final String IDS_APP_CUSTOMER_TASK_RUNWORK = "/ids/ids/app/customer/task/runwork";

    /**
     * 获取任务列表
     */
    public static final String IDS_APP_CUSTOMER_TASK_QUERYBATCH = "/ids/ids/app/customer/task/querybatch";

    /**
     * 获取模型信息
     */
    public static final String IDS_TENANT_MODEL_INFO = "/ids/ids/tenant/model/info";

    /**
     * 更新任务状态
     */
    public static final String IDS_APP_CUSTOMER_TASK_MOD = "/ids/ids/app/customer/task/mod";

    /**
     * 获取标签关联列表
     */
    public static final String IDS_LABEL_RELATION_LIST_BIZ_TAG = "/ids/label/relation/list/biz/tag";

    /**
     * 标签保存
     */
    public static final String IDS_LABEL_SAVE = "/ids/label/save";

    /**
     * 获取附加数据，获取当前租户订阅方案数列表
     */
    public static final String IDS_DATAAPP_APP_SELECTOR = "/ids/dataapp/app/selector";

    /**
     * 协议授权信息查询
     */
    public static final String IDS_CLIENTPROXY_AGREEMENT_GRANT_INFO_GET = "/ids/clientproxy/agreement/info/get";

    /**
     * 协议授权信息保存
     */
    public static final String IDS_CLIENTPROXY_AGREEMENT_GRANT_ADD = "/ids/clientproxy/agreement/grant/add";

    /**
     * 授权信息取消
     */
    public static final String IDS_CLIENTPROXY_AGREEMENT_GRANT_CANCEL = "/ids/clientproxy/agreement/grant/cancel";

    /**
     * 表单中，当前租户授权信息查询
     */
    public static final String IDS_CLIENTPROXY_AGREEMENT_GRANT_GET = "/ids/clientproxy/agreement/grant/get";

    /**
     * 附加数据
     */
    public static final String IDS_CLIENTPROXY_DATAAPP_GET = "/ids/clientproxy/dataapp/get";

    /** 表单数据初始化 获取按钮名称 */
    public static final String IDS_DATA_PREDICT_TARGET_SCHEME_GET = "/ids/data/predict/target/scheme/get";

    /** 表单-方案管理中的方案列表下拉*/
    public static final String IDS_DATA_MODSCHEME_SELECT_KEY = "/ids/data/modscheme/select/key";

    //预测目标页面---点击组合方案保存之前，调用保存方案
    public static final String IDS_DATA_PREDICT_TARGET_SCHEME_SAVE = "/ids/data/predict/target/scheme/save";

    //预测目标页面---点击重新组合方案之后，点击确定，选择方案的下拉框
    public static final String IDS_DATA_MOD_SCHEME_SELECT_LIST = "/ids/data/mod/scheme/select/list";

    //预测目标页面---预测目标过滤按钮请求（需要传页面选中的方案）
    public static final String IDS_DATA_ANARESULTS_FILTER_ITEM = "/ids/data/anaresults/filter/item";

    //预测目标页面---点击预测目标过滤之后，级联下级的过滤条件
    public static final String IDS_DATA_ANARESULTS_FILTER_ITEM_VALUE_LEVEL = "/ids/data/anaresults/filter/item/value/level";

    //预测目标页面---点击曲线类型在线预测按钮之后---获取当年实时预估走势图
    public static final String IDS_DATA_ANARESULTS_YEAR_TREND = "/ids/data/anaresults/year/trend";

    //预测目标页面---点击曲线类型弹窗查看按钮之后---获取上一年表现走势图
    public static final String IDS_DATA_ANARESULTS_LAST_TREND = "/ids/data/anaresults/last/trend";

    //预测目标页面---点击查看详情按钮之后---获取查看详情列表数据
    public static final String IDS_DATA_ANARESULTS_LAST_DETAIL_LIST = "/ids/data/anaresults/last/detail/list";

    //预测目标页面---点击查看详情按钮详情列表的tab-【异常点】
    public static final String IDS_DATA_ANARESULTS_LAST_DETAIL_OUTLIER_LIST = "/ids/data/anaresults/last/detail/outlier/list";

    //预测目标页面---点击查看详情按钮详情列表的多选按钮-【计算合计】
    public static final String IDS_DATA_ANARESULTS_LAST_DETAIL_LIST_SUMMARY = "/ids/data/anaresults/last/detail/list/summary";

    //预测目标页面---点击影响因素之后，饼图和气泡的数据
    public static final String IDS_DATA_ANARESULTS_INFLUENCE_FACTOR = "/ids/data/anaresults/sf/influence/factor";

    //预测目标页面---算法误差分析 柱线图(算法明细)
    public static final String IDS_DATA_ANARESULTS_ALGORITHM_ERROR = "/ids/data/anaresults/sf/algorithm/error";

    //客户分析报告---智能分析页面左边节点树数据
    public static final String IDS_CLIENTPROXY_DATA_ANALYSIS_REPORT_LIST = "/ids/clientproxy/data/analysis/report/list";

    //客户分析报告---智能分析页面右边表格数据
    public static final String IDS_CLIENTPROXY_DATA_ANALYSIS_REPORT_DETAIL = "/ids/clientproxy/data/analysis/report/detail";

    //预测目标页面---点击主配置按钮之后
    public static final String IDS_DATA_MODEL_RESULT_CONFIG_GET = "/ids/data/model/result/config/get";

    /** 销售计划吻合度分析---点击执行之后--请求组合计划执行 */
    public static final String IDS_CLIENTPROXY_MODEL_RESULT_ONLINE_MODEL = "/ids/clientproxy/model/result/online/model";

    /** 物料销售吻合度分析---页面初始化---方案查询 */
    public static final String IDS_DATA_SF_MATERIAL_SALE_SCHEME_LIST = "/ids/data/sf/material/sale/scheme/list";

    /** 销售贡献度分析---页面初始化---方案查询 */
    public static final String IDS_DATA_SF_SALE_CONTRIBUTE_SCHEME_LIST = "/ids/data/sf/sale/contribute/scheme/list";

    /** 物料销售吻合度分析---页面初始化---销售计划维度查询 */
    public static final String IDS_DATA_SF_MATERIAL_SALE_ANA_DIM_LIST = "/ids/data/sf/material/sale/ana/dim/list";

    /** 物料销售吻合度分析---页面左边---销售计划维度 */
    public static final String IDS_DATA_SF_MATERIAL_SALE_ANA = "/ids/data/sf/material/sale/ana";

    /** 物料销售吻合度分析---副表格---销售计划维度 */
    public static final String IDS_DATA_SF_MATERIAL_SALE_ANA_DETAIL = "/ids/data/sf/material/sale/ana/detail";

    /** 物料销售吻合度分析---资源实现趋势 */
    public static final String IDS_DATA_MATERIAL_SALE_TREND = "/ids/data/material/sale/trend";

    /** 异常单据分析---异常单据 */
    public static final String IDS_DATA_OUTLIER_BILL_ENTRY = "/ids/data/outlier/bill/entry";

    /** 异常单据分析---异常时间提示 */
    public static final String IDS_DATA_OUTLIER_MARK_DATE = "/ids/data/outlier/mark/date";

    //异常单据分析---手动打标
    public static final String IDS_DATA_OUTLIER_TAG_MARK_SAVE = "/ids/data/outlier/tag/mark/save";

    // 异常单据分析---取消打标
    public static final String IDS_DATA_OUTLIER_TAG_MARK_DELETE = "/ids/data/outlier/tag/mark/delete";

    // 异常单据分析---批量取消打标 字段 "tagIds":[1,2,3]
    public static final String IDS_DATA_OUTLIER_TAG_MARK_DELETE_BATCH = "/ids/data/outlier/tag/mark/detete/batch";

    /** 销售贡献度分析---右侧图表 */
    public static final String IDS_DATA_SF_SALE_CONTRIBUTE_ANA = "/ids/data/sf/sale/contribute/ana";


    /** 租户信息存储 */
    public static final String IDS_CLIENTPROXY_TENANT_EXTRA_SAVEORUPDATE = "/ids/clientproxy/tenant/extra/saveorupdate";

    /** 租户信息获取 */
    public static final String IDS_CLIENTPROXY_TENANT_EXTRA_GET = "/ids/clientproxy/tenant/extra/get";

    /** 修改租户基准*/
    public static final String IDS_TENANT_MOD_BASE_INFO = "/ids/ids/tenant/mod/baseInfo";
}
