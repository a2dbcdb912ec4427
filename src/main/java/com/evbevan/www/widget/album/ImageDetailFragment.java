package com.evbevan.www.widget.album;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evbevan.www.R;
import com.evbevan.www.util.ab.image.AbImageLoader;

/**
 * One page of the picture viewer: shows the thumbnail first, then the full picture once the
 * thumbnail is done.
 */
public class ImageDetailFragment extends Fragment {
	private String mImageUrl;
	private String mThumbUrl;
	public ImageView mImageView;

	/**
	 * context is not kept: the pager may recreate the fragment from its arguments alone, so the
	 * fragment uses its own activity.
	 */
	public static ImageDetailFragment newInstance(String imageUrl, String thumbUrl, Context context) {
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString("url", imageUrl);
		args.putString("thumbUrl", thumbUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
		mThumbUrl = getArguments() != null ? getArguments().getString("thumbUrl") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.image_detail);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final AbImageLoader loader = new AbImageLoader(getActivity());
		loader.display(mImageView, mThumbUrl, new AbImageLoader.LoadingDownListener() {
			@Override
			public void loadDown() {
				loader.display(mImageView, mImageUrl);
			}
		});
	}
}
