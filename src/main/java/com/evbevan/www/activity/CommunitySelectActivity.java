/*
 * Lets the user pick a community by city, then by area, then from that area's communities. A
 * stored city code decides whether onCreate opens the city picker (getCityList) or loads areas at
 * once (getLeftList). Both that load and the keyword search pass their server data to
 * showLeftRightReslt, which fills the left area list and attaches each area's communities; tapping
 * an area moves them into the right list. Tapping a community acts on the "type" intent extra: it
 * saves the choice and opens MainActivity, returns it to the caller with result code 300, or first
 * switches the member's community on the server.
 */
package com.evbevan.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.evbevan.www.R;
import com.evbevan.www.adapter.CommunitySearchAdapter;
import com.evbevan.www.adapter.CommunitySearchLeftAdapter;
import com.evbevan.www.bean.Community;
import com.evbevan.www.bean.Delivery;
import com.evbevan.www.global.BaseActivity;
import com.evbevan.www.post.HttpAppStart;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.util.ab.util.AbStrUtil;
import com.evbevan.www.util.ab.view.ioc.AbIocView;
import com.evbevan.www.widget.ClearEditText;
import com.evbevan.www.widget.date.ChangeAddressDialog;
import com.evbevan.www.widget.view.TitleBar;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommunitySelectActivity extends BaseActivity {
   
	@AbIocView(id=R.id.auto_change) ClearEditText name;
	@AbIocView(id=R.id.mListView) ListView mListView;
	@AbIocView(id=R.id.mLeftListView) ListView mLeftListView;
	/**
	 * Communities shown in the right list; the adapter shares this list, so it is only cleared and
	 * refilled in place, each time followed by notifyDataSetChanged.
	 */
	private List<Community> list;
	/**
	 * Area maps for the left list; showLeftRightReslt adds a "communityList" entry to each, which
	 * CommunityLeftClickListener reads back.
	 */
	private List<Map> leftList;
	private CommunitySearchAdapter adapter;
	private CommunitySearchLeftAdapter leftadapter;
	/**
	 * Search page number; the editor action resets it to 0 before each new search.
	 */
	private Integer page=0;
	private TitleBar titleBar = null;
	private GoogleApiClient client;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list=new ArrayList<Community>();
		leftList=new ArrayList<Map>();
		adapter=new CommunitySearchAdapter(this,list);
		leftadapter=new CommunitySearchLeftAdapter(this,leftList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new CommunityClickListener());
		mLeftListView.setAdapter(leftadapter);
		mLeftListView.setOnItemClickListener(new CommunityLeftClickListener());
		// Without a saved city code there is nothing to load areas for, so the city picker is
		// fetched first; choosing a city then calls getLeftList.
		if(AbStrUtil.isEmpty(spUtil.getCityCode())) {
			getCityList();
		}else {
			getLeftList();
			titleBar.getTitleBar().getTitleTextButton().setText(spUtil.getCityName());
		}
		// Tapping the title reopens the city picker so the city can be changed at any time.
		titleBar.getTitleBar().getTitleTextButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCityList();
			}
		});
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	@Override
	protected void initView() {
		setAbContentView(R.layout.select_community);
		name.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// By Java precedence this reads (event non-null and Enter) or the IME search
				// action, so a soft-keyboard search fires even when event is null; returning true
				// marks the action handled.
				if(null!=event&&event.getKeyCode() == KeyEvent.KEYCODE_ENTER||actionId == EditorInfo.IME_ACTION_SEARCH) {
					page=0;
					// Clearing before the request empties the right list while the search runs.
					list.clear();
					search(page);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void initHeader() {
        titleBar = new TitleBar(this, "请选择城市");
        titleBar.showBackButton();
	}
	/**
	 * Groups the response's "communitys" under its "areas": an area collects every community whose
	 * areaCode equals its id, except an area with an empty id, which collects all of them and also
	 * replaces the right list. Example: areas "" and "12", communities with codes "12" and "15":
	 * the first area gets both and they show on the right, the second gets only the "12" one. If
	 * no area has an empty id, the right list keeps its earlier contents; the left list is always
	 * rebuilt.
	 */
	private void showLeftRightReslt(Map datamap){
		leftList.clear();
		List<Map> areaList=(List<Map>) datamap.get("areas");
		List<Community> communityList=JSONArray.parseArray(datamap.get("communitys")+"",Community.class);
		for(int i=0;i<areaList.size();i++){
			List<Community> tmpCommunityList=new ArrayList<>();
			for(int j=0;j<communityList.size();j++){
				if( areaList.get(i).get("id").toString().equals(  communityList.get(j).getAreaCode())||areaList.get(i).get("id").toString().equals("")){
					tmpCommunityList.add(communityList.get(j));
				}
			}
			if(areaList.get(i).get("id").toString().equals("")){
				list.clear();
				list.addAll(tmpCommunityList);
				adapter.notifyDataSetChanged();
			}

			// The area map itself is changed and used as the left-list row, so its community list
			// travels with it to the left click handler.
			areaList.get(i).put("communityList",tmpCommunityList);
			leftList.add(areaList.get(i));
			leftadapter.notifyDataSetChanged();
		}

	}

	private void getLeftList(){
		AbRequestParams params=new AbRequestParams(this);
		// Areas are requested for the stored city code, which the picker in getCityList sets.
		params.put("citycode", spUtil.getCityCode());
		AbHttpUtil.getInstance(getApplicationContext()).post("http://app.example/app/community/list", params, new AbMapHttpResponseListener(){
			@Override
			public void onSuccess(int statusCode, Map<String,Object> result) {
				// Only a result of "0000" is treated as success; any other value shows a generic
				// error toast.
				if("0000".equals(result.get("result")+"")){
					Map datamap=(Map) result.get("data");
					showLeftRightReslt(datamap);
				}else {
					CommunitySelectActivity.this.showToast("异常，请返回重试");
				}
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				CommunitySelectActivity.this.showToast(error.getMessage());
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(CommunitySelectActivity.this);
			}
		});
	}
	private void getCityList(){
		AbRequestParams params=new AbRequestParams(this);
		AbHttpUtil.getInstance(getApplicationContext()).post("http://app.example/app/common/country", params, new AbMapHttpResponseListener(){
			@Override
			public void onSuccess(int statusCode, Map<String,Object> result) {
				if("0000".equals(result.get("result")+"")){
					Map datamap=(Map) result.get("data");
					// Each country entry carries a name and a "citys" list; each city is packed
					// into a Delivery.SendTimes.Times whose label holds the city name and whose
					// time holds the city id, so the address dialog serves as a two-level picker.
					List<Map> mcitylist=JSONArray.parseArray(datamap.get("countrys")+"",Map.class);
					// An empty country list opens no dialog and shows no message.
					if(mcitylist.size()>0){
						// LinkedHashMap keeps the server's order in the picker; a repeated country
						// name replaces the earlier entry's cities.
						Map<String, Object> map= new LinkedHashMap<String, Object>();
						for(int i=0;i<mcitylist.size();i++){
							List<Map> citys=(List<Map>) mcitylist.get(i).get("citys");
							List<Delivery.SendTimes.Times> listtime =new ArrayList<Delivery.SendTimes.Times>();
							for(int j=0;j<citys.size();j++){
								Delivery.SendTimes.Times times=(new Delivery()).new SendTimes().new Times();
								times.setBusy(1);
								times.setLabel((String) citys.get(j).get("name"));
								times.setType("1");
								times.setTime((String)citys.get(j).get("id"));
								listtime.add(times);
							}
							map.put((String)mcitylist.get(i).get("name"), listtime);
						}
						ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(CommunitySelectActivity.this, map,"选择城市");
						mChangeAddressDialog.show();
						mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
							@Override
							public void onClick(String province, Delivery.SendTimes.Times times) {
								// The shown and saved name joins the country and city names, and
								// the city id read back from time becomes the new city code before
								// the areas are reloaded.
								titleBar.getTitleBar().getTitleTextButton().setText(province+times.getLabel());
								spUtil.setCityCode(times.getTime());
								spUtil.setCityName(province+times.getLabel());
								getLeftList();
							}
						});
					}
				}else {
					CommunitySelectActivity.this.showToast("异常，请返回重试");
				}
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				CommunitySelectActivity.this.showToast(error.getMessage());
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(CommunitySelectActivity.this);
			}
		});
	}
	/**
	 * @desc 搜索
	 */
	private void search(Integer page) {
		// The progress dialog opened here is removed in the listener's onFinish.
		AbDialogUtil.showMyProgressDialog(this, "加载中...");
		AbRequestParams params=new AbRequestParams(this);
		// Sends the typed keyword, the stored city code and the page number.
		params.put("ciname", name.getText()+"");
		params.put("citycode", spUtil.getCityCode());
		params.put("page", page+"" );
		AbHttpUtil.getInstance(getApplicationContext()).post("http://app.example/app/community/search2", params, new AbMapHttpResponseListener(){  
			@Override
			public void onSuccess(int statusCode, Map<String,Object> result) {
				if("0000".equals(result.get("result")+"")){
					// Selection returns to the first area because showLeftRightReslt rebuilds the
					// left list from the results.
					leftadapter.setSelectPosition(0);
					leftadapter.notifyDataSetChanged();
					Map datamap=(Map) result.get("data");
					showLeftRightReslt(datamap);
				}else {
					CommunitySelectActivity.this.showToast("异常，请返回重试");
				}
			}
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				CommunitySelectActivity.this.showToast(error.getMessage());
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(CommunitySelectActivity.this);
			}
		});
	}
	/**
	 * @desc 小区点击事件
	 */
	private final class CommunityClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes list, the communities currently shown on the right.
			final Community clickCommunity = list.get(position);
			final HttpAppStart appStart=new HttpAppStart(CommunitySelectActivity.this);

            // No "type" extra makes the choice the current community: it saves the shop's name as
            // the community name along with the id, loads details through HttpAppStart, and only
            // when that finishes closes this screen and starts MainActivity.
            if(AbStrUtil.isEmply(getIntent().getStringExtra("type"))){
				spUtil.setCiname(clickCommunity.getShop().getName());
            	spUtil.setCiid(Integer.parseInt("" + clickCommunity.getCiid()));
                AbDialogUtil.showMyProgressDialog(CommunitySelectActivity.this, "请稍后...");
                appStart.getDetail(
                        new HttpAppStart.LoadFinish() {
                            @Override
                            public void finish() {
                                AbDialogUtil.removeDialog(CommunitySelectActivity.this);
                                CommunitySelectActivity.this.finish();
			             		startActivity(new Intent(CommunitySelectActivity.this, MainActivity.class));
                            }
                        });
			} else if (!AbStrUtil.isEmply(getIntent().getStringExtra("type"))
					&& "register".equals(getIntent().getStringExtra("type"))) {
				// "register" returns shop name, community name and id to the caller with result
				// code 300 and closes; the detail load starts afterwards and its completion does
				// nothing.
				Intent data = new Intent();
				data.putExtra("shopName", clickCommunity.getShop().getName());
				data.putExtra("comunityName", clickCommunity.getCiname());
				data.putExtra("comunityId", clickCommunity.getCiid()+ "");
				spUtil.setCiid(Integer.parseInt(""+ clickCommunity.getCiid()));
				CommunitySelectActivity.this.setResult(300, data);
				CommunitySelectActivity.this.finish();

				appStart.getDetail(new HttpAppStart.LoadFinish() {
					@Override
					public void finish() {
					}
				});
			} else if (!AbStrUtil.isEmply(getIntent().getStringExtra("type"))
					&& "joinnew".equals(getIntent().getStringExtra("type"))) {
				// "joinnew" changes the member's community on the server first; only on a "0000"
				// result are the local flags, id and name updated and the result returned. Any
				// other "type" value does nothing on tap.
				AbDialogUtil.showMyProgressDialog(CommunitySelectActivity.this, "加载中...");
				AbRequestParams params = new AbRequestParams(CommunitySelectActivity.this);
				params.put("updateCiid",clickCommunity.getCiid()+"");
				AbHttpUtil.getInstance(getApplicationContext()).post("http://app.example/app/member/update-community",params,new AbMapHttpResponseListener() {
					@Override public void onSuccess(int i, Map<String, Object> map) {
						if("0000".equals(map.get("result")+"")){
							// Every refresh flag is set so other screens reload for the new
							// community, alongside the classify refresh broadcast.
							spUtil.setReflashIndex(true);
							spUtil.setReflashClassify(true);
							spUtil.setReflashCircle(true);
							spUtil.setReflashCar(true);
							spUtil.setCiid(clickCommunity.getCiid());
							spUtil.setCiname(clickCommunity.getCiname());
							Intent intent = new Intent("com.dhkj.csg.CLASSIFY_REFRESH");
							CommunitySelectActivity.this.sendBroadcast(intent);
							BrowserActivity mBrowserActivity = new BrowserActivity();
							mBrowserActivity.carNums(false);
							Intent data = new Intent();
							data.putExtra("shopName", clickCommunity.getShop().getName());
							data.putExtra("comunityName", clickCommunity.getCiname());
							data.putExtra("comunityId", clickCommunity.getCiid()+"");
							CommunitySelectActivity.this.setResult(300, data);
							CommunitySelectActivity.this.finish();
						}else {
							CommunitySelectActivity.this.showToast(map.get("msg").toString());
						}
					}
					@Override
					public void onFailure(int i, String s, Throwable throwable) {
						CommunitySelectActivity.this.showToast(throwable.getMessage());
					}
					@Override public void onStart() {
					}
					@Override public void onFinish() {
						AbDialogUtil.removeDialog(CommunitySelectActivity.this);
					}
				});
			}
		}
	}
	/**
	 * @desc 区域点击事件
	 */
	private final class CommunityLeftClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// Swaps the right list to the communities showLeftRightReslt attached to this area and
			// highlights the area.
			list.clear();
			list.addAll((Collection<? extends Community>) leftList.get(position).get("communityList"));
			adapter.notifyDataSetChanged();
			leftadapter.setSelectPosition(position);
			leftadapter.notifyDataSetChanged();


		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The analytics resume and pause calls are paired across onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
