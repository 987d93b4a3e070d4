/*
 * Carries the game role data that AldaNoUser.submitExtraData passes to the user component.
 * Callers fill it through setters, getters expose every field, and toString builds a one-line
 * summary. dataType marks which stage the data belongs to, and the server and role fields describe
 * the current role. The deprecated setters fill extra profile and guild fields, which are still
 * stored and returned.
 */
package com.aldano.sdk.model;

public class UserExtraData {
    /**
     * The stage codes are not defined in this class; any int is accepted, and it is 0 when never
     * set.
     */
    private int dataType ;            //表记这条数据属于哪个阶段
    private String serverID ;
    private String serverName;
    private String roleID;
    private String roleName ;
    /**
     * Level and currency are stored as strings, so a level of 35 must be passed as "35"; nothing
     * here checks the format.
     */
    private String roleLevel ;
    private String moneyNum;

    /**
     * Both times are longs that default to 0; the caller sets their unit, and nothing here checks
     * it.
     */
    private long roleCTime;           //角色创建时间
    private long roleLevelIMTime;     //游戏打到当前等级的时间
    private String professionID ;     //用户角色职业ID
    private String profession;        //用户角色职业名称
    private String gender;               //用户角色性别
    private String power;             //用户的角色当前在的势力或角色的称呼

    private String vip;               //VIP等级
    /**
     * The friend list is a single string; this class imposes no format on how entries are joined.
     */
    private String friendList;           //用户的好友列表
    private String partyID;              //公会ID
    private String partyName;            //公会名称
    private String partyRoleID;          //公会职位ID
    private String partyRoleName;        //公会权限或等级或名称

    private String openId;            //第三方的用户个体账号

    /**
     * Setters only assign. None of them validate or trim, and passing null simply stores null.
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setRoleCTime(long roleCTime) {
        this.roleCTime = roleCTime;
    }

    public void setRoleLevelIMTime(long roleLevelIMTime) {
        this.roleLevelIMTime = roleLevelIMTime;
    }

    /**
     * Marked deprecated, yet the value is still stored, returned by its getter and printed by
     * toString.
     */
    @Deprecated
    public void setProfessionID(String professionID) {
        this.professionID = professionID;
    }

    @Deprecated
    public void setProfession(String profession) {
        this.profession = profession;
    }

    @Deprecated
    public void setGender(String gender) {
        this.gender = gender;
    }

    @Deprecated
    public void setPower(String power) {
        this.power = power;
    }

    @Deprecated
    public void setVip(String vip) {
        this.vip = vip;
    }

    /**
     * friendList is the one field toString leaves out, so it never shows in the summary even
     * though its getter returns it.
     */
    @Deprecated
    public void setFriendList(String friendList) {
        this.friendList = friendList;
    }

    @Deprecated
    public void setPartyID(String partyID) {
        this.partyID = partyID;
    }

    @Deprecated
    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    @Deprecated
    public void setPartyRoleID(String partyRoleID) {
        this.partyRoleID = partyRoleID;
    }

    @Deprecated
    public void setPartyRoleName(String partyRoleName) {
        this.partyRoleName = partyRoleName;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    @Override
    public String toString() {
        // Each piece is written as name:value followed by sep, the last one included, so the
        // result ends with " , ]". For example, a fresh object's summary starts "[dataType:0 ,
        // serverID:null , ".
        String sep = " , ";
        String dataTypeStr = "dataType:" + dataType + sep;
        String serverIDStr = "serverID:" + serverID + sep;
        String serverNameStr = "serverName:" + serverName + sep;
        String roleIDStr = "roleID:" + roleID + sep;
        String roleNameStr = "roleName:" + roleName + sep;
        String roleLevelStr = "roleLevel:" + roleLevel + sep;
        String moneyNumStr = "moneyNum:" + moneyNum + sep;
        String roleCTimeStr = "roleCTime:" + roleCTime + sep;
        String roleLevelIMTimeStr = "roleLevelIMTime:" + roleLevelIMTime + sep;
        String professionIDStr = "professionID:" + professionID + sep;
        String professionStr = "profession:" + profession + sep;
        String genderStr = "gender:" + gender + sep;
        String powerStr = "power:" + power + sep;
        String vipStr = "vip:" + vip + sep;
        String partyIDStr = "partyID:" + partyID + sep;
        String partyNameStr = "partyName:" + partyName + sep;
        String partyRoleIDStr = "partyRoleID:" + partyRoleID + sep;
        String partyRoleNameStr = "partyRoleName:" + partyRoleName + sep;
        String openidStr = "openId:" + openId + sep;

        // Pieces are joined in the order the fields are declared, with friendList skipped.
        return "[" + dataTypeStr + serverIDStr + serverNameStr + roleIDStr + roleNameStr + roleLevelStr + moneyNumStr
                + roleCTimeStr + roleLevelIMTimeStr + professionIDStr + professionStr + genderStr + powerStr + vipStr
                + partyIDStr + partyNameStr + partyRoleIDStr + partyRoleNameStr + openidStr + "]";
    }

    /**
     * Getters return fields exactly as stored, so unset strings come back null and unset numbers
     * come back 0.
     */
    public int getDataType() {
        return dataType;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getMoneyNum() {
        return moneyNum;
    }

    public long getRoleCTime() {
        return roleCTime;
    }

    public long getRoleLevelIMTime() {
        return roleLevelIMTime;
    }

    public String getProfessionID() {
        return professionID;
    }

    public String getProfession() {
        return profession;
    }

    public String getGender() {
        return gender;
    }

    public String getPower() {
        return power;
    }

    public String getVip() {
        return vip;
    }

    public String getFriendList() {
        return friendList;
    }

    public String getPartyID() {
        return partyID;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getPartyRoleID() {
        return partyRoleID;
    }

    public String getPartyRoleName() {
        return partyRoleName;
    }

    public String getOpenId() {
        return openId;
    }
}
