/*
 * Registration screen. onClick checks the form locally, sends the account fields as URL-encoded
 * query parameters, and parses the XML reply with SubscribeHandler. On success it logs in with the
 * same credentials, saves the context and closes the window. Otherwise it shows the handler's
 * error text in the error TextView. Each check returns at the first failure, so only one message
 * is shown at a time.
 */
package com.calvavex.iswim;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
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

public class Subscribe extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe);
		Button bt = (Button)findViewById(R.id.buttonSubscribe);
		bt.setOnClickListener(this);
		
	}

	/**
	 * Checks run in this order: login length 3 to 15, password length 3 to 15, password match,
	 * then city of at least 2 characters; email is not checked locally. Lengths count chars, so
	 * "ab" is too short and a 16-character login is too long.
	 */
	public void onClick(View v) {
		String login = ((EditText)findViewById(R.id.EditTextSubscribeUsername)).getText().toString();
		String pass1 = ((EditText)findViewById(R.id.EditTextSubscribePassword1)).getText().toString();
		String pass2 = ((EditText)findViewById(R.id.EditTextSubscribePassword2)).getText().toString();
		String email = ((EditText)findViewById(R.id.EditTextSubscribeEmail)).getText().toString();
		String city = ((EditText)findViewById(R.id.EditTextSubscribeCity)).getText().toString();
		
		DatePicker dp_bd = (DatePicker)findViewById(R.id.SubscribeBirthdate);
		int jj=dp_bd.getDayOfMonth();
		// DatePicker months are 0-based
		int mm=dp_bd.getMonth()+1;
		int aaaa=dp_bd.getYear();		

		TextView error = (TextView)findViewById(R.id.TextViewSubscribeError);
		if(login.length()<3) {
			error.setText(R.string.subscribe_errorlogintooshort);
			return;
		} else if(login.length()>15) {
			error.setText(R.string.subscribe_errorlogintoolong);
			return;
		}
		
		if(pass1.length()>15) {
			error.setText(R.string.subscribe_errorpasswordtoolong);
			return;
		} else if(pass1.length()<3) {
			error.setText(R.string.subscribe_errorpasswordtooshort);
			return;
		} else if(!pass1.equals(pass2)) {
			error.setText(R.string.subscribe_errorpasswordmissmatch);
			return;
		}

		if(city.length()<2) {
			error.setText(R.string.subscribe_errorcitymissing);
			return;
		}

		
		// Builds dd/MM/yyyy with zero padding for day and month. For 5 March 1990, jj=5 and mm=3
		// give "05/03/1990"; the mixed String and int ternaries become text through the
		// concatenation.
		String date_naissance=
			(jj<10?"0"+jj:jj)+"/"+
			(mm<10?"0"+mm:mm)+"/"+
			aaaa;
		

		
		
		// 	XML Reader
        SubscribeHandler subscribeHandler = new SubscribeHandler();
		try {
			// The one-argument URLEncoder.encode uses the platform default charset. The slashes in
			// the date become %2F and spaces in the city become '+'.
			email=URLEncoder.encode(email);
			date_naissance=URLEncoder.encode(date_naissance);
			city=URLEncoder.encode(city);
			URL url = new URL("http://www.poolsite.example/inscription.cgi?"+
					"pseudo="+URLEncoder.encode(login)+
					"&mdp="+URLEncoder.encode(pass1)+
					"&email="+email+
					"&jdn="+date_naissance+
					"&ville="+city+
					"&valider=true&xml");
			// No cookie is sent here; the request carries only the query parameters.
			InputStream is=url.openStream();
			InputSource input = new InputSource(is);
			input.setEncoding("UTF-8");
			SAXParserFactory spf = SAXParserFactory.newInstance();
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();
	        xr.setContentHandler(subscribeHandler);
	        xr.parse(input);
	        is.close();
	        
		} catch (IOException e) {
			Error.networkError(this);
		} catch (Exception e) {
			e.printStackTrace();
		}			
		// Ending XML Reader
		
		
		if(!subscribeHandler.success) {
			error.setText(R.string.subscribe_errorloginreserved);
			error.setText(subscribeHandler.err);
		} else {
			// Login & save context
			Main.login(login, pass1, this);
			Ctx.saveCtx(this);
			// Finish subscription window
			finish();
		}
	}

}
