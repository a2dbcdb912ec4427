/*
 * Shows a full-screen popup that downloads an audio clip on a background thread and plays it when
 * tapped. showAudio parses a JSON string for its "img" and "url" keys, inflates the popup and
 * loads the image, then initFile starts the download. The download listener posts messages to the
 * handler: 1 when progress reaches 100 builds the player in setAudio, and 3 reports failure.
 * setAudio makes a tap on the audio layout toggle between pause and play, and completion posts 2
 * to rewind. Dismissing the popup stops and releases the player.
 */
package com.evbevan.www.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbFileUtil;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.util.AbToastUtil;

import java.io.IOException;

/** 
 * <p>Description: 文件播放工具类</p> 
 */
@TargetApi(16)
public class AudioUtil {
	/**
	 * Static and overwritten by every getInstance call, so the shared instance always uses the
	 * most recent caller's context.
	 */
	private static Context context;
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static AudioUtil instance;
	private static AbImageLoader mImageLoader;
	
	/**
	 * Created in setAudio only after a download succeeds, and set back to null in stopPlayVoice
	 * when the popup closes.
	 */
	private MediaPlayer mediaPlayer;
	
	/**
	 * JSON object parsed from the showAudio argument; only "img" and "url" are read.
	 */
	private JSONObject urlParams;
	/**
	 * Written on the download thread, and read in setAudio only after message 1 arrives.
	 */
	private String fileLocPath;   //文件存储地址
	
	private ImageView leftLogo;
	private ImageView audioView;         //文件显示形态
	private TextView audioLengthView;    //文件时长显示View
	private RelativeLayout audioLayout;  //文件父View
	private AudioManager audioManager;
	private AnimationDrawable voiceAnimation;
	
	/**
	 * The handler is built with the default constructor, so messages are handled on the thread
	 * that created the instance; callbacks from the download thread and the player reach the views
	 * through it.
	 */
	private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					AbDialogUtil.removeDialog(context);
					setAudio();//设置音频文件参数
					audioLengthView.setBackground(null);
					// Duration is in milliseconds and uses integer division, so a 4500 ms clip
					// shows "4s`".
					audioLengthView.setText(mediaPlayer.getDuration() / 1000 + "s`");
					break;
				// Sent when playback completes. The player is stopped and prepared again, so the
				// next tap plays the clip from the start.
				case 2:
					try {
						mediaPlayer.stop();
						setAnimationNone();
						mediaPlayer.prepare();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				// Sent by downFailure; the spinner is replaced with an error text and no player is
				// created.
				case 3: 
					audioLengthView.setBackground(null);
					audioLengthView.setText("文件下载失败");
					break;
					
				}
			};
		};
	
	/**
	 * A new image loader with error and empty placeholders is created on every call, not just the
	 * first.
	 */
	public static AudioUtil getInstance(Context mContext) {
		if(instance == null) {
			instance = new AudioUtil();
		}
		context = mContext;
		mImageLoader = new AbImageLoader(mContext);
		mImageLoader.setErrorImage(R.drawable.image_error);
		mImageLoader.setEmptyImage(R.drawable.image_empty);
		return instance;
	} 
	
	@SuppressWarnings("deprecation")
	public void showAudio(String url) {
		
		// An empty argument shows a toast and opens no popup.
		if(AbStrUtil.isEmply(url)) {
			AbToastUtil.showToast(context, "数据解析错误");
			return;
		} 
		urlParams = JSONObject.parseObject(url);
		//popupwindow界面显示
		View view =LayoutInflater.from(context).inflate(R.layout.media_util, null);
		//关联弹出界面上面的参数
		leftLogo = (ImageView) view.findViewById(R.id.recomment_shop_img);
		audioView = (ImageView) view.findViewById(R.id.recommend_voice_pop_img);
		audioLengthView = (TextView)view.findViewById(R.id.audio_length);
		audioLayout = (RelativeLayout)view.findViewById(R.id.audio_layout);
		
		audioView.setImageResource(R.drawable.chat_play_voice_left_3);
		
		// The popup is focusable and fills the screen.
		final PopupWindow popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// A non-null background lets outside touches and the back key dismiss the popup, which in
		// turn triggers stopPlayVoice.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0)); 
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		
		//监听pop消失事件
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				//关闭播放音频
				stopPlayVoice();
			}
		});
		
		// A tap on the popup's root view closes it.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				
			}
		});
		
		mImageLoader.display(leftLogo, AbImageUtil.getImgUrl("" + urlParams.get("img")));
		
		initFile();
	}

	/**
	 * Shows a spinner as the length view's background until message 1 or 3 clears it.
	 */
	private void initFile() {
		audioLengthView.setText("");
		audioLengthView.setBackground(context.getResources().getDrawable(R.drawable.progress_circular));
		new Thread(new Runnable() {
			public void run() {
				//开启子线程下载文件，并回调
				fileLocPath = AbFileUtil.downloadFile("" + urlParams.get("url"), AbFileUtil.getFileDownloadDir(context), new AbFileUtil.DownFileListener() {
					
					@Override
					public void downFileHow(int how) {
						// Progress below 100 is ignored, so the player is built only once the file
						// is complete.
						if(how == 100) {
							handler.sendEmptyMessage(1);
						}
					}
					
					@Override
					public void downFailure() {
						handler.sendEmptyMessage(3);
					}
				});
			
			}
		}).start();
	}

	/**
	 * Runs on the handler after the download. setDataSource must come before the synchronous
	 * prepare; on IOException the player stays unprepared, but the tap toggle is still attached.
	 */
	void setAudio() {
		audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		mediaPlayer=new MediaPlayer();
		// Normal mode on the music stream with the speakerphone off routes playback through the
		// regular media output.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		audioManager.setSpeakerphoneOn(false);
		try {
			mediaPlayer.setDataSource(fileLocPath); 
			mediaPlayer.prepare(); 
			//播放完成回调事件
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					handler.sendEmptyMessage(2);
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				AbToastUtil.showToast(context, "播放异常，请稍后重试");
				// Returning false makes MediaPlayer also call the completion listener, which posts
				// message 2.
				return false;
			}
		});
		
		audioLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// After stopPlayVoice nulls the player, a tap falls through to startPlayVoice,
				// which does nothing.
				if(mediaPlayer != null && mediaPlayer.isPlaying()){
					pauseVoice();
				}else{
					startPlayVoice();
				}
			}
		});
	}

	/**
	 * @brief 开始播放音乐
	 */
	private void startPlayVoice() {
		// 开始播放
		if (mediaPlayer != null) {
			try {
				mediaPlayer.start();
				// Switching to the animation resource is what lets getDrawable be cast to
				// AnimationDrawable.
				audioView.setImageResource(R.anim.chat_play_voice_left);
				voiceAnimation = (AnimationDrawable) audioView.getDrawable();
				voiceAnimation.start();
			} catch (Exception ex) {
				AbToastUtil.showToast(context, "播放异常，请稍后重试");
				ex.printStackTrace();
			}
		}
	}
	/**
	 * @brief 暂停
	 */
	private void pauseVoice() {
		// Pausing keeps the position, so the next tap resumes where it left off.
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		setAnimationNone();
	}
	/**
	 * @brief 停止播放
	 */
	private void stopPlayVoice() {
		// Release frees the native player; nulling it makes the later checks skip it.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		setAnimationNone();
	}
	/** 
	 * @brief 停止动画并恢复静态图标
	 */
	private void setAnimationNone() {
		 // Null until the first play, so the icon is left as set in showAudio.
		 if(voiceAnimation != null){
			voiceAnimation.stop();
			audioView.setImageResource(R.drawable.chat_play_voice_left_3);	
		}
	}
}
