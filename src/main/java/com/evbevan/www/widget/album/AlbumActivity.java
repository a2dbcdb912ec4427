/*
 * Lists the image folders that AlbumHelper returns in a grid and, when one is tapped, starts
 * ImageGridActivity with that folder's image list and name as extras. The helper is set up in
 * onCreate and read in initView, and the latest activity and a decoded placeholder bitmap are kept
 * in static fields that other classes can reach.
 */
package com.evbevan.www.widget.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evbevan.www.R;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.widget.view.TitleBar;

import java.io.Serializable;
import java.util.List;

/**
 * 显示相册文件夹列表的Activity，点击文件夹进入其图片列表
 * 
 */
public class AlbumActivity extends BaseActivity {
	/**
	 * Extra key under which the tapped folder's ImageItem list is sent; the receiving activity
	 * must read it with the same key.
	 */
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	public static Bitmap bitmap;
	public static AlbumActivity instance;
	private AlbumHelper helper;
	private List<ImageBucket> dataList;
	private ImageBucketAdapter adapter;// 自定义的适配器
	private GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		instance = this;
		
		// The helper is initialised before super.onCreate so that it is ready when initView reads
		// the folder list from it.
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setAbContentView(R.layout.activity_image_bucket);
		dataList = helper.getImagesBucketList(false);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
	
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ImageBucketAdapter(this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AlbumActivity.this, ImageGridActivity.class);
				// The cast succeeds only if the list's runtime class is itself Serializable, as
				// each ImageItem is; otherwise it throws ClassCastException.
				intent.putExtra(EXTRA_IMAGE_LIST, (Serializable) dataList.get(position).imageList);// 传递ImageItem列表过去
				intent.putExtra("albumName", dataList.get(position).bucketName);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initHeader() {
		TitleBar titleBar = new TitleBar(this, "手机相册");
		titleBar.showBackButton();
		titleBar.center();
	}
}
