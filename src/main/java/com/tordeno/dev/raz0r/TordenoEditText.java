/*
 * Provides a single-line text field whose keyboard type and allowed characters are set by one
 * call, and which closes its TextEnter host when the user finishes input.
 * SetupTextInputModeAndFilters picks one mode, checked in the order numeric, password, email, then
 * plain text. Each mode installs a length filter plus a per-character filter, replacing any
 * earlier filters. The character filters are LoginFilter subclasses, which drop disallowed
 * characters from typed or pasted text rather than rejecting the whole edit.
 */
package com.tordeno.dev.raz0r;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.LoginFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TordenoEditText extends EditText {
    public TordenoEditText(Context context) {
        super(context);
        InitControl();
    }

    public TordenoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitControl();
    }

    public TordenoEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        InitControl();
    }

    /**
     * When several flags are true the first branch wins, so IsNumeric overrides IsPassword;
     * MaxLength caps the text, and 0 accepts none.
     */
    public void SetupTextInputModeAndFilters(boolean IsPassword, boolean IsEmail, boolean IsNumeric, int MaxLength) {
        RazorNativeActivity.Debug("isPassword=" + IsPassword);
        RazorNativeActivity.Debug("isEmail=" + IsEmail);
        InputFilter[] localFilters = new InputFilter[2];

        if(IsNumeric) {
            // Only the class bits are replaced, keeping variation and flag bits already set.
            setInputType((getInputType() & ~InputType.TYPE_MASK_CLASS) | InputType.TYPE_CLASS_NUMBER);

            localFilters[0] = new InputFilter.LengthFilter(MaxLength);

            // Restrict to 0-9
            LoginFilter.UsernameFilterGeneric AllowedFilter = new LoginFilter.UsernameFilterGeneric() {
                public boolean isAllowed(char c) {
                    return Character.isDigit(c);
                }
            };
            localFilters[1] = AllowedFilter;
        }
        else if(IsPassword) {
            // Set the password flag
            setInputType(getInputType() | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            localFilters[0] = new InputFilter.LengthFilter(MaxLength);

            // Restrict any whitespace etc
            LoginFilter.UsernameFilterGeneric AllowedFilter = new LoginFilter.UsernameFilterGeneric() {
                public boolean isAllowed(char c) {
                    boolean whitespace = Character.isWhitespace(c);
                    boolean undefined = !Character.isDefined(c);    // doesn't have a meaning in Unicode
                    return (!whitespace && !undefined);
                }
            };
            localFilters[1] = AllowedFilter;
        }
        else if(IsEmail) {
            // Clear the password flag
            setInputType(getInputType() & ~(InputType.TYPE_TEXT_VARIATION_PASSWORD));
            
            localFilters[0] = new InputFilter.LengthFilter(MaxLength);

            // RFC 5322 characters, plus '@' and '.'
            LoginFilter.UsernameFilterGeneric AllowedFilter = new LoginFilter.UsernameFilterGeneric() {
                public boolean isAllowed(char c) {
                    boolean allowed;

                    switch(c) {
                        case '!':
                        case '#':
                        case '$':
                        case '%':
                        case '&':
                        case '\'':
                        case '*':
                        case '+':
                        case '-':
                        case '.':
                        case '/':
                        case '=':
                        case '?':
                        case '@':
                        case '^':
                        case '_':
                        case '`':
                        case '{':
                        case '|':
                        case '}':
                        case '~':
                            allowed = true;
                            break;
                        default:
                            // Character.isLetterOrDigit accepts letters of any script, so 'é'
                            // passes as well as 'a' and '7'.
                            allowed = Character.isLetterOrDigit(c);
                            break;
                    }

                    return allowed;
                }
            };

            localFilters[1] = AllowedFilter;
        }
        else    // !IsPassword
        {
            // Plain text without suggestions, and clear the password flag
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            setInputType(getInputType() & ~(InputType.TYPE_TEXT_VARIATION_PASSWORD));
            localFilters[0] = (new InputFilter.LengthFilter(MaxLength));

            // Restrict to printable ASCII (and DEL)
            LoginFilter.UsernameFilterGeneric AllowedFilter = new LoginFilter.UsernameFilterGeneric() {
                public boolean isAllowed(char c) {
                    // Characters from space (32) through 127 pass, so 'A' is kept while a tab or
                    // 'é' is dropped.
                    if (c < 32 || c >= 128) {
                        return false;
                    }
                    return true;
                }
            };
            localFilters[1] = AllowedFilter;
        }

        // Every branch fills both slots, so the array never holds a null filter.
        setFilters(localFilters);
    }

    private void InitControl() {
        // The LinearLayout params span the parent's width and fit the content's height.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setLines(1);

        // Keep input on a single line
        setSingleLine(true);

        // On an editor action, close the TextEnter activity
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                boolean handled = false;

                // IME_NULL is what a hardware Enter key reports, so Enter ends input just like the
                // keyboard's Go, Next or Done.
                if(	(actionId == EditorInfo.IME_NULL) ||
                    (actionId == EditorInfo.IME_ACTION_GO) ||
                    (actionId == EditorInfo.IME_ACTION_NEXT) ||
                    (actionId == EditorInfo.IME_ACTION_DONE)
                    ) {
                    handled = true;
                    // The exact-class test matches only a context that is a TextEnter itself, not
                    // a subclass or a wrapper; in any other host the action is consumed without
                    // closing anything.
                    if((getContext().getClass()).equals(TextEnter.class)) {
                        ((TextEnter)getContext()).finish();
                    }
                }
                // Returning true for these actions stops the default handling, such as moving
                // focus to the next field.
                return handled;
            }
        });
    }

}
