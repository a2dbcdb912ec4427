/*
 * Shows a category screen with a left list of menus fetched from the server and a right pane that
 * holds one child fragment per menu. dataLeft posts the request and parses the "menus" array into
 * menusList. It then fills the list adapter and builds the pane fragments in the same order,
 * adding only the first to the pane and keeping it in fragment. A tap on the list calls manager,
 * which hides the pane fragment being shown and adds or shows the chosen one. A failed request
 * swaps in a retry layout, and onResume rebuilds everything when the refresh flag in spUtil is
 * set.
 */
package com.evbevan.www.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.evbevan.www.R;
import com.evbevan.www.activity.SearchActivity;
import com.evbevan.www.adapter.ClassifyLeftAdapter;
import com.evbevan.www.bean.ClassifyLeft;
import com.evbevan.www.global.SHBaseFragment;
import com.evbevan.www.util.ab.http.AbHttpUtil;
import com.evbevan.www.util.ab.http.AbMapHttpResponseListener;
import com.evbevan.www.util.ab.http.AbRequestParams;
import com.evbevan.www.util.ab.util.AbDialogUtil;
import com.evbevan.www.widget.view.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 分类
 */
public class ClassificationFragment extends SHBaseFragment {

    /**
     * Holds the list and the right pane; it is shown only after a successful load and hidden while
     * failureLayout is visible.
     */
    private LinearLayout cLayout;
    private RelativeLayout failureLayout;
    private Button failureBtn;
    private TextView titleView;
    private ListView leftListView;
    private ClassifyLeftAdapter leftAdapter;
    private RelativeLayout searchLayout;
    private List<ClassifyLeft> menusList;
    /**
     * The child fragment the right pane is showing now. manager hides it before showing another,
     * so the first successful load must set it before any list tap.
     */
    private Fragment fragment;
    private FragmentManager fragmentManager;
    /**
     * Reused by the loading loop, which begins and commits a new transaction for each menu.
     */
    private FragmentTransaction transaction;
    /**
     * Pane fragments in menu order, indexed by list position in manager; only menus whose template
     * is "self" or "shop" get an entry.
     */
    public ArrayList<Fragment> fragments = new ArrayList<>();
    private IntentFilter refreshIntentFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置Fragment不销毁
        setRetainInstance(true);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.classification_fragment);
        fragmentManager = getActivity().getSupportFragmentManager();
        titleView = getViewById(R.id.title_prompt);
        leftListView = getViewById(R.id.left_listview_classify);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                manager(position); // 切换Fragment操作
                // Moves the highlight to the tapped row; notifyDataSetChanged redraws the list so
                // the old row loses it.
                leftAdapter.setSelectPosition(position);
                leftAdapter.notifyDataSetChanged();
            }
        });
        searchLayout = getViewById(R.id.middle_layout);
        // Tapping the search bar opens SearchActivity.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                getActivity().startActivity(intent);
            }
        });
        cLayout = getViewById(R.id.classification_layout);
        failureLayout = getViewById(R.id.failure_layout);
        failureBtn = getViewById(R.id.resh);
        // Loading starts as soon as the views exist; the list stays empty until the response
        // arrives.
        dataLeft();
    }

    @Override
    protected void initHeader(Bundle savedInstanceState) {
        TitleBar tb = new TitleBar(getActivity(), "");//创建Header标题
        // A TitleBar is created only to be hidden, so no header bar shows on this screen.
        tb.getTitleBar().setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

    @Override
    protected void onUserVisible() {

    }

    /**
     * Switches the right pane to fragments[position]. The first time a fragment is chosen it is
     * added with its position as tag; after that it is only shown, so each fragment keeps its
     * views and state while hidden. For example, tapping row 2 after row 0 hides fragment 0 and
     * adds fragment 2 with tag "2"; tapping row 0 again just shows fragment 0.
     */
    private void manager(int position) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!fragments.get(position).isAdded()) {
            transaction.hide(fragment).add(R.id.right_fragment_classify, fragments.get(position), position + "").commit(); // 隐藏当前的fragment，add下一个到Activity中
        } else {
            transaction.hide(fragment).show(fragments.get(position)).commit(); // 隐藏当前的fragment，显示下一个
        }
        // The chosen fragment becomes the current one, so the next call hides it.
        fragment = fragments.get(position);
    }

    /**
     * 分类左布局数据
     */
    private void dataLeft() {
        final AbRequestParams params = new AbRequestParams(getActivity());
        AbHttpUtil.getInstance(getActivity()).post("http://app.example/app/classify/menu", params, new AbMapHttpResponseListener() {

            @Override
            public void onStart() {

            }


            @Override
            public void onSuccess(int statusCode, Map<String, Object> content) {
                // Only a result of "0000" counts as success; any other result shows the server's
                // msg and the retry layout. Concatenating with "" turns a missing key into the
                // text "null" instead of throwing.
                if ("0000".equals(content.get("result") + "")) {
                    Map<String, Object> map = (Map<String, Object>) content.get("data");
                    // The menus value is turned into text and parsed as a JSON array of
                    // ClassifyLeft beans.
                    menusList = JSONArray.parseArray(map.get("menus") + "", ClassifyLeft.class);
                    leftAdapter = new ClassifyLeftAdapter(getActivity(), menusList);
                    leftListView.setAdapter(leftAdapter);
                    // Builds one pane fragment per menu, in list order. A "self" menu gets a
                    // ClassifyFruitFragment with its api under "self", a "shop" menu gets a
                    // ClassifyDimeStoreFragment with its api under "shop", and other templates get
                    // none. Only index 0 is added to the pane and becomes the shown fragment; the
                    // rest wait for manager. Each iteration commits its own transaction, which is
                    // empty for i > 0.
                    for (int i = 0; i < menusList.size(); i++) {
                        transaction = fragmentManager.beginTransaction();
                        Bundle bundle;
                        if (menusList.get(i).getTemplate().equals("self")) {
                            ClassifyFruitFragment fruit = new ClassifyFruitFragment();
                            fragments.add(fruit);
                            bundle = new Bundle();
                            bundle.putString("self", menusList.get(i).getApi());
                            // The menu's buttons are copied into an ArrayList so they can go into
                            // the Bundle as a Serializable; the key is left out when a menu has no
                            // buttons.
                            if (menusList.get(i).getButtons() != null && menusList.get(i).getButtons().size() > 0) {
                                ArrayList<ClassifyLeft.buttons> buttons = new ArrayList<>();
                                for (int j = 0; j < menusList.get(i).getButtons().size(); j++) {
                                    buttons.add(menusList.get(i).getButtons().get(j));
                                }
                                bundle.putSerializable("buttons", buttons);
                            }
                            fruit.setArguments(bundle);
                            if (i == 0) {
                                transaction.add(R.id.right_fragment_classify, fruit, i + "");
                                fragment = fruit;
                            }
                            transaction.commit();
                        } else if (menusList.get(i).getTemplate().equals("shop")) {
                            ClassifyDimeStoreFragment dimeStore = new ClassifyDimeStoreFragment();
                            fragments.add(dimeStore);
                            bundle = new Bundle();
                            bundle.putString("shop", menusList.get(i).getApi());
                            if (menusList.get(i).getButtons() != null && menusList.get(i).getButtons().size() > 0) {
                                ArrayList<ClassifyLeft.buttons> buttons = new ArrayList<>();
                                for (int j = 0; j < menusList.get(i).getButtons().size(); j++) {
                                    buttons.add(menusList.get(i).getButtons().get(j));
                                }
                                bundle.putSerializable("buttons", buttons);
                            }
                            dimeStore.setArguments(bundle);
                            if (i == 0) {
                                transaction.add(R.id.right_fragment_classify, dimeStore, i + "");
                                fragment = dimeStore;
                            }
                            transaction.commit();
                        }
                    }
                    // The content layout is shown only after the list and the first pane are in
                    // place.
                    failureLayout.setVisibility(View.GONE);
                    cLayout.setVisibility(View.VISIBLE);
                } else {
                    showToast(content.get("msg") + "");
                    setFailureView();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Shows the failure's message and switches to the retry layout.
                showToast(error.getMessage());
                setFailureView();
            }

            @Override
            public void onFinish() {
                // Closes any progress dialog opened through AbDialogUtil, on success and on
                // failure alike.
                AbDialogUtil.removeDialog(getActivity());
            }
        });
    }

    /**
     * 请求数据失败，显示的布局文件
     */
    private void setFailureView() {
        // Hides the content and shows the retry layout; its button reruns dataLeft, and each
        // failure replaces the listener.
        cLayout.setVisibility(View.GONE);
        failureLayout.setVisibility(View.VISIBLE);
        failureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataLeft();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the refresh flag is set, every pane fragment is removed from the activity's
        // fragment manager and the list is emptied before reloading, so the new load does not add
        // to old entries. The flag is then cleared so later resumes skip this step.
        if (spUtil.getReflashClassify()) {
            for (int i = 0; i < fragments.size(); i++) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(fragments.get(i)).commit();
            }
            fragments.clear();
            dataLeft();
            spUtil.setReflashClassify(false);
        }
    }
}
