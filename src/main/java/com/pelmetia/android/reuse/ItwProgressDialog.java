/*
 * A progress dialog that the back key cannot close and that shows no count or percent text.
 */
package com.pelmetia.android.reuse;

import android.app.ProgressDialog;
import android.content.Context;

public class ItwProgressDialog extends ProgressDialog {
	@Override
	public void onBackPressed() {
	}

	public ItwProgressDialog(Context context) {
		super(context);
		this.setProgressNumberFormat(null);
		this.setProgressPercentFormat(null);
	}

}
