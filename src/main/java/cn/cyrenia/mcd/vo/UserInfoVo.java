/*
 * Holds a member id and token; BaseAct.getInfo fills it from preferences, and missing keys leave
 * the fields null.
 */
package cn.cyrenia.mcd.vo;

/**
 * 登录会员
 */
public class UserInfoVo
{
	private String userId;
	private String userToken;

	public UserInfoVo(String userId, String userToken)
	{
		this.userId = userId;
		this.userToken = userToken;
	}

	public String getUserId()
	{
		return userId;
	}

	public String getUserToken()
	{
		return userToken;
	}
}
