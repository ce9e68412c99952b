package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The text entry screen that the engine starts: a title over a TordenoEditText. Done finishes it,
 * and the text is handed to the engine as it finishes.
 */
public class TextEnter extends Activity
{
	/**
	 * The starting intent's extras.
	 */
	public static final String EXTRA_TITLE = "title";
	/**
	 * The title and text are shown as given. The flags default to false.
	 */
	public static final String EXTRA_TEXT = "text";
	public static final String EXTRA_PASSWORD = "password";
	public static final String EXTRA_EMAIL = "email";
	public static final String EXTRA_NUMERIC = "numeric";
	public static final String EXTRA_MAXLENGTH = "maxlength";

	private TordenoEditText m_TextInput;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Resources are looked up by name in the app package, as this package has no R class.
		String app_package = getPackageName();
		setContentView(getResources().getIdentifier("text_input", "layout", app_package));

		Intent intent = getIntent();
		((TextView)findViewById(getResources().getIdentifier("textInputTitle", "id", app_package))).setText(intent.getStringExtra(EXTRA_TITLE));

		// The layout must give this id a TordenoEditText.
		m_TextInput = findViewById(getResources().getIdentifier("textinput", "id", app_package));
		m_TextInput.SetupTextInputModeAndFilters(intent.getBooleanExtra(EXTRA_PASSWORD, false), intent.getBooleanExtra(EXTRA_EMAIL, false),
				intent.getBooleanExtra(EXTRA_NUMERIC, false), intent.getIntExtra(EXTRA_MAXLENGTH, 256));
		// A missing text extra leaves the field empty.
		m_TextInput.setText(intent.getStringExtra(EXTRA_TEXT));
	}

	@Override
	public void finish()
	{
		// The text is sent here, so every path that finishes the screen reports it. That includes
		// Done and, by default, Back.
		TextEnterResult(m_TextInput.getText().toString());
		super.finish();
	}

	public static native void TextEnterResult(String text);
}
