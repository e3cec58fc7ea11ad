/*
 * An EditText whose soft keyboard gets an action key: when the input connection is created, the
 * editor options are rewritten before the keyboard reads them.
 */
package com.pellevel.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class MultiLineEditText extends EditText {

    public MultiLineEditText(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
	InputConnection connection = null;

	try {
	    connection = super.onCreateInputConnection(outAttrs);
	    int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
	    // The test matches any action sharing bits with DONE, not just DONE itself: NEXT is 5, and
	    // 5 & 6 = 4, so it too is replaced by DONE.
	    if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {
		// clear the existing action
		outAttrs.imeOptions ^= imeActions;
		// set the DONE action
		outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
	    }
	    if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
		outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	}
	return connection;
    }

}
