/*
 * Builds the rows of a list of neighborhood-circle articles and handles each row's praise, reply,
 * copy, delete and shield actions. getView caches each row's views in a ViewHolder; for
 * articleType 1, setTextView then fills that holder from the Article at the position, with
 * getReply adding one view per reply. Names in the praise list and in replies are written as HTML
 * anchors whose href is a miid, then re-spanned as MyURLSpan or ReplyURLSpan so that a tap opens
 * PersonalInfoActivity. Praise, delete and shield post to the server and, on result "0000", edit
 * listData in place and call notifyDataSetChanged. Most tap handlers open LoginActivity through
 * NeighborCircleFragment.instance instead when spUtil.getMiid() is 0.
 */
package com.evbevan.www.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbevan.www.R;
import com.evbevan.www.activity.LoginActivity;
import com.evbevan.www.activity.PersonalInfoActivity;
import com.evbevan.www.activity.PictureActivity;
import com.evbevan.www.bean.Article;
import com.evbevan.www.bean.Img;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.bean.NoticeIs;
import com.evbevan.www.bean.Praise;
import com.evbevan.www.bean.Reply;
import com.evbevan.www.fragment.NeighborCircleFragment;
import com.evbevan.www.global.Common;
import com.evbevan.www.global.MyBaseAdapter;
import com.evbevan.www.service.NoticeIsService;
import com.evbevan.www.util.UtilTookis;
import com.evbevan.www.util.ab.fragment.AbAlertDialogFragment;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.image.AbImageLoader;
import com.evbevan.www.util.ab.util.AbDateUtil;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbImageUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.util.AbViewUtil;
import com.evbevan.www.widget.TextViewFixTouchConsume;
import com.evbevan.www.widget.dialog.CustomDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Description: 小区列表 适配器
 */
@SuppressLint("HandlerLeak")
public class NeighborCircleAdapter extends MyBaseAdapter{
	/**
	 * Scratch builder for praise and reply text; each build replaces it, so it holds only the text
	 * spanned most recently.
	 */
	private SpannableStringBuilder style;
	private ReplyListener replyListener;
	/**
	 * Holder of the row being bound; getView sets it before calling setTextView, and setTextView
	 * and getReply read this field rather than taking a parameter, so they must run from inside
	 * getView.
	 */
	private ViewHolder holder = null;
	/**
	 * The caller's own list object, not a copy; praiseClick and the delete and shield callbacks
	 * change it directly.
	 */
	private List<Article> listData;
	private AbImageLoader mImageLoader;

	@SuppressLint("UseSparseArrays")
	public NeighborCircleAdapter(Context context, List<Article> list) {
		super(context);
		listData = list;
		// One loader shared by the avatars and by every ImageAdapter created for the image grids.
		mImageLoader = Common.createImageLoader(context);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id refers to a different article once items are removed.
		return position;
	}
	
	public String getLastArticleTime(int position){
		// toString is called on the "time" entry of the detail map, so a missing entry throws
		// NullPointerException.
		return listData.get(position).getDetail().get("time").toString();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated; recycled rows reuse the holder stored in their tag, so every
		// visibility and listener set below must be set on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.street_dl_detail, parent, false);
			//顶部头像部分xml控件
			holder.avatar = (ImageView) convertView.findViewById(R.id.dlj_article_avatar);
			holder.nickName = (TextView) convertView.findViewById(R.id.dlj_name);
			holder.job = (TextView) convertView.findViewById(R.id.dlj_job_detail);
			holder.hobby = (TextView) convertView.findViewById(R.id.sde_hobby);
			holder.content = (TextView) convertView.findViewById(R.id.dlj_content);
			holder.more = (TextView) convertView.findViewById(R.id.more);
			holder.gridView = (GridView) convertView.findViewById(R.id.gridView);
			holder.time = (TextView) convertView.findViewById(R.id.dlj_time);
			holder.prLayout = (LinearLayout) convertView.findViewById(R.id.reply_praise_layout);
			//点赞和回复按钮
			holder.praiseBtn = (ImageView) convertView.findViewById(R.id.sde_praise_btn);
			holder.replyBtn = (ImageView) convertView.findViewById(R.id.sde_reply_btn);
			holder.likeLine = (LinearLayout) convertView.findViewById(R.id.content_down_line);
			//点赞列表
			holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.like_list);
			holder.likeText = (TextView) convertView.findViewById(R.id.all_person_like);
			
			holder.reLayout = (RelativeLayout) convertView.findViewById(R.id.re_layout);
			holder.replyLinear = (LinearLayout) convertView.findViewById(R.id.reply_list_layout);
			holder.longBtn = (LinearLayout) convertView.findViewById(R.id.long_enter);
			holder.normalLayout = (LinearLayout) convertView.findViewById(R.id.sde_normal_layour);
			holder.line = convertView.findViewById(R.id.dlj_line);
			//评论列表
			holder.replyMoreBtn = (TextView) convertView.findViewById(R.id.reply_list_more);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.all_content);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		final Article article = listData.get(position);
		// Only articleType 1 is filled; for any other type the view is returned without being
		// bound.
		switch (article.getArticleType()) {
		case 1:// 文字型
			setTextView(position, article);
			break;
		}
		return convertView;
	}
	
	/**
	 * 
	 * @Title: setTextView 
	 * @Description: 普通型
	 * @param position
	 * @return void
	 */
	private void setTextView(final int position, final Article article) {
		// Final because the avatar click listener captures it to pass the author's miid.
		final MemberInfo memberInfo = article.getInfo();
		final Map<String, Object> map = article.getDetail();
		//获取容器
		holder.normalLayout.setVisibility(View.VISIBLE);
		//显示头像细节信息
		mImageLoader.display(holder.avatar, AbImageUtil.getImgUrl(memberInfo.getImg().getPicThumbnail()));
		holder.nickName.setText(memberInfo.getNickname());
		// Both branches set visibility because a recycled row may carry the previous article's
		// state.
		if (AbStrUtil.isEmply(memberInfo.getJob())) {
			holder.job.setVisibility(View.GONE);
		} else {
			holder.job.setText(memberInfo.getJob());
			holder.job.setVisibility(View.VISIBLE);
		}

		// Content is parsed as HTML; the "" + concatenation turns the map value into a String.
		// When it is empty, the text is cleared so a recycled row does not keep the old article's
		// text.
		if (!AbStrUtil.isEmply(map.get("content"))) {
			holder.content.setText(Html.fromHtml("" + map.get("content")));
			holder.content.setVisibility(View.VISIBLE);
		} else {
			holder.content.setText("");
			holder.content.setVisibility(View.GONE);
		}
		//内容显示更多
		holder.content.getViewTreeObserver().addOnPreDrawListener(new MoreOnPreDraw(holder.more, holder.content));
		List<Img> list = article.getImgList();
		// Column count follows the image count: 1 image gives 1 column, 2 give 2, 3 or more give
		// 4. For example, 5 images lay out as a row of 4 and a row of 1.
		if (list.size() > 0) {
			//显示图片设置
			switch (list.size()) {
			case 1:
				holder.gridView.setNumColumns(1);
				break;
			case 2:
				holder.gridView.setNumColumns(2);
				break;
			default:
				holder.gridView.setNumColumns(4);
				break;
			}
			holder.gridView.setVisibility(View.VISIBLE);
			holder.gridView.setAdapter(new ImageAdapter(mContext, list, mImageLoader));
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(mContext, PictureActivity.class);
					// Sends the whole image list and the tapped index so PictureActivity can start
					// at that picture; the cast requires the list object to be Serializable at
					// runtime.
					intent.putExtra("imgs", (Serializable)list);
					// This position is the grid cell index and shadows the row position.
					intent.putExtra("position", position);
					mContext.startActivity(intent);
				}
			});
			//长按事件
			final TextView vi = new TextView(mContext);
			// vi is a TextView that is never attached to a layout and only carries this row's
			// content view in its tag. The listener reads the tag instead of holder, which will
			// point at other rows by the time the long press happens.
			vi.setTag(holder.content);
			holder.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
					if (spUtil.getMiid() == 0) {
						Intent intent = new Intent(mContext, LoginActivity.class);
						NeighborCircleFragment.instance.startActivityForResult(intent, 0);
					} else {
						articleOperate((TextView) vi.getTag(), position);
					}
					// Returns false, so the long press is not reported as consumed.
					return false;
				}
			});
		} else {
			holder.gridView.setVisibility(View.GONE);
		}
		
		// The "time" entry is parsed as a long before formatting; a non-numeric value throws
		// NumberFormatException.
		holder.time.setText(AbDateUtil.getChatTime(Long.parseLong(map.get("time").toString())));
		
		// 点赞显示
		holder.praiseBtn.setVisibility(View.VISIBLE);
		//点赞按钮变色
		if (!AbStrUtil.isEmply(article.getIsPraise()) && article.getIsPraise()==1) {
			// An isPraise value of 1 selects the highlighted icon; null or any other value shows
			// the default icon.
			holder.praiseBtn.setBackgroundResource(R.drawable.ljq_41_selected);
		} else {
			holder.praiseBtn.setBackgroundResource(R.drawable.ljq_34_default);
		}
		//点赞的点击事件
		holder.praiseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (spUtil.getMiid() == 0) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					NeighborCircleFragment.instance.startActivityForResult(intent, 0);
				} else {
					// praiseClick reads listData at this index when the tap happens, not when the
					// row was bound.
					praiseClick(position);
				}
			}
		});
		// 回复显示
		holder.replyBtn.setVisibility(View.VISIBLE);
		//回复 点击事件
		holder.replyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (spUtil.getMiid() == 0) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					NeighborCircleFragment.instance.startActivityForResult(intent, 0);
				} else {
					// A null member means a reply to the article itself; reply rows pass the
					// member being answered.
					replyListener.reply(null, article, position);
				}
			}

		});
		//定义大的View 设置长按事件
		final TextView vi = new TextView(mContext);
		// Same tag approach as the grid long press, so that a long press on the whole item acts on
		// this row's content view.
		vi.setTag(holder.content);
		holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (spUtil.getMiid() == 0) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					NeighborCircleFragment.instance.startActivityForResult(intent, 0);
				} else {
					articleOperate((TextView) vi.getTag(), position);
				}
				return false;
			}
		});
		
		//通过对象 获得点赞列表的数量
		int praiseListItemCount = listData.get(position).getPraiseList()==null? 0 :listData.get(position).getPraiseList().size();
		if (praiseListItemCount > 0) {
			// Each map holds a praiser's nickname and miid.
			List<Map<String, Object>> likeList = new ArrayList<Map<String, Object>>();
			for (Praise praise : listData.get(position).getPraiseList()) {
				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("name", praise.getMemberInfo().getNickname());
				map1.put("miid", praise.getMemberInfo().getMiid());
				likeList.add(map1);
			}
			// TextView 能够点击
			holder.likeText.setMovementMethod(LinkMovementMethod.getInstance());
			// Builds comma-separated anchors, with each name escaped by htmlEncode so that markup
			// in a nickname shows as plain text. For example, miid 12 "Ann" and miid 34 "Bo" give
			// <a href="12">Ann</a> , <a href="34">Bo</a>, which displays as "Ann , Bo".
			StringBuilder likes = new StringBuilder();
			for (int i = 0; i < likeList.size(); i++) {
				String name = likeList.get(i).get("name").toString();
				String miid = likeList.get(i).get("miid").toString();
				if (i == 0) {
					likes.append("<a href=\"").append(miid).append("\">").append(TextUtils.htmlEncode(name)).append("</a>");
				} else {
					likes.append(" , <a href=\"").append(miid).append("\">").append(TextUtils.htmlEncode(name)).append("</a>");
				}
			}		
			
			// fromHtml turns each anchor into a URLSpan that covers only the visible name.
			CharSequence csLikes = Html.fromHtml(likes.toString());
			if (csLikes instanceof Spannable) {
				int end = csLikes.length();

				Spannable sp = (Spannable) csLikes;
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

				style = new SpannableStringBuilder(csLikes);
				// The copied URLSpans would open the miid as a link when tapped, so they are
				// removed and replaced by MyURLSpans over the same ranges.
				style.clearSpans();// should clear old spans

				for (URLSpan url : urls) {
					// The href is the miid string and must parse as an int; otherwise
					// NumberFormatException is thrown.
					MyURLSpan myURLSpan = new MyURLSpan(Integer.parseInt(url.getURL()));

					style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}

				holder.likeText.setText(style);
			}
			//设置可见
			holder.likeLine.setVisibility(View.VISIBLE);
			holder.likeLayout.setVisibility(View.VISIBLE);
		} else {
			// Both views are hidden when there are no praises; the reply branch below can show
			// likeLine again.
			holder.likeLayout.setVisibility(View.GONE);
			holder.likeLine.setVisibility(View.GONE);
		}
		
		
		List<Reply> reply = listData.get(position).getReplyList();
		int replyCount = reply == null ? 0 : reply.size();
		
		if(replyCount>0){
			holder.replyLinear.setVisibility(View.VISIBLE);
			holder.reLayout.setVisibility(View.VISIBLE);
			// likeLine is shown whenever there are replies, even when nothing has been praised.
			holder.likeLine.setVisibility(View.VISIBLE);
			getReply(reply,position);
		}else{
			holder.replyLinear.setVisibility(View.GONE);
			holder.reLayout.setVisibility(View.GONE);
			// The reply area and its more button are hidden so a recycled row shows no old
			// replies.
			holder.replyMoreBtn.setVisibility(View.GONE);
		}
		
		//头像的点击
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (spUtil.getMiid() == 0) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					NeighborCircleFragment.instance.startActivityForResult(intent, 0);
				} else {
					//跳转到个人信息页
					Intent intent = new Intent(mContext, PersonalInfoActivity.class);
					// Opens the profile of the article's author, not of the current user.
					intent.putExtra("miid", memberInfo.getMiid());
					mContext.startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * <p>Title: getReply</p> 
	 * <p>Description: 获取评论列表</p>
	 * 
	 */
	private void getReply(List<Reply> reply, final int position) {

			// A recycled row's replyLinear still holds the previous article's reply views; without
			// clearing it, replies would pile up on each bind.
			holder.replyLinear.removeAllViews();
			int size = reply.size();
			// Nothing in this method makes the button visible again.
			holder.replyMoreBtn.setVisibility(View.GONE);
			//循环遍历评论列表集合
			for (int i = 0; i < size; i++) {
				//评论发布者名称
				final String name = reply.get(i).getMemberInfo().getNickname();
				//评论发布者miid
				final String miid = reply.get(i).getMemberInfo().getMiid()+"";
				// Decodes percent-escapes and stores the result back in the Reply, so the Article
				// itself now holds the decoded text.
				reply.get(i).setContent(Uri.decode(reply.get(i).getContent()));
				// Inflated with no parent, then added to replyLinear further down.
				View replyView = mInflater.inflate(R.layout.reply_list, null);
				TextView nickname = (TextView) replyView.findViewById(R.id.dlj_com_name);
				TextView replyPosition = (TextView) replyView.findViewById(R.id.dlj_com_position);
				TextView miidView = (TextView) replyView.findViewById(R.id.dlj_com_miid);
				nickname.setText(name);
				miidView.setText(miid);
				// Stores the row position as text; the empty-string concatenation only converts
				// the int.
				replyPosition.setText(""+"" + position + "");
				final TextViewFixTouchConsume replyContent = (TextViewFixTouchConsume) replyView.findViewById(R.id.dlj_com_content);
				// rName stays empty when the reply has no replyMemberInfo, and that selects the
				// plain "name: content" form below.
				String rName = AbStrUtil.isEmply(reply.get(i).getReplyMemberInfo()) ? "" : reply.get(i).getReplyMemberInfo().getNickname();
				
				String text = "";
				if (!AbStrUtil.isEmply(rName)) {
					String rMiid = reply.get(i).getReplyMemberInfo().getMiid().toString();
					// For example, miid 7 "Li" answering miid 9 "Wu" with "hi" gives two name
					// anchors and displays as "Li回复Wu: hi". Names are escaped, but the content is
					// passed in as it is, so fromHtml also parses any markup inside it.
					text = "<a href=\"" + miid + "\">" + TextUtils.htmlEncode(name) + "</a>" + "回复<a href=\"" + rMiid + "\">" + TextUtils.htmlEncode(rName) + "</a>: "
							+ reply.get(i).getContent() + "";
				} else {
					text = "<a href=\"" + miid + "\">" + TextUtils.htmlEncode(name) + "</a>: " + reply.get(i).getContent() + "";
				}
				
				CharSequence csText = Html.fromHtml(text);
				if (csText instanceof Spannable) {
					int end = csText.length();
					Spannable sp = (Spannable) csText;
					URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

					style = new SpannableStringBuilder(csText);
					// Drops the copied URLSpans so that only the ReplyURLSpans added below react
					// to taps.
					style.clearSpans();// should clear old spans

					for (URLSpan url : urls) {
						int urlMiid;
						try {
							urlMiid = Integer.parseInt(url.getURL());
						} catch (NumberFormatException e) {
							// Anchors whose href is not an integer, such as ones inside the reply
							// content, get no new span. Because the spans were cleared, they show
							// as plain text.
							continue;
						}
						ReplyURLSpan replyURLSpan = new ReplyURLSpan(urlMiid);
						style.setSpan(replyURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					replyContent.setText(AbViewUtil.convertFaceToSpannableString(mContext, style));
					// This movement method is what routes taps to the name spans in the reply
					// text.
					replyContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
				}
				
				holder.replyLinear.addView(replyView);
				RelativeLayout replyClick = (RelativeLayout) replyView.findViewById(R.id.reply_click);
				replyClick.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a reply row starts a reply to that reply's author, unless the
						// author's miid equals spUtil.getMiid(). The MemberInfo passed on carries
						// only the miid and nickname.
						if (spUtil.getMiid() != Integer.parseInt(miid)) {
							MemberInfo memberInfo = new MemberInfo();
							memberInfo.setMiid(Integer.parseInt(miid));
							memberInfo.setNickname(name);
							// The article is read from listData when the tap happens.
							replyListener.reply(memberInfo, listData.get(position), position);
						}
					}
				});

			}
	}
	
	@SuppressLint("NewApi")
	private void articleOperate(final TextView replyContent, final int pos) {
		// Highlights the content view while the dialog is open; the copy, delete and shield items
		// and the dismiss listener clear the highlight.
		replyContent.setBackgroundResource(R.color.textbg);
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle("操作");
		// Copy is offered only when the content has text.
		if (!AbStrUtil.isEmply(replyContent.getText())) {
			builder.addItem(mContext.getResources().getString(R.string.public_copy), new CustomDialog.ItemClickListener() {
				@Override
				public void onClick() {
					textCopy(replyContent.getText().toString(), mContext);
					replyContent.setBackground(null);
				}
			});
		}

		CustomDialog dialog = null;
		// The article's author gets a delete item; anyone else gets a shield item.
		if (spUtil.getMiid() == listData.get(pos).getInfo().getMiid()) {
			dialog = builder.addItem("删除", new CustomDialog.ItemClickListener() {
				@Override
				public void onClick() {
					AbDialogUtil.showAlertDialog(mContext, "提示", "确认删除此动态?", new AbAlertDialogFragment.AbDialogOnClickListener() {
						@Override
						public void onPositiveClick() {
							AbRequestParams params = new AbRequestParams(mContext);
							// The article id is taken from the "id" entry of the detail map.
							params.put("artid", listData.get(pos).getDetail().get("id") + "");
							AbHttpUtil.getInstance(mContext).post("http://api.example/app/article/delete", params,
									new AbMapHttpResponseListener() {
										@Override
										public void onSuccess(int statusCode, Map<String, Object> result) {
											// "0000" is the success code checked by every request
											// here; anything else shows an error toast.
											if (result.get("result").equals("0000")) {
												// Removes the article at the index captured when the
												// dialog was built, then redraws the list.
												listData.remove(pos);
												notifyDataSetChanged();
												showToast("删除成功");
											} else {
												showToast("服务异常");
											}
										}

										@Override
										public void onStart() {
										}

										@Override
										public void onFinish() {
											// Clears the AbDialogUtil dialog for this context once
											// the request finishes.
											AbDialogUtil.removeDialog(mContext);
										}

										@Override
										public void onFailure(int statusCode, String content, Throwable error) {
											showToast(error.getMessage());
										}
									});
						}

						@Override
						public void onNegativeClick() {
						}
					});
					replyContent.setBackground(null);
				}
			}).create();
		} else {
			dialog = builder.addItem("屏蔽Ta", new CustomDialog.ItemClickListener() {
				@Override
				public void onClick() {
					AbDialogUtil.showAlertDialog(mContext, "提示", "屏蔽后，将看不到Ta的动态", new AbAlertDialogFragment.AbDialogOnClickListener() {
						@Override
						public void onPositiveClick() {
							AbRequestParams params = new AbRequestParams(mContext);
							params.put("fmiid", listData.get(pos).getInfo().getMiid() + "");
							params.put("message", "0");
							params.put("community", "1");
							AbHttpUtil.getInstance(mContext).post("http://api.example/app/common/shield", params, new AbMapHttpResponseListener() {
								@Override
								public void onSuccess(int statusCode, Map<String, Object> result) {
									if (result.get("result").equals("0000")) {
										// 先取被屏蔽者的miid，再移除该动态
										Integer shieldMiid = listData.get(pos).getInfo().getMiid();
										listData.remove(pos);
										// Saves a local shield record through NoticeIsService,
										// holding the shielded miid and shieldArticle set to 1.
										NoticeIs noticeIs = new NoticeIs();
										noticeIs.setShieldMiid(shieldMiid);
										noticeIs.setShieldArticle(1);
										NoticeIsService.getInstance(mContext).sava(noticeIs);
										notifyDataSetChanged();
										showToast("屏蔽成功");
									}
								}

								@Override
								public void onStart() {
								}

								@Override
								public void onFinish() {
									AbDialogUtil.removeDialog(mContext);
								}

								@Override
								public void onFailure(int statusCode, String content, Throwable error) {
									showToast(error.getMessage());
								}
							});
						}

						@Override
						public void onNegativeClick() {
						}
					});
					replyContent.setBackground(null);
				}
			}).create();
		}
		// Clears the highlight however the dialog closes, including back presses and outside taps.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				replyContent.setBackground(null);
			}
		});
		dialog.show();
	}

	/**
	 * 
	 * @Title: praiseClick 
	 * @Description: 点赞后调用的一个方法
	 * @param position
	 * @return void
	 */
	private void praiseClick(final int position) {
		Integer praiseIs =listData.get(position).getIsPraise();
		
		// Checks for null before comparing, because isPraise may be unset. A value of 1 only shows
		// a toast and sends no request.
		if (praiseIs!=null&&praiseIs == 1) {
		
		//判断是否点过赞了  点过赞了 不能再点
			showToast("您已经点过赞了!");
		} else {
			AbRequestParams params = new AbRequestParams(mContext);
			params.put("artid", listData.get(position).getDetail().get("id") + "");
			AbHttpUtil.getInstance(mContext).post("http://api.example/app/article/praise", params, new AbMapHttpResponseListener() {
				@Override
				public void onSuccess(int statusCode, Map<String, Object> result) {
					if (result.get("result").equals("0000")) {
						Article article = listData.get(position);
						List<Praise> list = article.getPraiseList();
						// Articles with no praises yet may have a null list, so a new one is
						// created and set back on the article.
						if (list == null) {
							list = new ArrayList<Praise>();
						}
						Praise praise = new Praise();
						MemberInfo memberInfo = new MemberInfo();
						// The new praise is built from spUtil's nickname and miid, so the current
						// user appears at the end of the praise list without a reload.
						memberInfo.setNickname(spUtil.getNickname());
						memberInfo.setMiid(spUtil.getMiid());
						praise.setMemberInfo(memberInfo);
						list.add(praise);
						article.setPraiseList(list);
						listData.get(position).setIsPraise(1);
						listData.remove(position);
						listData.add(position, article);
						// The isPraise value of 1 set above makes the redrawn row show the
						// highlighted icon and blocks a second praise.
						notifyDataSetChanged();
					} else {
						showToast("点赞失败,请稍后重试!");
					}
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onFinish() {
					AbDialogUtil.removeDialog(mContext);
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					showToast(error.getMessage());
				}
			});
		}
	}
	
	
	/**
	 * Must be set before the reply button or a reply row is tapped, because both call the listener
	 * directly.
	 */
	public void setReplyListener(ReplyListener replyListener) {
		this.replyListener = replyListener;
	}

	/**
	 * Views found once in getView and then carried in the row's tag.
	 */
	static class ViewHolder {
		ImageView avatar;
		TextView nickName;
		TextView job;
		TextView hobby;
		TextView content;
		TextView more;
		GridView gridView;
		TextView time;
		LinearLayout prLayout;
		ImageView praiseBtn;
		ImageView replyBtn;
		LinearLayout likeLayout;
		LinearLayout likeLine;
		TextView likeText;
		RelativeLayout reLayout;
		LinearLayout replyLinear;
		LinearLayout longBtn;
		LinearLayout normalLayout;
		TextView replyMoreBtn;
		LinearLayout itemLayout;
		View line;
	}

	/**
	 * member is null for a reply to the article and non-null for a reply to a commenter; position
	 * is the row's index in the list.
	 */
	public interface ReplyListener {
		void reply(MemberInfo member, Article article, Integer position);
	}
	
	/**
	 * Span over one praiser's name. A tap opens that member's profile and briefly shades the
	 * tapped name.
	 */
	private class MyURLSpan extends ClickableSpan {
		BackgroundColorSpan c;

		private TextView tv;
		private int likeMiid;
		SpannableStringBuilder style;

		MyURLSpan(int miid) {
			this.likeMiid = miid;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Removes the link underline so the name keeps its normal look.
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View view) {

			if (spUtil.getMiid() == 0) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				NeighborCircleFragment.instance.startActivityForResult(intent, 0);
			} else {

				tv = (TextView) view;
				style = new SpannableStringBuilder(tv.getText());
				c = new BackgroundColorSpan(UtilTookis.parseColorFromxml(mContext, R.color.base_font_blue));
				// During the click, the movement method has selected the tapped span's range, so
				// the highlight covers exactly the tapped name.
				style.setSpan(c, tv.getSelectionStart(), tv.getSelectionEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(style);

				Intent intent = new Intent(mContext, PersonalInfoActivity.class);
				intent.putExtra("miid", this.likeMiid);
				mContext.startActivity(intent);
				Message msg = new Message();
				msg.what = 1;
				// The message is handled on a later looper pass, after onClick returns, which
				// removes the highlight again.
				handler.sendMessage(msg);
			}
		}

		/**
		 * Created with no Looper argument, so it handles messages on the thread that built the
		 * span, which is the thread running getView.
		 */
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					style.removeSpan(c);
					tv.setText(style);
					break;
				}
				super.handleMessage(msg);
			};
		};
	}
	
	@SuppressLint("HandlerLeak")
	private class ReplyURLSpan extends ClickableSpan {
		BackgroundColorSpan c;
		private TextView tv;
		private int miid;
		SpannableStringBuilder style;

		ReplyURLSpan(int miid) {
			this.miid = miid;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
			// Reply names are painted opaque RGB 9, 178, 255 with no underline.
			ds.setARGB(255,9, 178, 255);
		} 

		@Override
		public void onClick(final View view) {

			if (spUtil.getMiid() == 0) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				NeighborCircleFragment.instance.startActivityForResult(intent, 0);
			} else {

				tv = (TextView) view;
				style = new SpannableStringBuilder(tv.getText());
				// Reply names use a warm grey highlight, while praise names use base_font_blue.
				c = new BackgroundColorSpan(Color.rgb(239, 234, 228));
				style.setSpan(c, tv.getSelectionStart(), tv.getSelectionEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(style);

				Intent intent = new Intent(mContext, PersonalInfoActivity.class);
				intent.putExtra("miid", this.miid);
				mContext.startActivity(intent);
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}

		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					style.removeSpan(c);
					tv.setText(style);
					break;
				}
				super.handleMessage(msg);
			};
		};
	}
	
	/**
	 * One-shot listener that decides after layout whether the content needs the expand toggle,
	 * because line counts are known only once the text has been measured.
	 */
	public class MoreOnPreDraw implements ViewTreeObserver.OnPreDrawListener {
		private TextView content;
		private TextView more;
		public MoreOnPreDraw(TextView more, TextView content) {
			this.content = content;
			this.more = more;
		}

		@Override
		public boolean onPreDraw() {
			// Removes itself on the first pre-draw, so it runs once per bind.
			content.getViewTreeObserver().removeOnPreDrawListener(this);
			// More than 6 lines shows the toggle. For example, 8 lines shows "全文"; 6 or fewer hide
			// it.
			if (content.getLineCount() > 6) {
				if (more.getText() == "") {
					more.setText("全文");
				}
				more.setOnClickListener(new MoreOnClick(more, content));
				more.setVisibility(View.VISIBLE);
			} else {
				more.setVisibility(View.GONE);
			}
			// Returning true lets the current frame draw.
			return true;
		}
	}

	/**
	 * Toggles the content between a 6-line cap and a 1000-line cap, using the button's label as
	 * the state.
	 */
	public class MoreOnClick implements View.OnClickListener {
		private TextView content;
		private TextView more;

		public MoreOnClick(TextView more, TextView content) {
			this.more = more;
			this.content = content;
		}

		@Override
		public void onClick(View view) {
			// A label of "收起" means the content is expanded, so a click collapses it back to 6
			// lines.
			if (more.getText().equals("收起")) {
				content.setMaxLines(6);
				more.setText("全文");
			} else {
				more.setText("收起");
				// A cap of 1000 lines is large enough to show the full text.
				content.setMaxLines(1000);
			}
		}
	}
}
