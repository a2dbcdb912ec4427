/*
 * Keeps the app's user, location, shop, order and page-refresh values in one private
 * SharedPreferences file, each under a fixed string key. getInstance creates one shared object on
 * first use and returns it to every later caller. That object holds a single Editor that all
 * setters reuse. Each setter puts one value and commits at once, so a getter called afterwards
 * sees it, and each getter returns a fixed default when its key is absent. setPhone and
 * setNickname also fill the buy-contact fields while those are empty, and removeSp wipes the whole
 * file.
 */
package com.evbevan.www.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evbevan.www.util.ab.util.AbStrUtil;

/**
 * 全局用户参数的本地存储
 */
public class SharePreferenceUtil {

	/**
	 * All getters read from this store. A key written with one type (for example putInt for
	 * "userId") must be read back with the same type, because SharedPreferences throws
	 * ClassCastException on a type mismatch.
	 */
	private SharedPreferences sp = null;
	/**
	 * Made once in the constructor and shared by every setter. Each put is followed straight away
	 * by commit, so no change stays pending in it from one call to the next.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Name of the only preferences file this class opens. Changing it makes the app read a
	 * different, empty file, so every getter falls back to its default.
	 */
	public static final String SP_FILE_NAME = "zk_global_sp";

	/**
	 * Private, so getInstance is the only way to build the object. It opens the named file in
	 * MODE_PRIVATE and takes one Editor from it for the object's whole life.
	 */
	private SharePreferenceUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	/**
	 * Null until the first getInstance call, then the one instance for the process.
	 */
	private static SharePreferenceUtil globalUtil = null;

	/**
	 * Builds the object from the given context only on the first call. Later calls return that
	 * same object and ignore their context argument.
	 */
	public static SharePreferenceUtil getInstance(Context context) {
		if (globalUtil == null) {
			globalUtil = new SharePreferenceUtil(context, SP_FILE_NAME);
		}
		return globalUtil;
	}

	// 清空sp文件所有内容
	public void removeSp() {
		// Removes every key in the file, not just the user fields. Afterwards each getter returns
		// its default again: for example getMsgNotify gives true, getShopKFMiid gives "0" and
		// getUserId gives 0.
		editor.clear().commit();
	}

	/**
	 * 得到AppId (应用id)
	 */
	public String getAppId() {
		// The empty-string default looks the same as a stored empty id, so callers cannot tell
		// "never set" from "set to empty".
		return sp.getString("appid", "");
	}

	/**
	 * 设置AppId (应用ID)
	 */
	public void setAppId(String appid) {
		editor.putString("appid", appid);
		// commit writes to disk before it returns and blocks the calling thread while it does.
		// That is why a getter called straight after this setter sees the new value.
		editor.commit();
	}

	/**
	 * 得到UserId (用户id)
	 */
	public int getUserId() {
		// 0 is returned when no user id has been stored, and again after removeSp.
		return sp.getInt("userId", 0);
	}

	/**
	 * 设置UserId (用户ID)
	 */
	public void setUserId(int userId) {
		editor.putInt("userId", userId);
		editor.commit();
	}

	/**
	 * 得到Weather (当前天气情况)
	 */
	public String getWeather() {
		return sp.getString("weather", "");
	}

	/**
	 * 设置Weather (当前天气情况)
	 */
	public void setWeather(String weather) {
		editor.putString("weather", weather);
		editor.commit();
	}

	/**
	 * 得到Weather图标(当前天气情况)
	 */
	public String getWeatherImg() {
		return sp.getString("weatherImg", "");
	}

	/**
	 * 设置Weather图标 (当前天气情况)
	 */
	public void setWeatherImg(String weatherImg) {
		editor.putString("weatherImg", weatherImg);
		editor.commit();
	}

	/**
	 * 得到AuthKey（授权码）
	 */
	public String getAuthKey() {
		return sp.getString("authkey", "");
	}

	/**
	 * 设置Authkey (授权码)
	 */
	public void setAuthKey(String key) {
		editor.putString("authkey", key);
		editor.commit();
	}

	/**
	 * 得到Ciid (小区的id)
	 */
	public int getCiid() {
		// Gives 0 when no community id is stored. Callers that treat 0 as "none chosen" rely on
		// this default.
		return sp.getInt("ciid", 0);
	}

	/**
	 * 设置Ciid (小区的id)
	 */
	public void setCiid(int ciid) {
		editor.putInt("ciid", ciid);
		editor.commit();
	}

	/**
	 * 得到CityName (城市名字(天气))
	 */
	public String getCityName(){
		return sp.getString("cityname", "");
	}

	/**
	 * Key casing ("ReflashIndex") must match the getter exactly, because SharedPreferences keys
	 * are case-sensitive.
	 */
	public void setReflashIndex(boolean reflash){
		editor.putBoolean("ReflashIndex", reflash);
		editor.commit();
	}

	/**
	 * Declared as Boolean but filled from the primitive getBoolean, so it is never null. It is
	 * false until setReflashIndex(true) is called.
	 */
	public Boolean getReflashIndex(){
		return sp.getBoolean("ReflashIndex", false);
	}

	public void setReflashClassify(boolean reflash){
		editor.putBoolean("ReflashClassify", reflash);
		editor.commit();
	}

	public Boolean getReflashClassify(){
		return sp.getBoolean("ReflashClassify", false);
	}

	public void setReflashCircle(boolean reflash){
		editor.putBoolean("ReflashCircle", reflash);
		editor.commit();
	}

	public Boolean getReflashCircle(){
		return sp.getBoolean("ReflashCircle", false);
	}

	public void setReflashCar(boolean reflash){
		editor.putBoolean("ReflashCar", reflash);
		editor.commit();
	}

	public Boolean getReflashCar(){
		return sp.getBoolean("ReflashCar", false);
	}

	/**
	 * 设置CityName (城市名字(天气))
	 */
	public void setCityName (String cityname){
		editor.putString("cityname", cityname);
		editor.commit();
	}

	/**
	 * 得到CityCode (城市Code(天气))
	 */
	public String getCityCode(){
		return sp.getString("citycode", "");
	}

	/**
	 * 设置CityCode (城市Code(天气))
	 */
	public void setCityCode (String citycode){
		editor.putString("citycode", citycode);
		editor.commit();
	}


	/**
	 * 得到Ciname (小区的名字)
	 */
	public String getCiname (){
		return sp.getString("ciname", "");
	}


	/**
	 * 设置Ciname (小区的名字)
	 */
	public void setCiname (String ciname){
		editor.putString("ciname", ciname);
		editor.commit();
	}

	/**
	 * 得到Miid (门禁ID)
	 */
	public int getMiid(){
		return sp.getInt("miid", 0);
	}

	/**
	 * 设置Miid (门禁ID)
	 */
	public void setMiid(int miid){
		editor.putInt("miid", miid);
		editor.commit();
	}

	/**
	 * 得到Payment (支付比例)
	 */
	public String getPayment(){
		return sp.getString("payment", "");
	}

	/**
	 * 设置Payment (支付比例)
	 */
	public void setPayment(String payment){
		editor.putString("payment", payment);
		editor.commit();
	}

	/**
	 * 得到支付方式 (支付方式)
	 */
	public String getPayType(){
		return sp.getString("payType", "");
	}

	/**
	 * 设置支付方式 (支付方式)
	 */
	public void setPayType(String type){
		editor.putString("payType", type);
		editor.commit();
	}

	/**
	 * 得到支付码(支付码)
	 */
	public String getPayCode(){
		return sp.getString("payCode", "");
	}

	/**
	 * 设置支付码 (支付码)
	 */
	public void setPayCode(String code){
		editor.putString("payCode",code);
		editor.commit();
	}

	/**
	 * 得到Phone (手机号)
	 */
	public String getPhone(){
		return sp.getString("phone", "");
	}

	/**
	 * 设置Phone (手机号)，联系人电话为空时一并设置
	 */
	public void setPhone(String phone){
		editor.putString("phone", phone);
		editor.commit();
		// Runs only after "phone" has been committed, so a second commit copies the same value
		// into "buyPhone". Example: buyPhone is "" and setPhone("A") is called, so both keys end
		// up "A". If buyPhone already holds "B", it stays "B".
		if (AbStrUtil.isEmply(getBuyPhone())) {
			setBuyPhone(phone);
		}
	}

	/**
	 * 得到姓名(姓名)
	 */
	public String getNickname(){
		return sp.getString("nickname", "");
	}

	/**
	 * 设置姓名(姓名)，联系人为空时一并设置
	 */
	public void setNickname(String nickname){
		editor.putString("nickname", nickname);
		editor.commit();
		// Same pattern as setPhone. If "buyContact" is still empty, as judged by
		// AbStrUtil.isEmply, the nickname just stored is copied into it. An existing contact name
		// is left unchanged.
		if (AbStrUtil.isEmply(getBuyContact())) {
			setBuyContact(nickname);
		}
	}

	/**
	 * 得到职业(职业)
	 */
	public String getJob(){
		return sp.getString("job", "");
	}

	/**
	 * 设置职业 (职业)
	 */
	public void setJob(String job){
		editor.putString("job", job);
		editor.commit();
	}

	/**
	 * 得到性别 (性别)
	 */
	public String getSex(){
		return sp.getString("sex", "");
	}

	/**
	 * 设置性别 (性别)
	 */
	public void setSex(String sex){
		editor.putString("sex", sex);
		editor.commit();
	}

	/**
	 * 得到头像 (头像)
	 */
	public String getAvatar(){
		return sp.getString("avatar", "");
	}

	/**
	 * 设置头像 (头像)
	 */
	public void setAvatar(String path){
		editor.putString("avatar", path);
		editor.commit();
	}

	/**
	 * 得到code (码)
	 */
	public String getCode(){
		return sp.getString("code", "");
	}

	/**
	 * 设置code（码）
	 */
	public void setCode(String code){
		editor.putString("code", code);
		editor.commit();
	}

	/**
	 * 得到区号 (区号)
	 */
	public String getRegion(){
		return sp.getString("region", "");
	}

	/**
	 * 设置区号 (区号)
	 */
	public void setRegion(String region){
		editor.putString("region", region);
		editor.commit();
	}

	/**
	 * 得到消息提示设置
	 */
	public boolean getMsgNotify (){
		// Defaults to true, so notifications count as on until setMsgNotify(false) is stored.
		// removeSp turns them back on.
		return sp.getBoolean("message_notify", true);
	}

	/**
	 * 设置消息提示
	 */
	public void setMsgNotify(boolean isChecked){
		editor.putBoolean("message_notify", isChecked);
		editor.commit();
	}

	/**
	 * 得到是否打开扬声器
	 */
	public boolean getSpeaker(){
		// Also defaults to true, so the speaker counts as on for a new install or after removeSp.
		return sp.getBoolean("speaker",  true);
	}

	/**
	 * 设置打开扬声器
	 */
	public void setSpeaker(boolean speaker){
		editor.putBoolean("speaker", speaker);
		editor.commit();
	}

	/**
	 * 得到经度
	 */
	public String getLongitude(){
		return sp.getString("longitude",  "");
	}

	/**
	 * 设置经度
	 */
	public void setLongitude(String longitude){
		editor.putString("longitude",  longitude);
		editor.commit();
	}

	/**
	 * 得到纬度
	 */
	public String getLatitude(){
		return sp.getString("latitude",  "");
	}

	/**
	 * 设置纬度
	 */
	public void setLatitude(String latitude){
		editor.putString("latitude",  latitude);
		editor.commit();
	}

	/**
	 * 得到地址
	 */
	public String getAdress(){
		return sp.getString("adress",  "");
	}

	/**
	 * 设置地址
	 */
	public void setAdress(String adress){
		editor.putString("adress",  adress);
		editor.commit();
	}

	/**
	 * 得到背景
	 */
	public String getMyBg(){
		return sp.getString("myBg",  "");
	}

	/**
	 * 设置背景
	 */
	public void setMyBg(String path){
		editor.putString("myBg",  path);
		editor.commit();
	}

	/**
	 * 得到消息数量
	 */
	public int getMsgNum(){
		return sp.getInt("msg_num",  0);
	}

	/**
	 * 设置消息数量
	 */
	public void setMsgNum(Integer num){
		// The Integer argument is unboxed for putInt, so passing null throws NullPointerException
		// and nothing is stored.
		editor.putInt("msg_num",  num);
		editor.commit();
	}

	/**
	 * 得到邻圈动态（新文章）数量
	 */
	public int getCircleNum(){
		return sp.getInt("circle_new_num",  0);
	}

	/**
	 * 设置邻圈动态（新文章）数量
	 */
	public void setCircleNum(Integer num){
		editor.putInt("circle_new_num",  num);
		editor.commit();
	}

	/**
	 * 得到邻圈标志
	 */
	public boolean getCircleArticle(){
		return sp.getBoolean("article_new_flag",  false);
	}

	/**
	 * 设置邻圈标志
	 */
	public void setCircleArticle(boolean flag){
		editor.putBoolean("article_new_flag",  flag);
		editor.commit();
	}

	/**
	 * 得到订单提示
	 */
	public boolean getOrderPotint(){
		// Reads the boolean stored under "order_num" by setOrderPoint. Despite the key name, it
		// holds a flag, not a count.
		return sp.getBoolean("order_num",  false);
	}

	/**
	 * 设置订单提示
	 */
	public void setOrderPoint(boolean point){
		editor.putBoolean("order_num",  point);
		editor.commit();
	}

	/**
	 * 得到我的数量
	 */
	public int getMyNum(){
		// Gives 0 when nothing is stored. setMyNum has the same null-unboxing rule as setMsgNum.
		return sp.getInt("me_num",  0);
	}

	/**
	 * 设置我的数量
	 */
	public void setMyNum(Integer num){
		editor.putInt("me_num",  num);
		editor.commit();
	}

	/**
	 * 得到版本号
	 */
	public String getVersion(){
		return sp.getString("version_code",  "");
	}

	/**
	 * 设置版本号
	 */
	public void setVersion(String version){
		editor.putString("version_code",  version);
		editor.commit();
	}

	/**
	 * 得到是否是新邻居
	 */
	public String getNewNeighbor(){
		return sp.getString("newNeighbor",  "");
	}

	/**
	 * 设置是否是新邻居
	 */
	public void setNewNeighbor(String newNeighbor){
		editor.putString("newNeighbor",  newNeighbor);
		editor.commit();
	}

	/**
	 * 得到商品的单位和规格
	 */
	public String getCommondiyUnit(String key){
		// The caller supplies the key, which lives in the same file as all the fixed keys. A key
		// such as "phone" would read the user's phone instead of a unit.
		return sp.getString(key,  "");
	}

	/**
	 * 设置商品的单位和规格
	 */
	public void setCommondiyUnit(String key,String value){
		// Writes under the caller's key. If that key matches a fixed key, the value overwrites it,
		// and if the type differs, the matching typed getter later throws ClassCastException.
		editor.putString(key,  value);
		editor.commit();
	}

	/**
	 * 设置参数里的地址
	 */
	public void setZAddress(String address){
		editor.putString("z_address", address);
		editor.commit();
	}

	/**
	 * 得到参数里边的地址
	 */
	public String getZAddress(){
		return sp.getString("z_address", "");
	}

	/**
	 * 设置送货时间
	 */
	public void setSendTimeMessage(String sendTime){
		editor.putString("send_time", sendTime);
		editor.commit();
	}

	/**
	 * 得到送货时间
	 */
	public String getSendTimeMessage(){
		return sp.getString("send_time", "");
	}

	/**
	 * 设置开铺时间
	 */
	public void setOpenTime(String openTime){
		editor.putString("open_time", openTime);
		editor.commit();
	}

	/**
	 * 得到开铺时间
	 */
	public String getOpenTime(){
		return sp.getString("open_time", "");
	}

	/**
	 * 设置商家客服miid
	 */
	public void setShopKFMiid(String kfmiid){
		editor.putString("shop_kf_miid", kfmiid);
		editor.commit();
	}

	/**
	 * 得到商家客服miid
	 */
	public String getShopKFMiid(){
		// Defaults to the string "0" rather than "", so callers always get a parsable number even
		// when no staff id is stored.
		return sp.getString("shop_kf_miid", "0");
	}

	/**
	 * The shop_kf_name, shop_kf_avatar and shop_kf_content keys form one group with shop_kf_miid.
	 * Each is written separately, so each setter must be called to keep them in step.
	 */
	public void setShopKFName(String kfname){
		editor.putString("shop_kf_name", kfname);
		editor.commit();
	}

	public String getShopKFName(){
		return sp.getString("shop_kf_name", "");
	}

	public void setShopKFAvatar(String kfavatar){
		editor.putString("shop_kf_avatar", kfavatar);
		editor.commit();
	}

	public String getShopKFContent(){
		return sp.getString("shop_kf_content", "");
	}

	public void setShopKFContent(String content){
		editor.putString("shop_kf_content", content);
		editor.commit();
	}

	public String getShopKFAvatar(){
		return sp.getString("shop_kf_avatar", "");
	}

	/**
	 * 设置商家电话
	 */
	public void setShopTel(String shopTel){
		editor.putString("shop_tel", shopTel);
		editor.commit();
	}

	/**
	 * 得到商家电话
	 */
	public String getShopTel(){
		return sp.getString("shop_tel", "");
	}

	/**
	 * 设置商家名称
	 */
	public void setShopName(String shopName){
		editor.putString("shop_name", shopName);
		editor.commit();
	}

	/**
	 * 得到商家名称
	 */
	public String getShopName(){
		return sp.getString("shop_name", "");
	}

	/**
	 * 设置商家地址
	 */
	public void setShopWhere(String shopWhere){
		editor.putString("shop_where", shopWhere);
		editor.commit();
	}

	/**
	 * 得到商家地址
	 */
	public String getShopWhere(){
		return sp.getString("shop_where", "");
	}

	/**
	 * 设置买单ID
	 */
	public void setBuyPDId(String id){
		// The buyPD* keys are separate fields with no link between them, and each setter commits
		// on its own. A reader between two setter calls can see a partly updated set.
		editor.putString("buyPDId", id);
		editor.commit();
	}

	/**
	 * 得到买单ID
	 */
	public String getBuyPDId(){
		return sp.getString("buyPDId", "");
	}

	/**
	 * 设置买单名字
	 */
	public void setBuyPDName(String name){
		editor.putString("buyPDName", name);
		editor.commit();
	}

	/**
	 * 得到买单名字
	 */
	public String getBuyPDName(){
		return sp.getString("buyPDName", "");
	}

	/**
	 * 设置买单电话
	 */
	public void setBuyPDTel(String tel){
		editor.putString("buyPDTel", tel);
		editor.commit();
	}

	/**
	 * 得到买单电话
	 */
	public String getBuyPDTel(){
		return sp.getString("buyPDTel", "");
	}

	/**
	 * 设置买单时间
	 */
	public void setBuyPDTime(String time){
		editor.putString("buyPDTime", time);
		editor.commit();
	}

	/**
	 * 得到买单时间
	 */
	public String getBuyPDTime(){
		return sp.getString("buyPDTime", "");
	}

	/**
	 * 设置买单地址
	 */
	public void setBuyPDAddress(String address){
		editor.putString("buyPDAddress", address);
		editor.commit();
	}

	/**
	 * 得到买单地址
	 */
	public String getBuyPDAddress(){
		return sp.getString("buyPDAddress", "");
	}

	/**
	 * 设置联系人
	 */
	public void setBuyContact(String contact){
		// Also filled by setNickname while it is empty. Once this setter has stored a non-empty
		// value, later nickname changes leave it alone.
		editor.putString("buyContact", contact);
		editor.commit();
	}

	/**
	 * 得到联系人
	 */
	public String getBuyContact(){
		return sp.getString("buyContact", "");
	}

	/**
	 * 设置联系人电话
	 */
	public void setBuyPhone(String phone){
		// Also filled by setPhone while it is empty. Storing an empty string here lets the next
		// setPhone overwrite it again.
		editor.putString("buyPhone", phone);
		editor.commit();
	}

	/**
	 * 得到联系人电话
	 */
	public String getBuyPhone(){
		return sp.getString("buyPhone", "");
	}

	/**
	 * 设置地址
	 */
	public void setBuyAdress(String buyAdress){
		editor.putString("buyAdress", buyAdress);
		editor.commit();
	}

	/**
	 * 得到地址
	 */
	public String getBuyAdress(){
		return sp.getString("buyAdress", "");
	}
	/**
	 * 设置首页刷新时间
	 */
	public void setIndexRefreshTime(String refreshTime){
		editor.putString("refreshTime", refreshTime);
		editor.commit();
	}

	/**
	 * 得到首页刷新时间
	 */
	public String getIndexRefreshTime(){
		return sp.getString("refreshTime", "");
	}


	/**
	 * 得到买单备注
	 */
	public String getBuyNote(){
		return sp.getString("buyNote", "");
	}

	/**
	 * 设置买单备注
	 */
	public void setBuyNote(String note){
		editor.putString("buyNote", note);
		editor.commit();
	}

	/**
	 * 设置个人信息修改时间
	 */
	public void setMotifytime(String motifytime){
		editor.putString("motifytime", motifytime);
		editor.commit();
	}

	/**
	 * 得到个人信息修改时间
	 */
	public String getMotifytime(){
		return sp.getString("motifytime", "");
	}

	public void setOrderChangeMap(boolean flag){
		editor.putBoolean("order_change", flag);
		editor.commit();
	}

	public boolean getOrderChangeMap(){
		return sp.getBoolean("order_change", false);
	}

	public void setIsFirstCome(boolean isFirstCome){
		editor.putBoolean("is_first_come", isFirstCome);
		editor.commit();
	}

	public boolean getIsFirstCome(){
		// Defaults to true, so a fresh install or a cleared file counts as a first visit until
		// setIsFirstCome(false) is stored.
		return sp.getBoolean("is_first_come", true);
	}

	/**
	 * 设置我的金额
	 */
	public void setMyMoney(String money){
		editor.putString("my_money", money);
		editor.commit();
	}

	/**
	 * 得到我的金额
	 */
	public String getMyMoney(){
		// Defaults to "0", not "", so an amount can be shown or parsed before any balance has been
		// stored.
		return sp.getString("my_money", "0");
	}

	/**
	 * 设置地址备注
	 */
	public void setRemarks(String remarks){
		editor.putString("remarks", remarks);
		editor.commit();
	}

	/**
	 * 得到地址备注
	 */
	public String getRemarks(){
		return sp.getString("remarks", "");
	}

	/**
	 * 设置邻居数量
	 */
	public void setNeighborCount(Integer neighborCount){
		// Unboxes its Integer argument, so null throws NullPointerException before anything is
		// written.
		editor.putInt("neighbor_count", neighborCount);
		editor.commit();
	}

	/**
	 * 得到邻居数量
	 */
	public int getNeighborCount(){
		return sp.getInt("neighbor_count", 0);
	}

	/**
	 * 设置类型
	 */
	public void setOrderTypel(String typeText){
		editor.putString("l_type", typeText);
		editor.commit();
	}

	/**
	 * 得到类型
	 */
	public String getOrderTypel(){
		return sp.getString("l_type", "");
	}

	/**
	 * 设置时间
	 */
	public void setOrderTimel(String time){
		editor.putString("l_time", time);
		editor.commit();
	}

	/**
	 * 得到时间
	 */
	public String getOrderTimel(){
		return sp.getString("l_time", "");
	}

	/**
	 * 设置门岗
	 */
	public void setOrderMiidl(Integer miid){
		editor.putInt("l_miid", miid);
		editor.commit();
	}

	/**
	 * 得到门岗
	 */
	public Integer getOrderMiidl(){
		// The int from getInt is autoboxed, so this Integer is never null. It is 0 when no gate id
		// is stored.
		return sp.getInt("l_miid", 0);
	}

	/**
	 * 设置备注
	 */
	public void setOrderRemarkl(String remark){
		editor.putString("l_remark", remark);
		editor.commit();
	}

	/**
	 * 得到备注
	 */
	public String getOrderRemarkl(){
		return sp.getString("l_remark", "");
	}

	/**
	 * The URL getters and setters below each store one string under its own key and default to "".
	 * Callers must check for empty before loading any of them.
	 */
	public void setIndexUrl(String index_url){
		editor.putString("index_url", index_url);
		editor.commit();
	}

	public String getIndexUrl(){
		return sp.getString("index_url", "");
	}

	public void setAudioUrl(String audio_url){
		editor.putString("audio_url", audio_url);
		editor.commit();
	}

	public String getAudioUrl(){
		return sp.getString("audio_url", "");
	}

	public void setImgUrl(String img_url){
		editor.putString("img_url", img_url);
		editor.commit();
	}

	public String getImgUrl(){
		return sp.getString("img_url", "");
	}

	public void setAvatarUrl(String avatar_url){
		editor.putString("avatar_url", avatar_url);
		editor.commit();
	}

	public String getAvatarUrl(){
		return sp.getString("avatar_url", "");
	}

	public void setTraceUrl(String trace_url){
		editor.putString("trace_url", trace_url);
		editor.commit();
	}

	public String getTraceUrl(){
		return sp.getString("trace_url", "");
	}

	public void setQuestionUrl(String questions_url){
		editor.putString("questions_url", questions_url);
		editor.commit();
	}

	public String getQuestionUrl(){
		return sp.getString("questions_url", "");
	}

	public void setAboutUrl(String aboutus_url){
		editor.putString("aboutus_url", aboutus_url);
		editor.commit();
	}

	public String getAboutUrl(){
		return sp.getString("aboutus_url", "");
	}

	public String getTemporary(){
		return sp.getString("temporary", "");
	}

	public void setTemporary(String temporary){
		editor.putString("temporary", temporary);
		editor.commit();
	}

	public String getCouponUrl(){
		return sp.getString("couponurl", "");
	}

	public void setCouponUrl(String couponUrl){
		editor.putString("couponurl", couponUrl);
		editor.commit();
	}

	public String getCouponTitle(){
		return sp.getString("coupontitle", "");
	}

	public void setCouponTitle(String couponTitle){
		editor.putString("coupontitle", couponTitle);
		editor.commit();
	}

	public void setInOrder(Integer in){
		editor.putInt("in_order", in);
		editor.commit();
	}

	/**
	 * Autoboxed from getInt, so it is never null. It gives 0 when nothing is stored.
	 */
	public Integer getInOrder(){
		return  sp.getInt("in_order", 0);
	}

	public void setIsFirstOrderPoint(boolean isFirstOrderPoint){
		editor.putBoolean("is_first_order_point", isFirstOrderPoint);
		editor.commit();
	}

	public boolean getIsFirstOrderPoint(){
		// Defaults to true until setIsFirstOrderPoint(false) is stored. removeSp resets it to
		// true.
		return sp.getBoolean("is_first_order_point", true);
	}

	public void setIsLoading(boolean isLoading){
		editor.putBoolean("is_loading", isLoading);
		editor.commit();
	}

	public boolean getIsLoading(){
		// Defaults to true, unlike most flags in this class. A cleared or new file reads as
		// loading.
		return sp.getBoolean("is_loading", true);
	}

	public void setIsInitVers(boolean isInitVers){
		editor.putBoolean("is_init_vers", isInitVers);
		editor.commit();
	}

	public boolean getIsInitVers(){
		// Defaults to false, so the flag counts as unset until setIsInitVers(true) is stored.
		return sp.getBoolean("is_init_vers", false);
	}

}
