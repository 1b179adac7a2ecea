/*
 * Parses JSON into an instance of the given class, using a fresh Gson on each call.
 */
package cn.cyrenia.mcd.util.jsonparse;

import com.google.gson.Gson;

public class JsonParserUtil
{
	public static <T> T parseJson2Vo(String json, Class<T> voClass)
	{
		return new Gson().fromJson(json, voClass);
	}
}
