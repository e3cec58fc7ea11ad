package com.pellevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start, not a test: Splash, under Robolectric, against the server replacement in stubs/
 * (WebAccess pointed at it), printing what each screen shows. Run: mvn -q test -Dtest=Start
 */
public class Start extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("Server replacement on " + server.baseUrl());
		Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
		print(splash);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent i = shadowOf(splash).getNextStartedActivity();
		print(Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get());
	}

	private static void print(Activity act) {
		System.out.println("== " + act.getClass().getSimpleName());
		StringBuilder sb = new StringBuilder();
		print(act.getWindow().getDecorView(), sb);
		System.out.println(sb);
	}

	/** Visible texts in screen order: [a button], <an empty field's hint>, plain text. */
	private static void print(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof Button)
			sb.append("  [").append(((Button) v).getText()).append("]\n");
		else if (v instanceof EditText && ((EditText) v).length() == 0)
			sb.append("  <").append(((EditText) v).getHint()).append(">\n");
		else if (v instanceof TextView && ((TextView) v).length() > 0)
			sb.append("  ").append(((TextView) v).getText()).append("\n");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), sb);
	}
}
