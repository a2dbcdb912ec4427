/*
 * Checks the rules the account screens rest on, mostly by opening a screen directly with the
 * extras it reads rather than walking to it. The rules covered are SMS rate limits and expiry,
 * refusing a phone that is already registered, remark names replacing nicknames, and shield
 * switches rebuilt on reopen. Each outcome is asserted in the server's records, then in what the
 * app shows.
 */
package com.evbevan.www.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbevan.www.R;
import com.evbevan.www.activity.GetPassActivity;
import com.evbevan.www.activity.LoginPassActivity;
import com.evbevan.www.activity.PersonalInfoActivity;
import com.evbevan.www.activity.PersonalRemarkActivity;
import com.evbevan.www.activity.PersonalSettingActivity;
import com.evbevan.www.activity.RegisterFirstActivity;
import com.evbevan.www.bean.MemberInfo;
import com.evbevan.www.service.NoticeIsService;

import org.junit.Test;

import java.util.Arrays;

/** The rules the account jobs rest on: SMS codes, one member per phone, remark names, shields. */
public class AccountRulesTest extends AccountSteps {

	@Test
	public void smsCodesCannotComeTooOftenAndExpire() {
		// Both screens are opened from the same intent, so both ask codes for member 3's phone.
		Intent intent = new Intent(app, GetPassActivity.class).putExtra("user", "13800000003");
		tap(open(GetPassActivity.class, intent), R.id.get_senf_verify);
		waitForToast("验证码已发送");
		GetPassActivity again = open(GetPassActivity.class, intent);
		tap(again, R.id.get_senf_verify);
		// A second request right after the first is refused.
		waitForToast("发送验证码频率太高");
		JSONObject sms = server.db.getJSONObject("sms").getJSONObject("13800000003");
		// Moves the stored send time back 11 × 60 × 1000 = 660000 ms. The correct code is then old
		// enough to be rejected.
		sms.put("time", sms.getLongValue("time") - 11 * 60 * 1000);
		type(again, R.id.get_code, sms.getString("code"));
		type(again, R.id.get_set_pass, "newpass");
		tap(again, R.id.com_get);
		waitForToast("验证码不符或超时");
		// The rejected reset leaves the password at its seeded value.
		assertEquals("123456", server.member(3).getString("password"));
		tap(again, R.id.get_senf_verify);
		// The sms object read earlier still holds the expired code. The wait ends once the server
		// holds a different one.
		waitUntil(() -> !sms.getString("code").equals(server.smsCode("13800000003")));
		type(again, R.id.get_code, server.smsCode("13800000003"));
		tap(again, R.id.com_get);
		waitUntil(() -> again.isFinishing());
		assertEquals("newpass", server.member(3).getString("password"));
	}

	@Test
	public void aRegisteredPhoneCannotRegisterAgain() {
		chooseCommunity(1);
		LoginPassActivity pass = passScreen("13800000002");
		tapText(pass, "直接注册");
		RegisterFirstActivity reg = follow(pass, RegisterFirstActivity.class);
		waitForToast("验证码已发送");
		type(reg, R.id.verify_code2, server.smsCode("13800000002"));
		type(reg, R.id.set_pass2, "abc123");
		type(reg, R.id.rt_nickname, "又一个张三");
		tap(reg, R.id.complete);
		// A second registration with a taken phone gets only a generic error. The member count
		// stays at 5 and member 2's password is untouched.
		waitForToast("服务异常 请稍后重试");
		assertEquals(5, server.table("members").size());
		assertEquals("123456", server.member(2).getString("password"));
	}

	@Test
	public void aRemarkNameShowsInPlaceOfTheNicknameUntilEmptied() {
		loginAs(2);
		card(3);
		Intent intent = new Intent(app, PersonalRemarkActivity.class).putExtra("miid", 3).putExtra("nickname", "李四")
				.putExtra("remark", "");
		PersonalRemarkActivity remark = open(PersonalRemarkActivity.class, intent);
		type(remark, R.id.et_remark, "李老师");
		tapText(remark, "完成");
		waitUntil(() -> remark.isFinishing());
		// memberJson gives member 3 as the server sends it. With a remark stored, the nickname
		// field holds the remark.
		MemberInfo li = JSON.parseObject(server.memberJson(server.member(3)).toJSONString(), MemberInfo.class);
		assertEquals("李老师", li.getNickname());
		assertTrue(texts(card(3)).containsAll(Arrays.asList("李老师", "昵称：李四")));
		// The same intent now carries the current remark, as a screen opened to edit it would.
		PersonalRemarkActivity clear = open(PersonalRemarkActivity.class, intent.putExtra("remark", "李老师"));
		type(clear, R.id.et_remark, "");
		tapText(clear, "完成");
		waitUntil(() -> clear.isFinishing());
		// Saving an empty remark removes the row, and the same li object then reports the plain
		// nickname.
		assertTrue(server.table("remarks").isEmpty());
		assertEquals("李四", li.getNickname());
		PersonalInfoActivity card = card(3);
		assertTrue(texts(card).contains("李四"));
		assertFalse(texts(card).contains("李老师"));
	}

	@Test
	public void shieldSwitchesComeBackFromTheLocalRecords() {
		loginAs(2);
		Intent intent = new Intent(app, PersonalSettingActivity.class).putExtra("miid", 3);
		PersonalSettingActivity set = open(PersonalSettingActivity.class, intent);
		tap(set, R.id.sb_city);
		tap(set, R.id.sb_message);
		waitUntil(() -> NoticeIsService.getInstance(app).selectMsg(3).size() == 1
				&& NoticeIsService.getInstance(app).selectArticle(3).size() == 1);
		// Turning the city switch off again removes only the article record. The server's shield
		// row then reads community 0 and message 1.
		tap(set, R.id.sb_city);
		waitUntil(() -> NoticeIsService.getInstance(app).selectArticle(3).isEmpty());
		JSONObject shield = server.table("shields").getJSONObject(0);
		waitUntil(() -> "0".equals(shield.getString("community")));
		assertEquals("1", shield.getString("message"));
		// A fresh screen rebuilds its switches and must match those records.
		PersonalSettingActivity again = open(PersonalSettingActivity.class, intent);
		assertFalse(((CheckBox) again.findViewById(R.id.sb_city)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.sb_message)).isChecked());
	}
}
