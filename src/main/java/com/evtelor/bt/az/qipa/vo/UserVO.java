/*
 * Plain holder for a player role's profile, its guild and server data, and an action string, with
 * all public fields filled once by the constructor.
 */
package com.evtelor.bt.az.qipa.vo;

public class UserVO {
	public String serverId;
	public int guildTitle;
	public String guildName;
	public String roleId;
	public String roleName;
	public String sex;
	public int power;
	public String level;
	public String vipLevel;
	public int guildId;
	public long registTime;
	public String serverName;
	public String action;
	
	/**
	 * The parameters are not in field order: level comes after guildName and before roleId, so
	 * callers must follow this signature.
	 */
	public UserVO(String serverId, int guildTitle,
			String guildName, String level, String roleId, String roleName,
			String sex, int power, String vipLevel, int guildId,
			long registTime, String serverName,String action) {
		super();
		this.serverId = serverId;
		this.guildTitle = guildTitle;
		this.guildName = guildName;
		this.roleId = roleId;
		this.roleName = roleName;
		this.sex = sex;
		this.power = power;
		this.level = level;
		this.vipLevel = vipLevel;
		this.guildId = guildId;
		this.registTime = registTime;
		this.serverName = serverName;
		this.action = action;
	}
	
	
}
