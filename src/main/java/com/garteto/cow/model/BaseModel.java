/*
 * Makes every request carry a token header whose value is read from shared preferences; an empty
 * string is sent when no token is saved.
 */
package com.garteto.cow.model;

import com.dream.lib.http.model.OkHttpModel;
import com.dream.lib.util.SharedPreferencesUtil;
import com.dream.lib.util.UIUtil;

import okhttp3.Request;

/**
 * 在请求头中附加本地保存的token
 */
public class BaseModel extends OkHttpModel {

    @Override
    protected Request.Builder setRequestHeader(Request.Builder requesrBuilder) {
        return requesrBuilder.addHeader("token", SharedPreferencesUtil.getString(UIUtil.getContext(), "token", ""));
    }
}
