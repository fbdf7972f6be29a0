// Stands in for xUtils 2 (com.lidroid.xutils.http.callback.RequestCallBack): the project's callback d under its readable names.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.a.d;

public abstract class RequestCallBack<T> extends d<T> {
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    @Override
    public void a(ResponseInfo<T> responseInfo) {
        onSuccess(responseInfo);
    }

    @Override
    public void a(HttpException error, String msg) {
        onFailure(error, msg);
    }
}
