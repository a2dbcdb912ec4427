package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evbevan.www.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Stand-in for the device: starts the backend stand-in, launches StartActivity under Robolectric,
 * and prints each screen (and dialog) that opens with its visible texts. The user's taps come
 * from the system property "taps": texts separated by commas, each tapped once it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {

	private Activity top;
	private Dialog shownDialog;
	private String shown;

	@Test
	public void launch() throws Exception {
		StubServer server = StubServer.start(0);
		System.setProperty("app.server", server.url());
		System.out.println("backend stand-in at " + server.url());
		Application app = RuntimeEnvironment.getApplication();
		mediaLengths();
		show(Robolectric.buildActivity(StartActivity.class).setup().get());
		List<String> taps = new ArrayList<String>();
		for (String t : System.getProperty("taps", "").split(",")) {
			if (t.trim().length() > 0) {
				taps.add(t.trim());
			}
		}
		for (int step = 0; step < 40; step++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(100);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				Class<?> cls = Class.forName(next.getComponent().getClassName());
				show(Robolectric.buildActivity(cls.asSubclass(Activity.class), next).setup().get());
				continue;
			}
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d != shownDialog && d.isShowing()) {
				shownDialog = d;
				System.out.println("== dialog: " + texts(d.getWindow().getDecorView()));
				continue;
			}
			String now = texts(top.getWindow().getDecorView()).toString();
			if (!now.equals(shown)) {
				shown = now;
				System.out.println("== " + top.getClass().getSimpleName() + " now shows: " + now);
			}
			if (!taps.isEmpty() && tap(taps.get(0))) {
				System.out.println("-- tapped " + taps.remove(0));
			}
		}
		server.stop();
	}

	private void show(Activity a) {
		top = a;
		shadowOf(Looper.getMainLooper()).idle();
		shown = texts(a.getWindow().getDecorView()).toString();
		System.out.println("== screen " + a.getClass().getSimpleName() + ": " + shown);
	}

	private boolean tap(String text) {
		return tap(shownDialog != null && shownDialog.isShowing()
				? shownDialog.getWindow().getDecorView() : top.getWindow().getDecorView(), text);
	}

	/** Taps the shown view with the text: its nearest clickable parent, or the list row it is in. */
	public static boolean tap(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			return false;
		}
		while (!v.isClickable() && v.getParent() instanceof View) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int pos = list.getPositionForView(v);
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				return true;
			}
			v = (View) v.getParent();
		}
		v.performClick();
		return true;
	}

	/** The shown view whose text is exactly the given one, or null. */
	public static View find(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = find(((ViewGroup) v).getChildAt(i), text);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/**
	 * Tells the host's MediaPlayer how long each WAV file plays, read from its header (the byte
	 * rate of its "fmt " chunk and the size of its "data" chunk), as a device's decoder would.
	 */
	public static void mediaLengths() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			try {
				Field path = DataSource.class.getDeclaredField("dataSource");
				path.setAccessible(true);
				byte[] d = Files.readAllBytes(new File((String) path.get(source)).toPath());
				ByteBuffer b = ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN);
				boolean wav = "RIFF".equals(chunkId(d, 0)) && "WAVE".equals(chunkId(d, 8));
				int byteRate = 0;
				for (int p = 12; wav && p + 8 <= d.length; p += 8 + (b.getInt(p + 4) + 1) / 2 * 2) {
					if ("fmt ".equals(chunkId(d, p))) {
						byteRate = b.getInt(p + 16);
					} else if ("data".equals(chunkId(d, p)) && byteRate > 0) {
						return new ShadowMediaPlayer.MediaInfo((int) (b.getInt(p + 4) * 1000L / byteRate), 0);
					}
				}
			} catch (Exception e) {
				// not a file that the device can read
			}
			return null;
		});
	}

	private static String chunkId(byte[] d, int at) {
		return new String(d, at, 4, StandardCharsets.US_ASCII);
	}

	/** The texts of the shown TextViews (buttons included) under the view. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
