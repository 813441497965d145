/*
 * Names the field keys of the business association scheme form as string constants, one per field,
 * so code refers to them by name and does not repeat the literals.
 */
package kd.ai.ids.core.constants;

/**
 * 业务关联方案页面表格字段和地址 静态变量
 */
public class BizAssociateSchemeFieldKeyConst {
  // 方案编码
  public static final String KEY_NUMBER = "number";
  // 方案名称
  public static final String KEY_NAME = "name";
  // 应用
  public static final String KEY_APPID = "appid";
  public static final String KEY_MODELTYPEID = "modeltypeid";
  // 结果类型
  public static final String KEY_RESULTTYPE = "resulttype";
  // 业务对象的单据标识
  public static final String KEY_BIZOBJ = "bizobj";
  // 业务对象的分录字段标识
  public static final String KEY_BIZOBJFIELD = "bizobjfield";

  public static final String KEY_QUOTEFIELD = "quotefield";

  public static final String KEY_APPNAME = "appname";
  public static final String KEY_MODELTYPENAME = "modeltypename";
  public static final String KEY_RESULTTYPENAME = "resulttypename";

  // 计算池组
  public static final String KEY_REGION = "region";
  // 计算队列
  public static final String KEY_QUEUE = "queue";
  // 数据同步事件方案
  public static final String KEY_EVENTNUMBER = "eventnumber";
  // 特殊/课题组定制化参数
  public static final String KEY_CUSTOMPARAMS = "customparams";

  // 自动接受消息通知
  public static final String KEY_RECEIVENOTICE = "receivenotice";

  /**
   * Has the same value, "status", as AppConstants.FIELD_KEY_STATUS.
   */
  public static final String KEY_STATUS = "status";
}
