/*
 * Full-screen error page that shows the exception text passed in the launching intent. It offers
 * two exits: relaunch FlashLoginActivity in a new task and kill this process, or kill the process
 * outright. Back presses are swallowed, so the user must pick one of these.
 */
package com.lorrabex.scan.exception;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrabex.scan.R;
import com.lorrabex.scan.mvp.ui.activity.FlashLoginActivity;

public class ShowExceptionActivity extends AppCompatActivity {


    @BindView(R.id.tv_cause)
    TextView tvCause;

    @OnClick(R.id.tv_restart)
    void OnRestartClick() {
        // The intent is handed to the system before killProcess ends this process; reversed,
        // nothing would be relaunched. NEW_TASK starts the activity in its own task.
        Intent intent = new Intent(this, FlashLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Process.killProcess(Process.myPid());
    }

    @OnClick(R.id.tv_out)
    void OnOutClick() {
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_exception);
        ButterKnife.bind(this);
        initData();
    }

    /**
     * The empty body disables the back button on this screen.
     */
    @Override
    public void onBackPressed() {}

    public void initData() {
        tvCause.setMovementMethod(ScrollingMovementMethod.getInstance());
        Intent intent = getIntent();
        // A missing "exception" extra gives null, which string concatenation shows as the text
        // "null".
        String exception = intent.getStringExtra("exception");
        tvCause.setText("非常抱歉，程序发生异常！请跟程序员联系,异常原因如下：" + exception);
    }

}
