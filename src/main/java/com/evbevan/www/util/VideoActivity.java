package com.evbevan.www.util;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.util.ab.http.AbHttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Plays the video a web page asked for. Extra "url" is what follows "media-video" in the page's
 * link: either the video address or, as for media-audio, JSON (possibly URL-encoded) whose "url"
 * is the address. The screen closes when the video ends.
 */
public class VideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video);
		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setVideoURI(Uri.parse(AbHttpUtil.resolveUrl(videoUrl(getIntent().getStringExtra("url")))));
		videoView.start();
	}

	private static String videoUrl(String text) {
		text = text == null ? "" : text.trim();
		if (text.startsWith("%7B") || text.startsWith("%7b")) {
			try {
				text = URLDecoder.decode(text, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (text.startsWith("{")) {
			text = JSONObject.parseObject(text).getString("url");
		}
		return text;
	}
}
