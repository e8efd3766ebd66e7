/*
 * Replays a script of bridge calls against a launched AppActivity. play reads the file, echoes
 * each kept line, tokenizes it and runs it through Device.run. call finds and invokes the matching
 * public method and prints its result or error rather than failing the test.
 */
package org.cocos2dx.lua;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches AppActivity, then plays the Lua side from the file named by -Dlua, one
 * bridge call a line: class, static method, arguments, split at spaces; an argument holding
 * spaces is put in single quotes. Lines starting with # are comments.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * A token is either a quoted run, kept without its quotes and so unable to hold a quote
	 * itself, or a run of non-space characters. For example, 'a b' c gives [a b, c].
	 */
	private static final Pattern TOKEN = Pattern.compile("'([^']*)'|(\\S+)");

	@Test
	public void play() throws Exception {
		String file = System.getProperty("lua");
		if (file == null) {
			throw new IllegalArgumentException("name the input file with -Dlua=<file>");
		}
		Device.launch(true);
		for (String line : Files.readAllLines(Paths.get(file))) {
			if (line.trim().isEmpty() || line.trim().startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			final List<String> tokens = new ArrayList<String>();
			for (Matcher m = TOKEN.matcher(line); m.find();) {
				tokens.add(m.group(1) != null ? m.group(1) : m.group(2));
			}
			Device.run(new Runnable() {
				@Override
				public void run() {
					call(tokens);
				}
			});
		}
	}

	private static void call(List<String> tokens) {
		try {
			// A line with fewer than two tokens throws here and is printed as a bad line.
			List<String> args = tokens.subList(2, tokens.size());
			for (Method method : Class.forName(tokens.get(0)).getMethods()) {
				Class<?>[] types = method.getParameterTypes();
				if (!method.getName().equals(tokens.get(1)) || types.length != args.size()) {
					continue;
				}
				Object[] values = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					// int parameters are parsed with Integer.valueOf, and every other parameter
					// gets the token string as is. A number that fails to parse, or a parameter of
					// another type, ends as a bad line.
					values[i] = types[i] == int.class ? (Object) Integer.valueOf(args.get(i)) : args.get(i);
				}
				// A null receiver works only for static methods; an instance method throws here
				// and is reported as a bad line.
				Object result = method.invoke(null, values);
				if (method.getReturnType() != void.class) {
					System.out.println("returns " + result);
				}
				return;
			}
			System.out.println("no static method " + tokens.get(1) + " with " + args.size() + " arguments");
		} catch (InvocationTargetException e) {
			System.out.println("throws " + e.getCause());
		} catch (Exception e) {
			System.out.println("bad line: " + e);
		}
	}
}
