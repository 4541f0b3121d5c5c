/*
 * Renders the launched Menu's whole window into an ARGB bitmap with Robolectric's native graphics,
 * saves it as a PNG, then walks the view tree depth first to print each TextView's text.
 */
package com.calvavex.iswim;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import club.ServeurClub;

/* The README's start: with the club service's replacement running (stubs/club), launches the
 * app as Android's launcher would, writes a screenshot of its screen to target/menu.png and prints
 * the texts that it shows. It asserts nothing, so the test run leaves it out (see pom.xml). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Demarrage {

	@Test
	public void demarrer() throws Exception {
		ServeurClub club = ServeurClub.demarrer();
		Activity menu = Hote.lancer();
		View ecran = menu.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so the window must have its size by the
		// time lancer returns.
		Bitmap image = Bitmap.createBitmap(ecran.getWidth(), ecran.getHeight(), Bitmap.Config.ARGB_8888);
		ecran.draw(new Canvas(image));
		try (FileOutputStream png = new FileOutputStream("target/menu.png")) {
			image.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Screenshot: target/menu.png");
		afficher(ecran);
		club.arreter();
	}

	static void afficher(View vue) {
		// Buttons are TextViews, so their labels print too; other leaves are skipped and groups
		// recurse in child order.
		if (vue instanceof TextView)
			System.out.println(((TextView) vue).getText());
		else if (vue instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++)
				afficher(((ViewGroup) vue).getChildAt(i));
	}
}
