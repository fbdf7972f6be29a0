/*
 * Lists students' comments on the coach. onCreate binds an adapter to the comments list, starts a
 * loading animation and posts m=teacher_comment with the ident code and a random string. The
 * success callback fills comments from the reply's "list" array; done then hides the animation,
 * shows the empty view if nothing arrived and refreshes the list. Both callbacks end in done, so
 * the loading view goes away whether the request succeeds or fails.
 */
package com.talnetra.luoyang.tianxia.teacherapp.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.adapter.EvaluationAdapter;
import com.talnetra.luoyang.tianxia.teacherapp.base.ToastUtil;
import com.talnetra.luoyang.tianxia.teacherapp.model.Comment;
import com.talnetra.luoyang.tianxia.teacherapp.net.ApiConstants;
import com.talnetra.luoyang.tianxia.teacherapp.net.DateUtils2;
import com.talnetra.luoyang.tianxia.teacherapp.utils.LoadingAnimator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//学员对教练的评价（m=teacher_comment）
public class EstimationActivity extends Activity {
    /**
     * The adapter holds this same list object, so items added in onSuccess appear after
     * notifyDataSetChanged in done.
     */
    ArrayList<Comment> comments = new ArrayList<>();
    EvaluationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_estimation);
        findViewById(R.id.estimation_back).setOnClickListener(v -> finish());
        new LoadingAnimator((ImageView) findViewById(R.id.donghua_img), this);
        adapter = new EvaluationAdapter(this, comments);
        ((ListView) findViewById(R.id.estimation_list)).setAdapter(adapter);

        RequestParams params = new RequestParams();
        params.addBodyParameter("m", ApiConstants.teacherComment);
        params.addBodyParameter("ident_code", DateUtils2.getIdentCode(EstimationActivity.this));
        params.addBodyParameter("rndstring", DateUtils2.getRndString());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, ApiConstants.teacherApiUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // A reply without a "list" array gives null and the loop runs zero times,
                    // leading to the empty view.
                    JSONArray list = new JSONObject(responseInfo.result).optJSONArray("list");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        // An element that is not an object throws; the catch stops parsing there,
                        // keeping the items already added, and done still runs.
                        JSONObject item = list.getJSONObject(i);
                        Comment comment = new Comment();
                        comment.setStudentName(item.optString("student_name"));
                        comment.setStudentPic(item.optString("student_pic"));
                        comment.setContent(item.optString("content"));
                        comment.setScore(item.optDouble("score", 0));
                        comment.setAddTime(item.optString("add_time"));
                        comments.add(comment);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called after the catch so even an unparsable reply hides the loading view.
                done();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Ends in done too, so the empty view shows after a network error.
                ToastUtil.showToast(EstimationActivity.this, "网络错误", Toast.LENGTH_SHORT);
                done();
            }
        });
    }

    void done() {
        findViewById(R.id.donghuaRelative).setVisibility(View.GONE);
        // The empty view is shown only when no comment was added, and hidden otherwise.
        findViewById(R.id.estimation_empty).setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }
}
