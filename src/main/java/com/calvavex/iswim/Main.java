/*
 * Sign-in screen. The button passes the login and password fields to login, which sends them to
 * the server and parses the XML reply with LoginHandler; that handler fills Ctx.login and
 * Ctx.cookie. A failed sign-in shows an error text. A successful one saves the context if the
 * remember box is ticked and closes the activity.
 */
package com.calvavex.iswim;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Main extends Activity implements View.OnClickListener {

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		Button butSignIn = (Button) findViewById(R.id.buttonSignIn);
		butSignIn.setOnClickListener(this);
	}
	
	public static boolean login(String login, String pass, Activity v)
	{
		// Clearing both first means a failed or interrupted attempt leaves no one signed in.
		Ctx.login = null;
		Ctx.cookie = null;
		LoginHandler loginHandler = new LoginHandler();
		
		try {
			// Both values are URL-encoded, so characters such as & or spaces cannot break the
			// query.
			URL url = new URL("http://www.swimclub.example/nav.cgi?pseudo=" + URLEncoder.encode(login) + "&mdp=" + URLEncoder.encode(pass) + "&xml");

			InputStream is = url.openStream();

			InputSource input = new InputSource(is);
			input.setEncoding("UTF-8");

			/* real parsing */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(loginHandler);
			xr.parse(input);
			is.close();
		}
		catch (IOException e) {
			// Both catches fall through to return loginHandler.success, which stays false unless
			// the handler already read a success.
			Error.networkError(v);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return loginHandler.success;
	}

	public void onClick(View v) {
		EditText formLogin = (EditText)findViewById(R.id.EditTextLogin);
		EditText formPass = (EditText)findViewById(R.id.EditTextPassword);
		Editable login = formLogin.getText();
		Editable pass = formPass.getText();

		// A network failure also lands here, so the credentials message shows under the network
		// dialog.
		if (!login(login.toString(), pass.toString(), this)) {
			TextView tv = (TextView) findViewById(R.id.TextViewLoginError);
			tv.setText(R.string.login_errorincorrectcredentials);
		}
		else {
			/* save */
			CheckBox cb = (CheckBox) findViewById(R.id.chkRememberPassword);

			// Ctx.saveCtx runs only after a successful sign-in and only when the box is ticked.
			if (cb.isChecked())
				Ctx.saveCtx(this);
			
			// Closing returns to the starting screen; Menu's onResume redraws its buttons for the
			// new login.
			finish();
		}
	}
}
