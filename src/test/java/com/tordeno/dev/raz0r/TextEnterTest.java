/*
 * Robolectric tests of the TextEnter activity, started with the same intent extras the engine
 * uses: title, starting text, password, email and numeric flags, and a maximum length. Each test
 * reads the TordenoEditText from the layout and either sends editor actions, checking which one
 * ends the screen and hands the text to the engine, or sets text and checks what each mode filters
 * out.
 */
package com.tordeno.dev.raz0r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.tordeno.dev.dozer2.MainActivity;
import com.tordeno.dev.dozer2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TextEnterTest
{
	private MainActivity game;

	@Before
	public void launch()
	{
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Starts the text entry screen as the engine does. */
	private TextEnter start(String title, String text, boolean password, boolean email, boolean numeric, int maxLength)
	{
		Intent intent = new Intent(game, TextEnter.class)
				.putExtra(TextEnter.EXTRA_TITLE, title)
				.putExtra(TextEnter.EXTRA_TEXT, text)
				.putExtra(TextEnter.EXTRA_PASSWORD, password)
				.putExtra(TextEnter.EXTRA_EMAIL, email)
				.putExtra(TextEnter.EXTRA_NUMERIC, numeric)
				.putExtra(TextEnter.EXTRA_MAXLENGTH, maxLength);
		// setup runs the activity through create, start and resume, so its views and input filters
		// are in place.
		return Robolectric.buildActivity(TextEnter.class, intent).setup().get();
	}

	private static TordenoEditText input(TextEnter screen)
	{
		return (TordenoEditText)screen.findViewById(R.id.textinput);
	}

	@Test
	public void doneHandsTheTextToTheEngine()
	{
		TextEnter screen = start("Your name?", "Ann", false, false, false, 20);
		assertEquals("Your name?", ((TextView)screen.findViewById(R.id.textInputTitle)).getText().toString());
		TordenoEditText input = input(screen);
		assertEquals("Ann", input.getText().toString());

		input.append("ie");
		// Any action other than Done leaves the screen open.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertFalse(screen.isFinishing());

		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(screen.isFinishing());
		// The appended text is kept, so the engine receives Annie.
		assertEquals(Arrays.asList("TextEnterResult(Annie)"), Engine.calls());
	}

	@Test
	public void eachModeKeepsOnlyWhatItAllows()
	{
		TordenoEditText input = input(start("", "", false, false, true, 20));
		// The numeric mode keeps digits only: 12ab 3-4 becomes 1234.
		input.setText("12ab 3-4");
		assertEquals("1234", input.getText().toString());

		input = input(start("", "", true, false, false, 20));
		input.setText("pa ss\tw\u00e9rd");
		// The password mode drops spaces and tabs but keeps accented letters.
		assertEquals("passw\u00e9rd", input.getText().toString());

		input = input(start("", "", false, true, false, 20));
		input.setText("ann bee@x.org, <y>");
		// The email mode keeps letters, digits, @ and dots and drops spaces, commas and angle
		// brackets.
		assertEquals("annbee@x.orgy", input.getText().toString());

		input = input(start("", "", false, false, false, 20));
		input.setText("caf\u00e9 ~ok\n");
		// The plain mode keeps spaces and ~ but drops the é and the newline, and the input class
		// stays plain text.
		assertEquals("caf ~ok", input.getText().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType() & InputType.TYPE_MASK_CLASS);

		input = input(start("", "", false, false, false, 5));
		input.setText("abcdefgh");
		// A maximum length of 5 cuts abcdefgh down to its first five characters.
		assertEquals("abcde", input.getText().toString());
	}
}
