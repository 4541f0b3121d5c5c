/*
 * Shows one month's graph as an image downloaded over HTTP for Ctx.login, with buttons to step to
 * the previous or next month. onCreate wires both buttons to onClick, which moves the year/month
 * pair and then calls updateRender. Every render downloads, decodes and rescales a fresh bitmap,
 * with no caching.
 */
package com.calvavex.iswim;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

public class DailyGraph extends Activity implements View.OnClickListener {
	/**
	 * month runs from 1 to 12, not Calendar's 0 to 11, and goes into the URL unpadded, e.g. year +
	 * "-3".
	 */
	int year, month;

	public DailyGraph() {
		/* initialize to current month and year, month counted from 1 */
		Calendar c = Calendar.getInstance();
		
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March (2) becomes 3 here.
		month = c.get(Calendar.MONTH) + 1;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.daily_graph);
		
		Button butPrev = (Button) findViewById(R.id.ButtonPreviousMonthDailyGraph);
		Button butNext = (Button) findViewById(R.id.ButtonNextMonthDailyGraph);
		
		butPrev.setOnClickListener(this);
		butNext.setOnClickListener(this);
		
		updateRender();
	}
	
	public void updateRender() {
		ImageView iv =(ImageView) findViewById(R.id.ImageViewDailyGraph);

		try {
			URL imurl = new URL("http://www.swimclub.example/seances/user_graph/" + Ctx.login + "/" + year + "-" + month + ".png!lang=" + Ctx.lang + "&background=no");
			InputStream imis = imurl.openStream();
			Bitmap bm = BitmapFactory.decodeStream(imis);
			imis.close();
			// decodeStream returns null on data it cannot decode; throwing IOException sends that
			// case to the network-error dialog.
			if (bm == null) throw new IOException();

			Display screen = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int width = screen.getWidth();
			int height = screen.getHeight();

			// Stretches the image to the full display size whatever its own aspect ratio.
			bm = Bitmap.createScaledBitmap(bm, width, height, true);

			iv.setImageBitmap(bm);
		}
		catch (IOException e) {
			Error.networkError(this);
		}
		catch (Exception e) {
			// Failures other than IOException, such as runtime exceptions from decoding or
			// scaling, close the activity.
			e.printStackTrace();
			finish();
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.ButtonPreviousMonthDailyGraph) {
			// The month wraps across years: previous from month 1 of year Y gives month 12 of Y-1,
			// and next from 12 gives 1 of Y+1.
			if (month == 1) {
				month = 12;
				year--;
			} else {
				month--;
			}
		} else if (v.getId() == R.id.ButtonNextMonthDailyGraph) {
			if (month == 12) {
				month = 1;
				year++;
			} else {
				month++;
			}
		}

		// Runs for any clicked view, so an unknown id just reloads the same month.
		updateRender();
	}
}
