/*
 * A face-image picker panel inflates its own layout and builds four seven-column grid pages, each
 * backed by a FaceAdapter, inside a swipeable pager with an indicator. It writes the chosen face
 * into the EditText given through setEditText. The application's face map supplies both the text
 * keys, copied into a list at init, and the drawable ids. A tapped cell's overall index is the
 * current page times BaseApplication.NUM plus the cell position. Position NUM on any page acts as
 * backspace instead.
 */
package com.evbevan.www.widget.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.evbevan.www.R;
import com.evbevan.www.adapter.FaceAdapter;
import com.evbevan.www.adapter.FacePageAdeapter;
import com.evbevan.www.global.BaseApplication;
import com.evbevan.www.util.ab.util.AbViewUtil;
import com.evbevan.www.widget.NestGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Face extends LinearLayout {
	private BaseApplication app;
	private LinearLayout faceLinearLayout;
	private JazzyViewPager faceViewPager;
	/**
	 * Updated only by the indicator's page listener, so it must match the visible page for the
	 * index arithmetic in the click handler to pick the right face.
	 */
	private int currentPage=0;
	/**
	 * Must be set through setEditText before any cell is tapped, since the click handler uses it
	 * without a null check.
	 */
	private EditText msgEt;
	private Context context;
	/**
	 * Read by index in the click handler as the text for the image at the same index of the map's
	 * values(), so both must iterate the map in the same order.
	 */
	private List<String> keys;

	/**
	 * Two-argument constructor, so the panel can be declared in XML; it builds the whole panel
	 * immediately.
	 */
	public Face(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
	}

	public void setEditText(EditText msgEt){
		this.msgEt=msgEt;
	}
	private void init(){ 
		app=BaseApplication.getInstance();
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's children to the panel, which is
		// why findViewById works on the next lines.
		mLayoutInflater.inflate(R.layout.face, this);
		faceViewPager = (JazzyViewPager) findViewById(R.id.face_pager);
		faceLinearLayout=(LinearLayout)findViewById(R.id.face_ll);
		// Keys must exist before the pages are built, since clicks on the pages read them.
		initData();
		initFacePage(); 
	}
	
	private void initData(){
		Set<String> keySet=app.getFaceMap().keySet();
		keys=new ArrayList<String>();
		keys.addAll(keySet);
	}
	
	private void initFacePage(){ 
		List<View> facePagerList= new ArrayList<View>();
		// Page count is fixed at four, independent of how many entries the face map holds.
		for(int i = 0; i < 4; i++)
		{
			facePagerList.add(getGridView(i)); 
		}
		FacePageAdeapter facePageAdeapter=new FacePageAdeapter(facePagerList,faceViewPager);
		faceViewPager.setAdapter(facePageAdeapter);
		faceViewPager.setCurrentItem(currentPage);
		faceViewPager.setTransitionEffect(app.mEffects[0]);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(faceViewPager);
		facePageAdeapter.notifyDataSetChanged();
		// The panel starts hidden, so whoever hosts it has to make it visible.
		faceLinearLayout.setVisibility(View.GONE);
		// Page changes are observed through the indicator's listener rather than on the pager
		// directly.
		indicator.setOnPageChangeListener(new OnPageChangeListener(){

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageSelected(int position) {
				currentPage=position;
			} 
			
		});
	}
	
    private GridView getGridView(final int i) {
        GridView gridView = new NestGridView(context,null);; 
        
        // Seven columns of 35dp with 3dp spacing, stretched to fill the page width.
        gridView.setNumColumns(7);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setBackgroundColor(Color.TRANSPARENT);
        gridView.setCacheColorHint(Color.TRANSPARENT);
        gridView.setHorizontalSpacing(AbViewUtil.dpToPx(this.getResources(), 3));
        gridView.setVerticalSpacing(AbViewUtil.dpToPx(this.getResources(), 5));
        gridView.setColumnWidth(AbViewUtil.dpToPx(this.getResources(), 35));
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setPadding(AbViewUtil.dpToPx(this.getResources(), 5), 0, 0, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        gridView.setLayoutParams(params);
        gridView.setGravity(Gravity.CENTER_HORIZONTAL);
        gridView.setAdapter(new FaceAdapter(context, i));  
        // Swallowing move events keeps the grid from scrolling on its own while taps still reach
        // the item click listener.
        gridView.setOnTouchListener(forbidScroll()); 
        gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {  
				
				if(position==BaseApplication.NUM){//删除键
					// With the cursor at 0 nothing is deleted.
					int selection=msgEt.getSelectionStart();
					String text=msgEt.getText().toString();
					if(selection>0){
						// substring runs to the end of the text, so this matches only when the
						// cursor is at the end and the last character is ']' with a '[' before it.
						// The whole bracketed key is then removed at once.
						String tail=text.substring(selection-1);  
						if("]".equals(tail)&&text.lastIndexOf("[")>=0){
							int start=text.lastIndexOf("[");
							int end=selection;
							msgEt.getText().delete(start,end);
							return;
						} 
						// Any other case removes the single character just before the cursor.
						msgEt.getText().delete(selection-1,selection);
					}
				}else{
					// For example, if NUM is 20, the cell at position 3 on page 2 gives index 43
					// into both the drawable ids and the keys.
					int index=currentPage*BaseApplication.NUM+position;
					Bitmap bitmap = null;  
					bitmap = BitmapFactory.decodeResource(getResources(),  
							(Integer) app.getFaceMap().values().toArray()[index]);  
					if (bitmap != null) {  
						int rawHeight = bitmap.getHeight();  
						int rawWidth = bitmap.getWidth();  
						// Every face is scaled to an 18dp square; if 18dp came out as 54px and the
						// bitmap were 108x72, widthScale would be 0.5 and heightScale 0.75.
						int newHeight = AbViewUtil.dpToPx(getResources(), 18);  
						int newWidth = AbViewUtil.dpToPx(getResources(), 18);  
						// 计算缩放因子  
						float heightScale = ((float) newHeight) / rawHeight;  
						float widthScale = ((float) newWidth) / rawWidth;  
						// 新建立矩阵  
						Matrix matrix = new Matrix();  
						matrix.postScale(widthScale, heightScale);  
						// 对图片进行缩放  
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,  
								rawWidth, rawHeight, matrix, true);  
						ImageSpan span = new ImageSpan(context, newBitmap);  
						// The image is shown over the key's text, so the EditText content still
						// holds the bracketed key.
						String emojiStr = keys.get(index);  
						SpannableString spannableString = new SpannableString(  
								emojiStr);  
						// The span covers from the first '[' to just past the first ']', so for a
						// key such as "[abc]" it spans characters 0 to 5, the whole key.
						spannableString.setSpan(  
								span,  
								emojiStr.indexOf('['),  
								emojiStr.indexOf(']') + 1,  
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
						// Appending always adds at the end of the text, regardless of where the
						// cursor is.
						msgEt.append(spannableString);  
					}else{
						// Fallback when the drawable cannot be decoded: the plain key text is
						// inserted at the cursor instead.
						String ori = msgEt.getText().toString();  
						int cursor = msgEt.getSelectionStart();  
						StringBuilder stringBuilder = new StringBuilder(ori);  
						stringBuilder.insert(cursor,keys.get(index) );  
						msgEt.setText(stringBuilder.toString());  
						// The cursor moves to just after the inserted key, e.g. cursor 3 and a
						// five-character key give selection 8.
						msgEt.setSelection(cursor + keys.get(index).length());  
					}
				}
			}
		}); 
        return gridView;
    }   
    
    private OnTouchListener forbidScroll(){
    	return new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returning true consumes only ACTION_MOVE; down and up events return false so
				// normal handling continues.
				if (arg1.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				} else {
					return false;
				}
			}
		};
    }
}
