/*
 * Splits each semicolon-separated call into a name and comma-separated arguments. It invokes, by
 * reflection, the first public method with that name and count whose parameters all convert, and
 * prints the return value. It then gives the looper four simulated seconds before the next call.
 * The activity is torn down before the Unity log is printed.
 */
package com.syvitia.iggsdkbusiness;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.time.Duration;

/**
 * The start: does Unity's part and nothing else. It launches IGGSDKPlugin, calls the public
 * methods named in the system property "calls" (for example
 * InitIggData;GeustLogin;GoogleAccountLogin(someone@mail.example)) by name, as the game's C# does,
 * with string, int, float or boolean arguments, runs the main looper past their delays, and
 * prints every message that reached Unity.
 */
@RunWith(PluginTestBase.Runner.class)
public class UnityHostExample {

	@Test
	public void run() throws Exception {
		ActivityController<IGGSDKPlugin> controller = Robolectric.buildActivity(IGGSDKPlugin.class).setup();
		IGGSDKPlugin plugin = controller.get();
		// An unset property splits into one blank entry, which is skipped, so no call is made.
		for (String call : System.getProperty("calls", "").split(";")) {
			if (call.trim().isEmpty()) {
				continue;
			}
			int open = call.indexOf('(');
			String name = (open < 0 ? call : call.substring(0, open)).trim();
			// Limit -1 keeps trailing empties, so "f(a,)" passes two arguments, the second one
			// empty.
			String[] args = open < 0 ? new String[0] : call.substring(open + 1, call.lastIndexOf(')')).split(",", -1);
			// "f()" splits into a single empty string, which stands for no arguments.
			if (args.length == 1 && args[0].isEmpty()) {
				args = new String[0];
			}
			Object result = invoke(plugin, name, args);
			// String arrays print joined with commas. A null result, as from a void method, prints
			// just the call.
			System.out.println("> " + call.trim() + (result == null ? "" : " = " + (result instanceof String[] ? String.join(",", (String[]) result) : result)));
			// 40 rounds of 100 ms is 4 s of simulated time. The 25 ms real sleeps let server
			// threads answer.
			for (int i = 0; i < 40; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(25);
			}
		}
		controller.pause().stop().destroy();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("Unity <- " + item.msg);
		}
	}

	private static Object invoke(IGGSDKPlugin plugin, String name, String[] args) throws Exception {
		for (Method method : IGGSDKPlugin.class.getMethods()) {
			// Overloads share a name, so the next one is tried on a count or conversion mismatch.
			// getMethods has no fixed order, so when "7" fits both a String and an int overload,
			// either may be taken.
			if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
				continue;
			}
			Object[] values = new Object[args.length];
			try {
				for (int i = 0; i < args.length; i++) {
					values[i] = convert(method.getParameterTypes()[i], args[i].trim());
				}
			} catch (IllegalArgumentException e) {
				continue;
			}
			return method.invoke(plugin, values);
		}
		throw new IllegalArgumentException("IGGSDKPlugin has no public method " + name + " for " + args.length + " such arguments");
	}

	private static Object convert(Class<?> type, String arg) {
		if (type == String.class) {
			return arg;
		} else if (type == int.class) {
			return Integer.parseInt(arg);
		} else if (type == float.class) {
			return Float.parseFloat(arg);
		} else if (type == boolean.class && (arg.equals("true") || arg.equals("false"))) {
			return Boolean.parseBoolean(arg);
		}
		throw new IllegalArgumentException(arg);
	}
}
