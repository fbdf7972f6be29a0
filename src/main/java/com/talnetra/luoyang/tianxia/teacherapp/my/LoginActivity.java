/*
 * Signs a teacher in with a phone number and password. The login button checks both fields and
 * posts a "login" request carrying an MD5 digest of the password and a random number. If the
 * returned msg is the success text, the profile is saved to the "LoginL" preferences, MainActivity
 * opens and this screen finishes. The same success path starts a background thread that registers
 * and logs into a chat account named after the phone number, so chat setup runs alongside the move
 * to the main screen. The request callback and that thread share fields such as phoneNumber and
 * userName.
 */
package com.talnetra.luoyang.tianxia.teacherapp.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talnetra.luoyang.tianxia.teacherapp.MainActivity;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.base.ToastUtil;
import com.talnetra.luoyang.tianxia.teacherapp.model.ZiliaoModel;
import com.talnetra.luoyang.tianxia.teacherapp.net.Md5Util;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//登录
public class LoginActivity extends Activity {

    /**
     * Log tag used only when the chat nickname update fails after chat login.
     */
    private static final String TAG = "LoginActivity";
    Button loginButton;
    EditText phoneEdit, passwordEdit;
    TextView findPasswordView;
    ImageView showPasswordIcon;
    /**
     * Filled with trimmed input on each login click; the chat thread reads phoneNumber later as
     * the chat account name.
     */
    String phoneNumber = "", password = "";
    /**
     * The profile strings are assigned while parsing the "info" array and then copied into the
     * "LoginL" preferences.
     */
    String message, extraText, extraCode, identCode, userName, gender, picUrl, phone, schoolName, schoolId, subject, ispayPassword, pendingValue;
    /**
     * Parsed reply of the last login request, shared between the message check and the profile
     * parsing that follows it.
     */
    JSONObject response;
    RelativeLayout loadingLayout;
    ZiliaoModel dataModel = new ZiliaoModel();
    /**
     * Set to true only after the profile has parsed, and stored in preferences under "isLoginL".
     */
    Boolean loginSuccess = false;
    boolean loggedIn;
    /**
     * Read by the password toggle: true means the next tap switches the field to plain text, and
     * false means the next tap masks it again.
     */
    private boolean passwordVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // From KitKat on, the status bar is made translucent so the layout can draw behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Views must be bound before setListeners, because every listener setup dereferences a
        // bound view.
        bindViews();
        setListeners();
    }

    public void bindViews() {
        loginButton = (Button) findViewById(R.id.btn_login);
        phoneEdit = (EditText) findViewById(R.id.edt_loginPhone);
        passwordEdit = (EditText) findViewById(R.id.edt_loginPassword);
        findPasswordView = (TextView) findViewById(R.id.login_find);
        showPasswordIcon = (ImageView) findViewById(R.id.showpassword);
        loadingLayout = (RelativeLayout) findViewById(R.id.denglvDonghua);
        // The loading overlay stays hidden until a login request starts.
        loadingLayout.setVisibility(View.GONE);
        // Brings up the numeric keypad for the phone field.
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

    }


    public void setListeners() {
        //点击显示密码
        showPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the transformation method to match the flag, and swaps the icon to show
                // what the next tap will do.
                if (passwordVisible) {
                    // 变成明文
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    showPasswordIcon.setBackgroundResource(R.drawable.unshowpwd);

                } else {
                    // 否则,设置成密文
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    showPasswordIcon.setBackgroundResource(R.drawable.showpwd);

                }
                // After the flip, the field is redrawn and the cursor is put back at the end of
                // the text, so typing continues after the existing characters.
                passwordVisible = !passwordVisible;
                passwordEdit.postInvalidate();
                CharSequence text = passwordEdit.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());

                }
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so input made only of spaces counts as empty. Spaces at
                // either end of the password are dropped before it is hashed.
                phoneNumber = phoneEdit.getText().toString().trim();
                password = passwordEdit.getText().toString().trim();
                if (phoneNumber.equals("")) {
                    ToastUtil.showToast(LoginActivity.this, "请输入手机号！", Toast.LENGTH_SHORT);
                } else if (password.equals("")) {
                    ToastUtil.showToast(LoginActivity.this, "请输入密码！", Toast.LENGTH_SHORT);
                } else {
                    // Hides the soft keyboard before the overlay appears. peekDecorView can return
                    // null when no window exists yet, which is why the null check guards it.
                    View vv = getWindow().peekDecorView();
                    if (vv != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(vv.getWindowToken(), 0);
                    }
                    // The overlay is hidden again on network failure, on an unparseable reply, on
                    // a non-success message, and just before moving to MainActivity.
                    loadingLayout.setVisibility(View.VISIBLE);
                    // The request carries only this digest, never the typed password.
                    final String encryptPassword = Md5Util.md5(password);
                    Random random = new Random();
                    // nextInt(999999) yields a value from 0 to 999998, sent as the rndstring
                    // parameter.
                    int rand = random.nextInt(999999);
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("m", "login");
                    params.addBodyParameter("phone", phoneNumber);
                    params.addBodyParameter("password", encryptPassword);
                    params.addBodyParameter("rndstring", rand + "");
                    HttpUtils httpUtils = new HttpUtils();
                    // The request runs asynchronously. The callback below updates views and
                    // navigates once the server replies.
                    httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.teacherapi.example/api/teacher/index.php", params,
                            new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    String data = responseInfo.result;
                                    try {
                                        // If the body is not JSON or has no "msg", a network-error
                                        // toast appears and the method returns, so message is
                                        // never read while still null.
                                        response = new JSONObject(data);
                                        message = response.getString("msg");
                                        Log.d("登录", message);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ToastUtil.showToast(LoginActivity.this, "网络错误！", Toast.LENGTH_SHORT);
                                        loadingLayout.setVisibility(View.GONE);
                                        return;
                                    }
                                    // Success is decided by an exact match of the msg text, not by
                                    // a status code. Any other text is shown to the user as it
                                    // stands.
                                    if (message.equals("登录成功")) {
                                        try {
                                            identCode = response.getString("ident_code");
                                            JSONArray jsonArray = response.getJSONArray("info");
                                            // Each element overwrites the same fields, so only the
                                            // last entry of "info" is kept. An empty array leaves
                                            // them unset, and SharedPreferences treats putString
                                            // with null as removing that key.
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                                userName = jsonObject2.getString("name");
                                                picUrl = jsonObject2.getString("pic");
                                                gender = jsonObject2.getString("gender");
                                                phone = jsonObject2.getString("phone");
                                                schoolId = jsonObject2.getString("sid");
                                                schoolName = jsonObject2.getString("school_name");
                                                subject = jsonObject2.getString("subject");
                                                ispayPassword = jsonObject2.getString("ispay_password");

                                            }
                                            loginSuccess = true;
                                            //存储下载的信息
                                            SharedPreferences preferences1 = getSharedPreferences("LoginL", MODE_PRIVATE);
                                            SharedPreferences.Editor editor1 = preferences1.edit();
                                            editor1.putBoolean("isLoginL", loginSuccess);
                                            editor1.putString("id", phoneNumber);
                                            editor1.putString("ident_code", identCode);
                                            editor1.putString("name", userName);
                                            editor1.putString("pic", picUrl);
                                            editor1.putString("gender", gender);
                                            editor1.putString("phone", phone);
                                            editor1.putString("sid", schoolId);
                                            editor1.putString("school_name", schoolName);
                                            editor1.putString("subject", subject);
                                            editor1.putString("ispay_password", ispayPassword);
                                            editor1.commit();
                                            //注册
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // 调用sdk注册方法
                                                        EMChatManager.getInstance().createAccountOnServer(phoneNumber, "CHAT_PASSWORD");
                                                    } catch (final EaseMobException e) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                e.getErrorCode();
                                                            }
                                                        });
                                                    }
                                                    //登陆
                                                    EMChatManager.getInstance().login(phoneNumber, "CHAT_PASSWORD", new EMCallBack() {

                                                        @Override
                                                        public void onSuccess() {
                                                            try {
                                                                // 加载所有本地群和会话
                                                                boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(userName);
                                                                if (!updatenick) {
                                                                    Log.e(TAG, "update current user nick fail");
                                                                }
                                                                // Local groups and conversations are loaded only
                                                                // after chat login succeeds. Any exception here is
                                                                // printed and otherwise ignored.
                                                                EMGroupManager.getInstance().loadAllGroups();
                                                                EMChatManager.getInstance().loadAllConversations();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        @Override
                                                        public void onProgress(int progress, String status) {
                                                        }

                                                        @Override
                                                        public void onError(int code, final String message) {
                                                            // The error toast is posted to the UI thread because
                                                            // this callback runs outside the activity's UI
                                                            // thread.
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {

                                                                    Toast.makeText(getApplicationContext(), "登录聊天失败" + message, Toast.LENGTH_SHORT).show();
                                                                }
                                                            });

                                                        }
                                                    });
                                                }
                                            }).start();

                                            // Navigation does not wait for the chat thread.
                                            // finish() takes the login screen off the back stack.
                                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                            ToastUtil.showToast(LoginActivity.this, message, Toast.LENGTH_SHORT);
                                            loadingLayout.setVisibility(View.GONE);
                                            startActivity(intent);
                                            finish();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // A non-success reply keeps the user on this screen with
                                        // the inputs intact.
                                        ToastUtil.showToast(LoginActivity.this, message, Toast.LENGTH_SHORT);
                                        loadingLayout.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    ToastUtil.showToast(LoginActivity.this, "网络错误！", Toast.LENGTH_SHORT);
                                    loadingLayout.setVisibility(View.GONE);
                                }


                            });


                }

            }
        });
        // Both input fields are cleared before the password-recovery screen opens, so the old
        // entries are gone when the user comes back.
        findPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toFindPassword = new Intent(LoginActivity.this, RetrievePasswordActivity.class);
                //清空输入框。
                phoneEdit.setText("");
                passwordEdit.setText("");
                startActivity(toFindPassword);

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back launches the home screen instead of closing this activity, so the login screen
        // stays in the background.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
        return false;
    }
}
