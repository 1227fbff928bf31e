// Stand-in for the game's C++ engine: the start. It sets the device's clock to this machine's, builds
// the game's Activity under Robolectric, then does what the engine would, a line of the request file
// (-Drequests=FILE) at a time. A line is tab-separated: "what arg1 arg2 [item...]" sends a Message,
// whose obj is null, the one item, or the items as a List (for 515 the second is a Long, for 519 the
// second and third are Integers); "name [arg...]" calls AppFirebase's public method of that name with
// String arguments and prints what it returns. Lines that are empty or start with # are skipped.
package engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.galsarex.strikers1945_2_saga.AppFirebase;
import com.galsarex.strikers1945_2_saga.Strikers1945ii;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineLauncher {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ActivityController<Strikers1945ii> controller = Robolectric.buildActivity(Strikers1945ii.class).setup();
		AppFirebase app = controller.get().mAppFirebase;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("requests")))) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.replace('\t', ' '));
			String[] fields = line.split("\t", -1);
			if (fields[0].matches("[0-9]+")) {
				int what = Integer.parseInt(fields[0]);
				Object obj = obj(what, Arrays.copyOfRange(fields, 3, fields.length));
				Message.obtain(app, what, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), obj).sendToTarget();
			} else {
				Object[] args = Arrays.copyOfRange(fields, 1, fields.length);
				for (Method method : AppFirebase.class.getMethods()) {
					if (method.getName().equals(fields[0]) && method.getParameterCount() == args.length) {
						System.out.println(fields[0] + " = " + method.invoke(app, args));
					}
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		controller.pause().stop().destroy();
	}

	private static Object obj(int what, String[] items) {
		if (items.length < 2) {
			return items.length == 0 ? null : items[0];
		}
		List<Object> list = new ArrayList<Object>(Arrays.asList(items));
		if (what == 515) {
			list.set(1, Long.valueOf(items[1]));
		}
		if (what == 519) {
			list.set(1, Integer.valueOf(items[1]));
			list.set(2, Integer.valueOf(items[2]));
		}
		return list;
	}
}
