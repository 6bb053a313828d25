/*
 * A plain holder for the game's role. MITETORManager keeps the last one given to updateRoleInfo.
 */
package com.mitetor;

/** The game role the SDK keeps for the user center and customer service. */
public class ULURole {
    private String roleId;
    private String roleName;
    /**
     * Kept as text while vipLevel is an int. Both appear only in the user center's role line.
     */
    private String roleLevel;
    /**
     * Sent with roleId and roleName as customer-service query parameters. serverName appears only
     * in the user center.
     */
    private String serverId;
    private String serverName;
    private int vipLevel;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }
}
