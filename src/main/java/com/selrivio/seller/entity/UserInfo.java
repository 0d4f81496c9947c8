package com.selrivio.seller.entity;

/**
 * Seller account after login. id and sellerId are separate fields; createTime and updateTime are
 * long timestamps, and source uses the same codes as UserDataEntity.
 */
public class UserInfo {

    /*商家id*/
    public int id;

    /**
     * seller账号
     */
    public String code;

    /*创建人id*/
    public int createId;

    /*创建时间*/
    public long createTime;

    /**
     * 移动标识 112457 例
     */
    public String job;

    /**
     * 姓名
     */
    public String name;

    /**
     * 密码
     */
    public String password;

    /**
     * 手机号
     */
    public String phone;

    /*消息推送设备唯一识别ID*/
    public String pushId;

    /**
     * 真实姓名
     */
    public String realName;

    /**
     * 权限id
     */
    public int roleId;

    /*登录ID*/
    public int sellerId;

    /**
     * 登录sessionID
     */
    public String sessionId;

    /*客户来源*/
    /*0平台  1microo  2MBD  3Seller(商家创建)*/
    public int source;

    /*商家状态*/
    /*0离线   1在线*/
    public int state;

    /*更新人id*/
    public int updateId;

    /*更新时间*/
    public long updateTime;
}
