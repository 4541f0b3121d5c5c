/*
 * Main menu whose buttons depend on whether Ctx.login is set. onCreate calls Ctx.initCtx before
 * building the layout, and onResume redraws, so returning from sign-in updates the buttons. The
 * sign-out button also serves for sign-in: it clears Ctx.login and Ctx.cookie when someone is
 * signed in, and opens Main otherwise.
 */
package com.calvavex.iswim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Menu extends Activity implements View.OnClickListener {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before updateRender reads Ctx.login.
        Ctx.initCtx(this);
        
        setContentView(R.layout.menu);
		updateRender();
    }
    
    public void onClick(View v) {
    	Intent intent = null;

    	if (v.getId() == R.id.ButtonSignOut) {
    		// Signing out only clears the local fields and redraws; no request is sent.
    		if (Ctx.login != null) {
    			Ctx.login = null;
    			Ctx.cookie = null;
    			updateRender();
    		}
    		else
    			intent = new Intent(this, Main.class);
    	}
    	else if (v.getId() == R.id.ButtonFind)
    		intent = new Intent(this, Arround.class);
    	else if (v.getId() == R.id.ButtonSessions)
    		intent = new Intent(this, Seances.class);
    	else if (v.getId() == R.id.ButtonMenuSubscribe)
    		intent = new Intent(this, Subscribe.class);

    	// intent stays null after a sign-out, so nothing is started.
    	if (intent != null)
    		startActivity(intent);
    }
    
    public void onResume() {
    	super.onResume();
    	updateRender();
    }
    
    public void updateRender() {
		Button butSessions = (Button) findViewById(R.id.ButtonSessions);
		Button butFind = (Button) findViewById(R.id.ButtonFind);
		Button butSignOut = (Button) findViewById(R.id.ButtonSignOut);
		Button butAddSwimmingPool = (Button) findViewById(R.id.ButtonSuggestSwimmingPool);
		Button butSubscribe = (Button) findViewById(R.id.ButtonMenuSubscribe);

		// Signed out: sessions are disabled and subscribe is enabled; signed in: the reverse, with
		// the login appended to the sign-out label.
		if (Ctx.login == null) {
			butSignOut.setText(R.string.buton_signin);
			butSessions.setClickable(false);
			butSubscribe.setOnClickListener(this);
			butSubscribe.setClickable(true);
		}
		else {
			butSignOut.setText(getString(R.string.buton_signout) + " " + Ctx.login);
			butSessions.setClickable(true);
			butSessions.setOnClickListener(this);
			butSubscribe.setClickable(false);
		}

		// Runs on every redraw; setting a listener again replaces the previous one.
		butAddSwimmingPool.setOnClickListener(this);
		butSignOut.setOnClickListener(this);
		butFind.setOnClickListener(this);
    }
}
