/*
 * Shows the wallet introduction screen, whose button opens a six-digit payment password dialog.
 * Opening the dialog posts a delayed task that raises the soft keyboard. Confirming with at least
 * six digits reports success, closes the dialog and replaces this screen with MoneryActivity.
 */
package com.evbevan.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.evbevan.www.R;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.util.ab.util.AbAppUtil;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.widget.MyEditText;
import com.evbevan.www.widget.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

public class MoneryExplainActivity extends BaseActivity {
	/**
	 * 点击立即获取记录的内容
	 */
	private MyEditText myEditText;
	/**
	 * Created with the activity on the main thread, so posted tasks run on the UI thread.
	 */
	Handler handler =  new Handler();
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			AbAppUtil.showSoftInput(MoneryExplainActivity.this);
			// Drops any still-pending post of this same task, so two taps within the delay raise
			// the keyboard only once.
			handler.removeCallbacks(runnable);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initView() {
		setAbContentView(R.layout.monery_explain);
		Button btn =  (Button) findViewById(R.id.now_get);
		btn.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				View view  = getLayoutInflater().inflate(R.layout.paypass_dialog, null);
				// Replaced on every tap, so the confirm listener reads the edit box of the most
				// recently opened dialog.
				myEditText = (MyEditText)view.findViewById(R.id.mEdt_num);
				Button cancel  = (Button) view.findViewById(R.id.cancel);
				Button  comfirm =(Button) view.findViewById(R.id.comfirm);
				AbDialogUtil.showAlertDialog(view);
				// The 200 ms delay lets the dialog be shown before the keyboard is requested.
				handler.postDelayed(runnable, 200);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AbDialogUtil.removeDialog(MoneryExplainActivity.this);
					}
				});
				comfirm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Fewer than six entered digits keeps the dialog open with a prompt; the
						// length is the only check before success is shown.
						if(myEditText.getEditNumber().length() < 6){
							showToast("请输入密码");
						}else{
							showToast("设置成功");
							AbDialogUtil.removeDialog(MoneryExplainActivity.this);
							startActivity(new Intent(MoneryExplainActivity.this, MoneryActivity.class));
							finish();
						}
					}
				});
			}
		});
	}

	@Override
	protected void initHeader() {
		TitleBar titleBar = new TitleBar(this,"钱包介绍");
		titleBar.showBackButton();
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
