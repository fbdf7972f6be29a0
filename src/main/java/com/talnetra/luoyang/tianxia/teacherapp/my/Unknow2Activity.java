/*
 * Resets the payment password for a bank card after SMS verification. onCreate reads the card
 * number passed as the "card" extra and the saved ident_code and phone, then binds views and
 * handlers. The code button starts a 40-second countdown on a background thread, which reports
 * each second through countdownHandler, and asks the API to text a code to the saved phone. The
 * submit button checks the two password fields, then posts the MD5 of the password with the code
 * and card, and marks "ispay_password" as set on success.
 */
package com.talnetra.luoyang.tianxia.teacherapp.my;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.DialerKeyListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.base.ToastUtil;
import com.talnetra.luoyang.tianxia.teacherapp.net.Md5Util;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Unknow2Activity extends Activity {

    ImageView backButton;
    EditText passwordEdit;
    EditText confirmPasswordEdit;
    EditText codeEdit;
    TextView phoneText;
    Button submitButton;
    Button codeButton;
    RelativeLayout loadingLayout;
    /**
     * Card number from the starting intent; it is null if the "card" extra is absent, and it is
     * sent unchanged as bank_card.
     */
    String bankCard;

    String identCode;

    String phone;

    /**
     * Created in initViews on the main thread, so handleMessage runs there and may touch
     * codeButton; it must exist before the code button can be clicked.
     */
    private Handler countdownHandler; //倒计时相关的


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_unknow2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        Intent intent = getIntent();
        bankCard = intent.getStringExtra("card");

        SharedPreferences preferences=getSharedPreferences("LoginL", MODE_PRIVATE);
        identCode=preferences.getString("ident_code", "");

        phone = preferences.getString("phone","");

        initViews();
        setListeners();
    }

    public void initViews(){
        backButton = (ImageView) findViewById(R.id.unknow2_back);
        passwordEdit = (EditText) findViewById(R.id.edt_cardnum1);
        confirmPasswordEdit = (EditText) findViewById(R.id.edt_cardnum2);
        codeEdit = (EditText) findViewById(R.id.edt_yanzhengmas);
        phoneText = (TextView) findViewById(R.id.setzhifu_phone);
        submitButton = (Button) findViewById(R.id.btn_unknow2);
        codeButton = (Button) findViewById(R.id.btn_yanzhengmas);
        loadingLayout = (RelativeLayout) findViewById(R.id.denglvDonghua);

        // The code field takes digits, and both password fields use DialerKeyListener, which
        // limits typing to dialer characters.
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        passwordEdit.setKeyListener(DialerKeyListener.getInstance());
        confirmPasswordEdit.setKeyListener(DialerKeyListener.getInstance());

        phoneText.setText(phone);

        countdownHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // arg1 carries the seconds left: 40 down to 1 show the remaining time, and 0
                // restores the label and re-enables the button.
                switch (msg.arg1) {
                    case 0:
                        codeButton.setText("获取验证码");
                        codeButton.setEnabled(true);

                        break;
                    default:
                        codeButton.setText("还有" + msg.arg1 + "秒重新获取");
                        break;
                }
            }
        };
    }

    public void setListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so a second tap cannot start another countdown while this one
                // runs; the handler re-enables it at zero.
                codeButton.setEnabled(false); //倒计时相关的
                new Thread(){
                    @Override
                    public void run() {
                        // Sends 41 messages, 40 through 0, one second apart. The loop stops early
                        // once the activity is finishing, and then the zero message that
                        // re-enables the button is never sent.
                        for(int i=40;i>=0 && !isFinishing();i--){
                            Message msg = countdownHandler.obtainMessage();
                            msg.arg1 = i;
                            msg.sendToTarget();
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }.start();



                Random random = new Random();
                int rn = random.nextInt(999999);
                String rndStr=""+rn;

                // The code request is a GET with phone and type in the query string, against a
                // different path from the teacher endpoint. The phone is the saved one, not taken
                // from any input field.
                String url = "https://school.example/api/index.php?m=message&phone="+phone+"&type=6&rndstring="+rndStr;
                Log.e("aaaaaaaaaaaaaa",url);

                HttpUtils utils = new HttpUtils();
                utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        String result = responseInfo.result;
                        Log.e("aaaaaaaaaaaaaa", result);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(result);
                            String msg = object.getString("msg");

                            // The server's msg is shown whatever the outcome; a reply that is not
                            // valid JSON only prints the stack trace.
                            ToastUtil.showToast(Unknow2Activity.this, msg,Toast.LENGTH_SHORT);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }



                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtil.showToast(Unknow2Activity.this, "网络错误", Toast.LENGTH_SHORT);
                    }
                });
            }


        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String num1=passwordEdit.getText().toString();
                String num2=confirmPasswordEdit.getText().toString();
                // Both entries need at least 6 characters and must match exactly before anything
                // is sent; the SMS code is passed on without any check here.
                if(num1.length()<6 || num2.length()<6){
                    ToastUtil.showToast(Unknow2Activity.this,"密码输入有误",Toast.LENGTH_SHORT);
                }else{
                    if(num1.equals(num2)){
                        // The overlay is shown before the request, and both callbacks of
                        // submitPassword hide it.
                        loadingLayout.setVisibility(View.VISIBLE);
                        submitPassword();
                    }else{
                        ToastUtil.showToast(Unknow2Activity.this,"两次密码不同",Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    public void submitPassword(){
        // The password is hashed with Md5Util before it is sent; the confirmation field itself is
        // not sent.
        String password= Md5Util.md5(passwordEdit.getText().toString());

        Random random = new Random();
        int rn = random.nextInt(999999);
        String rndstring= ""+rn;

        RequestParams params=new RequestParams();
        params.addBodyParameter("m","forget_pay_password");
        params.addBodyParameter("bank_card",bankCard);
        params.addBodyParameter("password",password);
        params.addBodyParameter("code",codeEdit.getText().toString());
        params.addBodyParameter("ident_code",identCode);
        params.addBodyParameter("rndstring",rndstring);

        HttpUtils httpUtils=new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://school.example/api/teacher/index.php", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadingLayout.setVisibility(View.GONE);
                String result=responseInfo.result;
                Log.e("onSuccess: ",result);
                try {
                    JSONObject resObject=new JSONObject(result);
                    String res=resObject.getString("res");
                    // Only res "1001" counts as success: the flag "ispay_password" = "yes" is
                    // committed to "LoginL" and the screen closes. Any other res keeps the screen
                    // open and shows the server's msg.
                    if(res.equals("1001")){
                        ToastUtil.showToast(Unknow2Activity.this,resObject.getString("msg"),Toast.LENGTH_SHORT);
                        SharedPreferences preferences= getSharedPreferences("LoginL", MODE_PRIVATE);
                        SharedPreferences.Editor editor=preferences.edit();
                        editor.putString("ispay_password","yes");
                        editor.commit();
                        finish();
                    }else{
                        ToastUtil.showToast(Unknow2Activity.this,resObject.getString("msg"),Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the overlay is hidden without any message, and the entered values
                // stay for another try.
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }



}
