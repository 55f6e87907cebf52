/*
 * Drives the game interactively. It installs the plugin package at version 1, starts GameActivity,
 * then turns each input line into a reflective call to a public static method. The line's words
 * are converted to the parameter types, and the result or failure is printed. Posted work is
 * allowed to settle before the next line. Context parameters receive the activity and use no word.
 * At end of input the activity is finished and destroyed.
 */
package com.pririfen;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.app.Activity;
import android.content.Context;

import com.pririfen.base.util.ParseParamString;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (not a test): launches GameActivity under Robolectric, the Android host, with the
 * plugin app stand-in on the device, then plays the game scripts' part. Each line of standard
 * input is one static call, "full.class.Name.method arg ...", whose last argument takes the rest of
 * the line.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    @Test
    public void run() throws Exception {
        // Robolectric's log output goes to standard output, next to the call results.
        ShadowLog.stream = System.out;
        GameHost.installPlugin(1);
        ActivityController<GameActivity> controller = GameHost.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) {
                continue;
            }
            try {
                System.out.println("-> " + call(controller.get(), line.strip()));
            } catch (Exception e) {
                // Reflection wraps the method's own exception in InvocationTargetException, so
                // that cause is shown when there is one.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("cannot call " + line.strip() + ": " + cause);
            }
            // settle runs after every line, including a failed one, so callbacks from the call
            // print before the next input.
            GameHost.settle();
        }
        controller.get().finish();
        controller.pause().stop().destroy();
    }

    private static Object call(Activity activity, String line) throws Exception {
        // Example: "com.x.Util.vibrate 50" splits into the qualified name and "50"; the class is
        // everything before the last dot.
        String[] head = line.split("\\s+", 2);
        int dot = head[0].lastIndexOf('.');
        Class<?> type = Class.forName(head[0].substring(0, dot));
        String rest = head.length > 1 ? head[1] : "";
        for (Method method : type.getMethods()) {
            // Each public static method with this name is tried in getMethods order, and the first
            // whose word count fits is invoked.
            if (!method.getName().equals(head[0].substring(dot + 1)) || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            int texts = 0;
            for (Class<?> param : params) {
                // Context parameters take the activity, so only the other parameters count as
                // words.
                texts += Context.class.isAssignableFrom(param) ? 0 : 1;
            }
            // The split limit keeps the remainder in the last word: with two text parameters, "a b
            // c" gives "a" and "b c". A method with no text parameters matches only an empty rest,
            // because any word gives a length of 1.
            String[] words = rest.isEmpty() ? new String[0] : rest.split("\\s+", Math.max(texts, 1));
            if (words.length != texts) {
                continue;
            }
            List<Object> args = new ArrayList<>();
            int next = 0;
            for (Class<?> param : params) {
                // next advances only on text parameters, so Context and text arguments may come in
                // any order.
                args.add(Context.class.isAssignableFrom(param) ? activity : convert(param, words[next++]));
            }
            Object result = method.invoke(null, args.toArray());
            // A void method prints (void) rather than null.
            return method.getReturnType() == void.class ? "(void)" : result;
        }
        // Reached only when no overload took the words.
        throw new NoSuchMethodException("no public static " + head[0] + " takes " + rest);
    }

    /**
     * int, long and float are parsed from the word, and a bad number throws to run's handler. Map
     * gets semicolon-separated pairs from ParseParamString. Every other type, String included,
     * receives the word itself.
     */
    private static Object convert(Class<?> type, String word) {
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == long.class) {
            return Long.parseLong(word);
        } else if (type == float.class) {
            return Float.parseFloat(word);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        } else if (type == Map.class) {
            return ParseParamString.parse(word, ";");
        }
        return word;
    }
}
