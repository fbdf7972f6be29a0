package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Base request callback: it holds the progress rate in milliseconds, a user tag and the request URL. The
 * subclass supplies the success and failure handlers.
 */
public abstract class RequestCallBack<T> {
    private static final int DEFAULT_RATE = 1000;
    private static final int MIN_RATE = 200;
    private int rate;
    
    protected Object userTag;
    private String requestUrl;

    public RequestCallBack() {
        this.rate = DEFAULT_RATE;
    }

    public RequestCallBack(int rate) {
        this.rate = rate;
    }
    
	public RequestCallBack(Object userTag) {
		this.rate = DEFAULT_RATE;
		this.userTag = userTag;
	}
    
	public RequestCallBack(int rate, Object userTag) {
		this.rate = rate;
		this.userTag = userTag;
	}
    
    /**
     * The rate is floored at 200. For example, 50 gives 200 and 1000 gives 1000.
     */
    public final int getRate() {
        return this.rate >= MIN_RATE ? this.rate : MIN_RATE;
    }

    public final void setRate(int rate) {
        this.rate = rate;
    }

	public Object getUserTag() {
		return userTag;
	}

	public void setUserTag(Object userTag) {
		this.userTag = userTag;
	}

	public final String getRequestUrl() {
        return requestUrl;
    }

    public final void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    /**
     * Start hook; does nothing unless overridden.
     */
    public void onStart() {
    }

    public void onCancelled() {}

    /**
     * Progress hook; does nothing unless overridden.
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

}
