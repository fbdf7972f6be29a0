package com.lidroid.xutils.http.a;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Base request callback: it holds a timeout, a payload object and a tag. The subclass supplies the
 * success and failure handlers.
 */
public abstract class d<T> {
    private static final int b_3 = 1000;
    private static final int c = 200;
    private int e_3;
    
    protected Object a;
    private String d;

    public d() {
        this.e_3 = b_3;
    }

    public d(int timeout) {
        this.e_3 = timeout;
    }
    
	public d(Object data) {
		this.e_3 = 1000;
		this.a = data;
	}
    
	public d(int timeout, Object data) {
		this.e_3 = timeout;
		this.a = data;
	}
    
    /**
     * The timeout is floored at 200. For example, 50 gives 200 and 1000 gives 1000.
     */
    public final int a() {
        return this.e_3 >= c ? this.e_3 : c;
    }

    public final void a(int timeout) {
        this.e_3 = timeout;
    }

	public Object b() {
		return a;
	}

	public void a(Object data) {
		this.a = data;
	}

	public final String c() {
        return d;
    }

    public final void a(String tag) {
        this.d = tag;
    }

    /**
     * Start hook; does nothing unless overridden.
     */
    public void d() {
    }

    public void e() {}

    /**
     * Progress hook; does nothing unless overridden.
     */
    public void a(long total, long current, boolean isUploading) {
    }

    public abstract void a(ResponseInfo<T> responseInfo);

    public abstract void a(HttpException error, String msg);

}
