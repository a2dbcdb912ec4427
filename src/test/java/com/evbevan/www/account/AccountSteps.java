package com.evbevan.www.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.evbevan.www.AppTestBase;
import com.evbevan.www.R;
import com.evbevan.www.activity.LoginActivity;
import com.evbevan.www.activity.LoginPassActivity;
import com.evbevan.www.activity.PersonalInfoActivity;
import com.evbevan.www.util.hx.HxUtil;


import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Steps of the account tests: typing, tapping, dialogs, results, photos, chat. */
abstract class AccountSteps extends AppTestBase {

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Waits until the activity has started another one, and returns its intent (left for follow). */
	protected Intent started(final Activity a) {
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).peekNextStartedActivity();
	}

	/** Hands the child's result, once it has finished, back to the parent that started it. */
	protected void back(Activity parent, final Activity child) {
		waitUntil(() -> child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	/** The phone step of the login screen, on to the password screen. */
	protected LoginPassActivity passScreen(String phone) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.login_user, phone);
		tap(login, R.id.login_submit);
		started(login);
		return follow(login, LoginPassActivity.class);
	}

	/** Picks a photo in the album and crops it, as the system's picker and cropper would. */
	protected void pickPhoto(Activity a) throws Exception {
		inDialog("从手机中选择");
		Intent pick = shadowOf(a).getNextStartedActivity();
		File photo = new File(a.getCacheDir(), "photo.png");
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(a).getNextStartedActivity();
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", new File(out.getPath()));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
		idle();
	}

	/** Opens a neighbour's card and waits for it to load. */
	protected PersonalInfoActivity card(int miid) {
		final PersonalInfoActivity card = open(PersonalInfoActivity.class,
				new Intent(app, PersonalInfoActivity.class).putExtra("miid", miid));
		waitUntil(() -> ((TextView) card.findViewById(R.id.tv_nickname)).length() > 0);
		return card;
	}

	/** Logs the member in to chat, as the app does after its login. */
	protected void chatAs(String miid) {
		EMChatManager.getInstance().logout();
		try {
			EMChatManager.getInstance().createAccountOnServer(miid, "PASSWORD_PLACEHOLDER");
		} catch (Exception alreadyThere) {
			// made by an earlier test
		}
		HxUtil.getInstance(app).initHxSdk(miid, false, "");
		waitUntil(() -> EMChatManager.getInstance().isConnected());
	}

	/** Another member sends a chat message. */
	protected void messageFrom(String from, String to) {
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody("你好"));
		m.setReceipt(to);
		EMChatManager.getInstance().sendMessageFrom(from, m);
		idle();
	}
}
