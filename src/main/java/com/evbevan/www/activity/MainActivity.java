/*
 * Hosts the five-tab home screen and ties together the app update flow, push registration, chat
 * and notice badges, and exit handling. initView builds the tabs and fills the static badge maps
 * by tab index; onResume, the broadcast receivers and the set...Point helpers later read those
 * maps to show dots and counts. An update found in stored JSON opens a dialog whose confirm button
 * starts a download thread. Progress comes back through the handler, and at 100 the archive is
 * signature-checked before the installer opens. Receivers are registered in onResume and
 * unregistered in onPause, and the chat receiver is gated on a non-zero miid in both.
 */
package com.evbevan.www.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.bean.Version;
import com.evbevan.www.fragment.ClassificationFragment;
import com.evbevan.www.fragment.IndexFragment;
import com.evbevan.www.fragment.MyFragment;
import com.evbevan.www.fragment.NeighborCircleFragment;
import com.evbevan.www.fragment.ShopCarFragment;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.service.CometService;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbAppUtil;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbFileUtil;
import com.evbevan.www.util.ab.util.AbLogUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.widget.dialog.CustomAlertDialog;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.NetUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Tabs are indexed 0 to 4 in the order of fragmentArray: index, classification, neighbor circle,
 * shop car and my. The hard-coded indexes 2, 3 and 4 used throughout depend on that order.
 */
@SuppressLint({"UseSparseArrays", "CutPasteId"})
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends BaseActivity{
	
	// 首页底部栏5个按钮的文字、图标和页面数组
	private String[] mTextviewArray;
	// Parallel to mTextviewArray and fragmentArray, so entry i of each array describes the same
	// tab.
	private int[] mImageViewArray;
	private Class<?>[] fragmentArray;
    // Set in onCreate so other screens can reach the running home screen; loginOut finishes it
    // through this reference.
    public static MainActivity instance = null;
    public FragmentTabHost mTabHost;
    private LayoutInflater layoutInflater;
    public LinearLayout bottom;
	// Keyed by tab index and filled in getTabItemView, so it is only usable after initView has
	// built the tabs.
	public static Map<Integer,ImageView> noticeMap;
    private static Map<Integer,TextView> noticeNumMap;//提示消息的个数
	private IntentFilter mainFilter;
	private MainReceiver mainReceiver;
	
	private NewMessageBroadcastReceiver msgReceiver;
    private IntentFilter msgFilter;
    private TextView messageTitle;
    private RelativeLayout erroItem;
    private PushAgent mPushAgent;
    // Time of the last back press that showed the exit toast. Starting at 0 means the first press
    // always shows the toast.
    private long exitTime = 0;
    
    private ProgressBar progressBar;
    private TextView content;
    // Written by the download thread and read by the handler on the main thread to update the
    // progress bar.
    private int downProcess = 0;
    // Set by deployVersion and read later by downAPK and installApk, so those two only work after
    // an update dialog has been shown.
    private Version version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Stored before anything else so that receivers and other screens can reach this activity.
        instance = this;
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if(intent != null && b != null){
			mTabHost.setCurrentTab(3);
		}
		//注册消息接收
		hXin();
		// The receiver is only created here; onResume registers it with this filter and onPause
		// unregisters it.
		mainFilter = new IntentFilter("com.dhkj.csg.MAIN_ACTIVITY"); 
		mainReceiver = new MainReceiver();
	    
		mPushAgent = PushAgent.getInstance(this);
	    mPushAgent.enable(mRegisterCallback);

        //版本检查
        spUtil.setVersion(AbAppUtil.getPackageInfo(this).versionName);
        if(spUtil.getIsInitVers()){
            //部署更新操作
            deployVersion();
        }
	}

    private void downAPK(){
        // The download runs off the main thread. Each progress callback stores the percentage and
        // posts message 2, so the UI is updated on the main thread by the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("sss",version.getUrl());
                AbFileUtil.downloadFile(version.getUrl(), AbFileUtil.getFileDownloadDir(
                        MainActivity.this), new AbFileUtil.DownFileListener() {
                    @Override
                    public void downFileHow(int how) {
                        downProcess = how;
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void downFailure() {
                        showToast("文件下载失败");

                    }
                });
            }
        }).start();
    }

    private void installApk(){
        Intent i = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer screen start as its own task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.e("ssss", AbFileUtil.getFileDownloadDir(MainActivity.this) + "/" + AbFileUtil.getCacheFileNameFromUrl(version.getUrl()) + ".apk");
        // Rebuilds the download path from the same URL the download used: download dir + "/" +
        // cache name + ".apk".
        File file = new File(AbFileUtil.getFileDownloadDir(MainActivity.this) + "/" + AbFileUtil.getCacheFileNameFromUrl(version.getUrl()) + ".apk");
        // A file that fails the check is deleted, so a later attempt has to download it again.
        if (!isSignedLikeThisApp(file)) {
            file.delete();
            showToast("安装包校验失败");
            return;
        }
        i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(i);
    }

    /**
     * 安装包须与当前应用包名相同且签名一致
     */
    private boolean isSignedLikeThisApp(File file) {
        PackageManager pm = getPackageManager();
        // Reads the archive's package name and signatures without installing it. A null result
        // means the file could not be parsed.
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            Signature[] own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Arrays.equals compares element by element, so the installed app and the archive must
            // have the same number of signatures in the same order.
            return own != null && Arrays.equals(own, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 部署更新
     */
    private void deployVersion(){
        // The update description is stored as JSON. Nothing happens when no JSON is stored or when
        // its version matches the installed versionName; for example, a stored "1.2.0" against an
        // installed "1.1.0" opens the dialog.
        if(!AbStrUtil.isEmply(spUtil.getTemporary())){
            version = JSONObject.parseObject(spUtil.getTemporary(),Version.class);
            if(version.getVersion() != null && !version.getVersion().equals(
                    AbAppUtil.getPackageInfo(MainActivity.this).versionName)){//不相等就更新

                //更新对话框
                LayoutInflater factory = LayoutInflater.from(MainActivity.this);
                final View textEntryView = factory.inflate(R.layout.updata_dialog, null);
                content = (TextView) textEntryView.findViewById(R.id.updata_content);
                final TextView confirm = (TextView) textEntryView.findViewById(R.id.updata_confirm);
                progressBar = (ProgressBar)textEntryView.findViewById(R.id.progressbar_updata);

                content.setText(Html.fromHtml(version.getContent()));
                final View line_don = textEntryView.findViewById(R.id.line_don);
                Builder ad1 = new Builder(MainActivity.this);
                ad1.setView(textEntryView);
                ad1.create();
                // When must is set and non-zero the dialog cannot be dismissed, so the user has to
                // start the update.
                if (!AbStrUtil.isEmply(version.getMust()) && version.getMust() != 0) {
                    ad1.setCancelable(false);
                } else {
                    ad1.setCancelable(true);
                }
                ad1.show();
                confirm.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Hides the confirm button and divider and shows the progress bar. The
                        // download itself is started through handler message 1, not from this
                        // click.
                        confirm.setVisibility(View.GONE);
                        line_don.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);

                        //开启线程下载
                        handler.sendEmptyMessage(1);
                    }
                });
            }
        }
    }

    //进度条
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 starts the download thread. Message 2 shows downProcess as text and on the
            // bar, and starts the install once the percentage reaches exactly 100.
            switch (msg.what){
                case 1:
                    downAPK();
                    break;
                case 2:
                    content.setText("当前进度:" + downProcess + " %");
                    progressBar.setProgress(downProcess);
                    if(downProcess == 100){
                        installApk();
                    }
            }
        }
    };

    public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

        @Override
        public void onRegistered(String registrationId) {
            // The registration callback may arrive off the main thread, so the logging is posted
            // to the UI thread. The id is read back from the registrar instead of from the
            // parameter.
            MainActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    String device_token = UmengRegistrar.getRegistrationId(MainActivity.this);
                    AbLogUtil.d("MainActivity", "注册友盟推送成功="+device_token);
                    System.out.print("注册友盟推送成功="+device_token);
                }
            });
        }
    };
	/**
	 * 注册消息接收
	 */
    private void hXin(){
    	// Builds the chat receiver and its filter but does not register them; onResume does that
    	// for a logged-in user.
    	msgReceiver = new NewMessageBroadcastReceiver();
	    msgFilter = new IntentFilter();
	    msgFilter.addAction(EMChatManager.getInstance().getNewMessageBroadcastAction());
	    // Priority 3 places this receiver ahead of lower-priority receivers of the ordered
	    // new-message broadcast, which lets it abort delivery in onReceive.
	    msgFilter.setPriority(3);
	    
	    EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());
	    
        EMChat.getInstance().setAppInited();
    }
	/**
	 * 初始化组件
	 */
	@Override
	protected void initView() {
		noticeMap = new HashMap<Integer,ImageView>();
		noticeNumMap = new HashMap<Integer,TextView>();
		// 初始化底部文字数组
		mTextviewArray = new String[] { "首页", "分类", "社区圈","购物车","我的" };
		// 切换view数组
		fragmentArray = new Class[] { IndexFragment.class,
				ClassificationFragment.class, NeighborCircleFragment.class, 
				ShopCarFragment.class, MyFragment.class };
		// 初始化底部ImageView数组
		mImageViewArray = new int[] { R.drawable.tab_community,R.drawable.tab_category,R.drawable.tab_circle,
				R.drawable.tab_car,R.drawable.tab_me };
		setAbContentView(R.layout.main_activity);
		erroItem = (RelativeLayout) findViewById(R.id.erro_item);
		messageTitle = (TextView) findViewById(R.id.message_title);
		layoutInflater = LayoutInflater.from(this);
		// fragmentTabHost初始化
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// Tab content fragments are placed into the realtabcontent container through the support
		// fragment manager.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		bottom = (LinearLayout) findViewById(R.id.bottom);
		int count = fragmentArray.length;
		// Adds one tab per fragment class. Each tab's tag is its label and its indicator comes
		// from getTabItemView.
		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
		mTabHost.getTabWidget().setDividerDrawable(R.color.white);
	}

	/**
	 * 构建底部tab项视图，首项设为选中状态
	 * @param index
	 */
	@SuppressLint("ResourceAsColor")
	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);
        // Keeps each tab's dot and count views by index so badge updates can find them without
        // searching the view tree.
        noticeMap.put(index, (ImageView) view.findViewById(R.id.new_notice));
        noticeNumMap.put(index, (TextView) view.findViewById(R.id.new_notice_num));
		// Only the first tab starts out selected, matching the tab the host shows first.
		if (index == 0) {
			imageView.setSelected(true);
			textView.setSelected(true);
		}
		return view;
	}

	/**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // A back press first closes the neighbor-circle reply box if it is open. Otherwise two
        // presses within 2000 ms send the user to the home screen. Example: a press at 10000 sets
        // exitTime; a press at 11500 is 1500 ms later, so it goes home, while one at 13000 shows
        // the toast again.
        if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
        	NeighborCircleFragment ncf = NeighborCircleFragment.instance;
    		if(ncf!=null && NeighborCircleFragment.replyLayout.getVisibility() == View.VISIBLE){
				NeighborCircleFragment.replyLayout.setVisibility(View.GONE);
				ncf.replyContent.setHint("");
				ncf.btnFace.setOnImeUiChangeListener(ncf);
				ncf.isFirst=false;
				bottom.setVisibility(View.VISIBLE);
			}else{
				 if(System.currentTimeMillis() - exitTime > 2000){
						Toast.makeText(getApplicationContext(), "再按一次退出程序",Toast.LENGTH_SHORT).show();
						exitTime = System.currentTimeMillis();
					} else {
	                	//告诉系统，我要回到桌面
				        PackageManager pm = getPackageManager();
				        // Resolves the current launcher activity and starts it, which leaves this
				        // task alive in the background instead of finishing it.
				        ResolveInfo homeInfo =
				        pm.resolveActivity(new Intent(Intent.ACTION_MAIN)
				                            .addCategory(Intent.CATEGORY_HOME), 0);
				        ActivityInfo ai = homeInfo.activityInfo;
				        Intent startIntent = new Intent(Intent.ACTION_MAIN);
				        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);        
				        startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
				        startActivity(startIntent);
					}
			
			}
		}
		else if(keyCode==KeyEvent.KEYCODE_BACK){
			// Other back key actions move the whole task to the back without finishing this
			// activity.
			moveTaskToBack(false);
		}else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		if(spUtil.getMiid() != 0){
			// This check must match the one in onPause so that each register call has a matching
			// unregister call.
			registerReceiver(msgReceiver, msgFilter);
		}
		registerReceiver(mainReceiver, mainFilter);
		setNeighborCirclePoint();
		setMyPoint();
        new BrowserActivity().carNums(false);
		// For a logged-in user tabs 4 and 3 switch normally. Otherwise both open LoginActivity for
		// a result, and the "my" tab label becomes the login prompt.
		if(spUtil.getMiid()!=0){
			View mineView = mTabHost.getTabWidget().getChildAt(4);
			TextView textView = (TextView) mineView.findViewById(R.id.textview);
			textView.setText(mTextviewArray[4]);
			mineView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mTabHost.setCurrentTab(4);	
				}
			});
			
			View carView = mTabHost.getTabWidget().getChildAt(3);
			carView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mTabHost.setCurrentTab(3);	
				}
			});
		}else{
			View mineView = mTabHost.getTabWidget().getChildAt(4);
	        TextView textView = (TextView) mineView.findViewById(R.id.textview);
	        textView.setText("登录/注册");
	        mineView.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {
	        		Intent intent = new Intent(MainActivity.this, LoginActivity.class);
	        		startActivityForResult(intent, 0);
	        	}
	        });
	        
	        View carView = mTabHost.getTabWidget().getChildAt(3);
	        carView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
	        		Intent intent = new Intent(MainActivity.this, LoginActivity.class);
	        		startActivityForResult(intent, 0);
				}
			});
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters both receivers, the chat receiver only under the same miid test used when it
		// was registered in onResume.
		unregisterReceiver(mainReceiver);
		if (spUtil.getMiid() != 0) { 
            unregisterReceiver(msgReceiver);
		}
	}
	
	//关闭服务
    @Override
    protected void onDestroy() {
        // Stops the background notice service when the home screen is destroyed. Any exception
        // from stopService is ignored.
        try {
            Intent intent = new Intent(MainActivity.this, CometService.class);
            stopService(intent);
        } catch (Exception e) {
        }
        super.onDestroy();
	}
    
    private void setIndexPoint() {//首页
		// bv is a static field of IndexFragment; the check skips the reload when it is null.
		if(IndexFragment.bv != null){
    		IndexFragment.bv.getWebView().reload();
		}
	}
    
    private void setMyPoint(){//我的
    	ImageView myImageView = noticeMap.get(4);
    	TextView myTextView = noticeNumMap.get(4);
    	// The dot is hidden when there is no order notice, no new-neighbor text and no new-money
    	// flag. It is shown only for a logged-in user and is otherwise left as it was.
    	if (!spUtil.getOrderPotint() && AbStrUtil.isEmply(spUtil.getNewNeighbor()) && !pUtil.isNewMoney()) {
    		myImageView.setVisibility(View.GONE);
    	}else if(spUtil.getMiid() != 0){
    		myImageView.setVisibility(View.VISIBLE);
    	}
    	final int count = EMChatManager.getInstance().getUnreadMsgsCount();
		// An unread chat count replaces the dot with a number capped as text: 42 shows "42" and
		// 150 shows "99+".
		if (count > 0) {
			myTextView.setText(count > 99 ? "99+" : (count+""));
			myTextView.setVisibility(View.VISIBLE);
			
			myImageView.setVisibility(View.GONE);
		}else{
			myTextView.setVisibility(View.GONE);
		}
    }
    
    private void setNeighborCirclePoint(){//社区圈
    	ImageView communityCircleImageView = noticeMap.get(2);
    	TextView communityCircleTextView = noticeNumMap.get(2);
    	// The dot follows the article flag, but a positive circle count overrides it with a number
    	// capped at "99+".
    	communityCircleImageView.setVisibility(spUtil.getCircleArticle() ? View.VISIBLE:View.GONE);
    	if(spUtil.getCircleNum() > 0){
    		communityCircleTextView.setText(spUtil.getCircleNum() > 99 ?"99+" : (spUtil.getCircleNum()+""));
    		communityCircleTextView.setVisibility(View.VISIBLE);
    		communityCircleImageView.setVisibility(View.GONE);
    	}else{
    		communityCircleTextView.setVisibility(View.GONE);
    	}
    }
    
	private void loginOut() {
		// ciid and shopName are read before removeSp clears the preferences, then written back, so
		// they survive logout.
		Integer ciid = spUtil.getCiid();
		String shopName = spUtil.getShopName();
		AbRequestParams params = new AbRequestParams(this);//用户登出后台
	    // The logout request is sent asynchronously and local state is cleared without waiting for
	    // the reply. onFinish removes any dialog shown by this activity.
	    AbHttpUtil.getInstance(this).post("http://app.example/app/user/logout",params, new AbMapHttpResponseListener() {
	        @Override
	        public void onStart() {
	        }
	        @Override
            public void onFinish() {
                AbDialogUtil.removeDialog(MainActivity.this);
	        }
	        @Override
	        public void onSuccess(int statusCode, Map<String, Object> t) {
	        }
	        @Override
	        public void onFailure(int statusCode, String content, Throwable error) {
                showToast(error.getMessage());
            }
		 });
		spUtil.removeSp();
		spUtil.setCiid(ciid);
		spUtil.setShopName(shopName);
        try {
            if (EMChatManager.getInstance() != null) {
            	EMChatManager.getInstance().logout();
            }
        } catch (Exception e) {}
        // Finishes the registered instance and this activity, then starts a fresh MainActivity so
        // the tabs are rebuilt in the logged-out state.
        if (instance != null) {
            instance.finish();
        }
		finish();
        startActivity(new Intent(MainActivity.this, MainActivity.class));
	}
	
	private class MainReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dispatches on the int "type" extra against the CometService.TYPE values; a missing
			// extra reads as -1.
			if(intent.getIntExtra("type", -1) == CometService.TYPE.INDEX.getValue().intValue()){
				setIndexPoint();
			}
			if(intent.getIntExtra("type", -1) == CometService.TYPE.NEIGHBOR_CIRCLE.getValue().intValue()){
				setNeighborCirclePoint();
			}
			if(intent.getIntExtra("type", -1) == CometService.TYPE.MY.getValue().intValue()){
				setMyPoint();
			}
			if(intent.getIntExtra("type", -1) == CometService.TYPE.CAR.getValue().intValue()){
				TextView carTv = noticeNumMap.get(3);
				// The cart count arrives as a string extra, and a missing or non-numeric value
				// makes parseInt throw. Unlike the other badges, this count is not capped at 99.
				int count = Integer.parseInt(intent.getStringExtra("count"));
				if(count > 0){
					carTv.setText(count+"");
					carTv.setVisibility(View.VISIBLE);
				}else {
					carTv.setVisibility(View.GONE);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Comparing the decimal string of resultCode with "6666" is the same as resultCode ==
		// 6666. A match switches to the first tab.
		if("6666".equals(resultCode+"")){
			mTabHost.setCurrentTab(0);
		}
	}
	
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        //从intent中获取新消息id
	        String from = intent.getStringExtra("from");
	        String msgId = intent.getStringExtra("msgid");
	        EMMessage message = EMChatManager.getInstance().getMessage(msgId);
	        // 正在与该会话聊天时交给聊天页面处理
	        if(ChatActivity.activityInstance != null){
	            if (message.getChatType() == EMMessage.ChatType.GroupChat) {
	                if(message.getTo().equals(ChatActivity.activityInstance.getToChatUsername())){
	                    return;
	                }
	            } else {
	                if (from.equals(ChatActivity.activityInstance.getToChatUsername())){
	                    return;
	                }
	            }
	        }
	        // Stops the ordered broadcast from reaching lower-priority receivers, because this
	        // screen handles the message.
	        abortBroadcast();
	        
            // Shows the raw unread count on the "my" tab, unlike setMyPoint, which caps it at
            // "99+".
            final int count = EMChatManager.getInstance().getUnreadMsgsCount();
            if(count > 0){
            	runOnUiThread(new Runnable(){
    				@Override
    				public void run() {
    					//消息框新消息显示
    					TextView myTextView = noticeNumMap.get(4);
        				ImageView myImageView = noticeMap.get(4);
        				myTextView.setText(count+"");
        				myTextView.setVisibility(View.VISIBLE);
        				myImageView.setVisibility(View.GONE);
    				}
            	});
            }
            // Tells other screens that a new message arrived, after the badge has been updated.
            Intent meaasgeIntent = new Intent("com.dhkj.csg.NEW_MEAASGE");
            sendBroadcast(meaasgeIntent);
	    }
	}
	
	private class MyConnectionListener implements EMConnectionListener {
		@Override
		public void onConnected() {
			// Connection callbacks come from the chat SDK and may be off the main thread, so all
			// view changes are posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AbLogUtil.d("MainActivity", "环信连接成功");
					erroItem.setVisibility(View.GONE);
				}
			});
		}
		@Override
		public void onDisconnected(final int error) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 账号在其他设备登录
					if (error == -1014) {
						try {
							new CustomAlertDialog.Builder(MainActivity.this)
							.setTitle("", "该账号在其他设备上登陆")
							.setOperateOne("我知道了")
							.create().show();
						} catch (Exception e) {
							e.printStackTrace();
							showToast("账号异常，请重新登录");
						}
					}else if (spUtil.getMiid() != 0) {
						if (NetUtils.hasNetwork(MainActivity.this)){
							messageTitle.setText("连接不到聊天服务器");
						}else{
							messageTitle.setText("当前网络不可用，请检查网络设置");
						}
					}
				}
			});
		}
	}

}
