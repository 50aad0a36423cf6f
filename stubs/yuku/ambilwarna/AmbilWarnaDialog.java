// Stand-in for the AmbilWarna colour picker, whose served form lacks the listener method a(int)
// that the app calls: a dialog with hue, saturation and value bars over a swatch, starting on the
// given colour. OK hands the chosen colour to a(int); cancelling hands nothing.
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class AmbilWarnaDialog {

	public interface OnAmbilWarnaListener {
		void a(int color);
	}

	final AlertDialog dialog;

	public AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener) {
		final float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		final View swatch = new View(context);
		swatch.setMinimumHeight(96);
		swatch.setBackgroundColor(color);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(swatch);
		// Bar 0 is the hue in degrees, bars 1 and 2 the saturation and value in percent.
		for (int i = 0; i < 3; i++) {
			final int channel = i;
			final float unit = i == 0 ? 1f : 0.01f;
			SeekBar bar = new SeekBar(context);
			bar.setMax(i == 0 ? 360 : 100);
			bar.setProgress(Math.round(hsv[i] / unit));
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					hsv[channel] = progress * unit;
					swatch.setBackgroundColor(Color.HSVToColor(hsv));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			layout.addView(bar);
		}
		dialog = new AlertDialog.Builder(context).setView(layout)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						listener.a(Color.HSVToColor(hsv));
					}
				}).setNegativeButton("Cancel", null).create();
	}

	public void show() {
		dialog.show();
	}
}
