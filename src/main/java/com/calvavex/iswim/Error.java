/*
 * Shows a network-failure alert on a given activity; the alert's OK button opens Menu and finishes
 * that activity.
 */
package com.calvavex.iswim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

public class Error implements DialogInterface.OnClickListener {
	/**
	 * The activity the alert belongs to, started from and finished on OK.
	 */
	private Activity ctx;
	
	public Error(Activity ctx) {
		this.ctx = ctx;
	}

	static public void networkError(Activity ctx) {
		AlertDialog.Builder b = new AlertDialog.Builder(ctx);
		
		b.setTitle("Network error");
		b.setMessage("Failed to connect to swimclub.example");
		
		b.setPositiveButton("Ok", new Error(ctx));
		
		b.show();
	}

	public void onClick(DialogInterface dialog, int which) {
		// Menu is started before ctx finishes.
		Intent intent = new Intent(ctx, Menu.class);
		ctx.startActivity(intent);
		ctx.finish();
	}
}
