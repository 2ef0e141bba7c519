package com.tornedex.constant;

/**
 * 此类是服务端用来标识不同请求服务的标识，客户端通过同样的标识可以知道发
 * 送请求到服务端请求的是哪个服务。
 */
public class OperateDefine {
    /*
    前台支持的业务相关的操作定义
	 */

    /**
     * 业务员登陆
     */
    public final static String BUSINESS_LOGIN_OP = "business_login";
    /**
     * 业务员登出
     */
    public final static String BUSINESS_LOGOUT_OP = "business_logout_op";
    /**
     * 删除OP
     */
    public final static String BUSINESS_DELETE_OP_OP = "business_delete_op";
    /**
     * 验证业务类型
     */
    public final static String BUSINESS_VERIFY_BUSINESS_CARD_TYPE_OP = "business_verify_business_card_type";
    /**
     * 通过条码验证电子卡
     */
    public final static String BUSINESS_VERIFY_CARD_BY_QRCODE_OP = "business_verify_card_by_qrcode";
    /**
     * 冻结电子卡
     */
    public final static String BUSINESS_FREEZE_CARD_OP = "business_freeze_card";
    /**
     * 展期电子卡
     */
    public final static  String BUSINESS_POSTPONE_CARD_OP = "business_postpone_card";

    /**
     * 更改密码
     */
    public final static String BUSINESS_CHANGE_PASSWORD_OP = "business_change_password";

    /**
     * 创建会员
     */
    public final static String BUSINESS_CREATE_MEMBER_OP = "business_create_member";

    /**
     * 修改会员信息
     */
    public final static String BUSINESS_AMEND_MEMBER_OP = "business_amend_member";

    /**
     * 获取支持业务类型列表
     */
    public final static String BUSINESS_GET_CARD_TYPE_OP = "business_get_card_type";

    /**
     *查询机构列表
     */
    public final static String BUSINESS_GET_BRACH_OP = "business_get_brach";

    /**
     * 查询条件(关键字、手机号码或会员卡号）的查询
     */
    public final static String BUSINESS_QUERY_USER_CARD_INFO_OP = "business_query_user_card_info";

    /**
     * 单张电子卡信息(根据电子卡卡号）的查询
     */
    public final static String BUSINESS_SINGLE_CARD_INFO_OP = "business_single_card_info";

    /**
     * 查询会员详细资料
     */
    public final static String BUSINESS_QUERY_OPINFO_INFO_OP = "business_query_opinfo";

    /**
     * 查询会员手机号码详细信息
     */
    public final static String BUSINESS_QUERY_MOBILE_INFO_OP = "business_query_mobile_info";

    /**
     * 金卡升级
     */
    public final static String BUSINESS_UPCARD_CARD_OP = "business_upcard_card";

    /**
     * 退卡
     */
    public final static String BUSINESS_QUIT_CARD_INFO_OP = "business_quit_card";

    /**
     * 查询历史消费信息
     */
    public final static String BUSINESS_STATISTICS_INFO_OP = "business_statistics_card";

    /**
     * 浏览历史详情
     */
    public final static String BUSINESS_STATISTICS_DETAILS_OP = "business_statistics_details";

    /**
     * 近7日有效期
     */
    public final static String BUSINESS_EXPENSE_CALENDAR_INFO_OP = "business_expense_calendar_card";
    
    /**
     * 查询所有会员的简单信息
     */
    public final static String BUSINESS_QUERY_ALLMEMBER_INFO_OP = "business_query_allmember_info";
    /**
     * 查询所有会员的生日信息
     */
    public final static String BUSINESS_QUERY_ALLMEMBER_BRITH_INFO_OP = "business_query_allmember_brith_info";


}
