/*
 * Collects free-text feedback and posts it as "memo" to a server endpoint on a pooled worker
 * thread. The worker reads "status" from the JSON reply and tells mHandler either 40, which shows
 * a success toast and closes the screen, or 41, which shows an error toast and dismisses the
 * progress dialog. Any exception while sending or parsing also counts as 41. Both back views
 * simply close the screen.
 */
package com.jalvenex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvenex.R;
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.NetworkProberUtil;
import com.jalvenex.tool.ProgersssDialog;
import com.jalvenex.tool.httpThreadPoolWrap;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FeedbackActivity extends FragmentActivity implements View.OnClickListener {
    private FrameLayout backfl;
    private ImageView back;
    private ProgersssDialog dialog;
    /**
     * Written by the worker thread.
     */
    String url_login;
    String result_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    private void initView() {
        findViewById(R.id.backfl).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        back = (ImageView) findViewById(R.id.back);
        backfl = (FrameLayout) findViewById(R.id.backfl);
        findViewById(R.id.submit_bt).setOnClickListener(this);
        // content_et is declared below; the worker thread reads it when it runs.
        content_et = (EditText) findViewById(R.id.content_et);
    }

    private EditText content_et;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backfl:
                finish();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.submit_bt:
                // Without a network only a toast is shown and nothing is sent.
                if (NetworkProberUtil.isNetworkActivity(this)) {
                    Feedback();
                    // The dialog created here is dismissed by mHandler on failure; on success the
                    // activity finishes.
                    dialog = new ProgersssDialog(FeedbackActivity.this);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.not_found_net), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    // 意见反馈
    private void Feedback() {
        Runnable sendFeedback = new Runnable() {
            @Override
            public void run() {
                try {
                    url_login = "http://shop.example/api/client/add_feedback/";
                    List<NameValuePair> param = new ArrayList<NameValuePair>();
                    // The trimmed text is sent as it is; the shown code does not check for empty
                    // input.
                    param.add(new BasicNameValuePair("memo", content_et.getText().toString().trim()));
                    result_login = HttpHelper.jkhtLogin(param, url_login);
                    JSONTokener jsonParser = new JSONTokener(result_login);
                    // A reply that is not a JSON object, or lacks "status", throws and ends in the
                    // catch as a failure.
                    JSONObject temp = (JSONObject) jsonParser.nextValue();

                    String success = temp.getString("status");
                    // Only the exact string "1" counts as success.
                    if (success.equals("1")) {
                        mHandler.sendEmptyMessage(regest_sussec);
                    } else {
                        mHandler.sendEmptyMessage(regest_no);
                    }
                } catch (Exception e) {
                    // no answer, or not the expected one: a failure
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(regest_no);
                }
            }
        };
        // Queued on the thread pool shared through httpThreadPoolWrap rather than run on the main
        // thread.
        httpThreadPoolWrap.getThreadPool().executeTask(sendFeedback);
    }

    /**
     * Message codes sent from the worker to mHandler.
     */
    private static final int regest_sussec = 40;
    private static final int regest_no = 41;
    /**
     * Created on the main thread, so the toasts, dismiss and finish it triggers run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case regest_no:
                    Toast.makeText(FeedbackActivity.this.getApplicationContext(), "提交错误", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    break;
                case regest_sussec:

                    Toast.makeText(FeedbackActivity.this.getApplicationContext(), "成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;

            }

        }
    };
}
