/*
 * Builds a mailto view intent for a support mail with its subject and address taken from string
 * resources. When at least one of manufacturer, model, CPU ABI or OS release is known, it attaches
 * a device-info body as EXTRA_TEXT. The private helpers turn a value into text and count it as
 * known only when it has a visible character and is not "unknown" in any case.
 */
package com.ixredex.suzuki_app.utility;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;

import java.io.IOException;
import java.util.Date;
import java.util.zip.ZipFile;

public class Support {

	public static Intent getSupportIntent(Activity activity) {
		final Intent support = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"
				+ activity.getString(R.string.rating_negative_mail)));
		support.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.rating_negative_mail_subject));

		// Each Build value passes known() on its own, so a device reporting "unknown" for its
		// model still lists its manufacturer.
		final boolean hasManufacturer = known(Build.MANUFACTURER), hasModel = known(Build.MODEL), hasCpuAbi = known(Build.CPU_ABI), hasOsVersion = known(Build.VERSION.RELEASE);

		if (hasManufacturer || hasModel || hasCpuAbi || hasOsVersion) {
			final StringBuilder text = new StringBuilder(200);

			// Two line breaks come before the header, so the body opens with empty lines and the
			// device info follows.
			text.append("\n\n").append(activity.getString(R.string.device_info_header)).append('\n');

			if (hasManufacturer || hasModel) {
				text.append("\nModel:");
				if (hasManufacturer)
					text.append(' ').append(Build.MANUFACTURER);
				if (hasModel)
					text.append(' ').append(Build.MODEL);
			}

			if (hasCpuAbi) {
				text.append("\nCPU/ABI: ");
				if (hasCpuAbi)
					text.append(Build.CPU_ABI);

			}

			if (hasOsVersion) {
				text.append("\nSystem Version: ");
				text.append(Build.VERSION.RELEASE);
			}

			// A failed version lookup is only logged, and the block is attached without the App
			// Version line.
			try {
				PackageManager manager = activity.getPackageManager();
				PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
				int versionCode = info.versionCode;
				text.append("\nApp Version: ");
				text.append(Integer.toString(versionCode));
			} catch (Exception e) {
				e.printStackTrace();
			}

			support.putExtra(Intent.EXTRA_TEXT, text.toString());
		}

		return support;
	}

	private static String string(Object o) {
		return charSequence(o).toString();
	}

	/**
	 * A TextView is replaced by its text, any other object by its toString, and null by "".
	 */
	private static CharSequence charSequence(Object o) {
		if (o instanceof TextView) {
			o = ((TextView)o).getText();
		}

		if (o instanceof CharSequence) {
			return (CharSequence)o;
		}

		if (o != null) {
			return o.toString();
		}

		return "";
	}

	private static boolean printable(Object o) {
		if (o != null) {
			final CharSequence s = charSequence(o);

			// Scans from the end for any char with code 33 or higher other than 255, so "" and "
			// " count as not printable but " A" does.
			for (int i = s.length() - 1; i >= 0; --i) {
				if (s.charAt(i) >= 33 && s.charAt(i) != 255) {
					return true;
				}
			}
		}

		return false;
	}

	private static Date timestamp(Activity activity) {
		try (final ZipFile f = new ZipFile(activity.getApplicationInfo().sourceDir)) {
			return new Date(f.getEntry("classes.dex").getTime());
		} catch (IOException e) {
			return null;
		}
	}
	
	private static boolean known(Object o) {
		return printable(o) && !string(o).equalsIgnoreCase("unknown");
	}

}
