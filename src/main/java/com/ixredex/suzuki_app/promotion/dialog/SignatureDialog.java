/*
 * Shows a dialog in which the user draws a signature by touch, and hands the result to an
 * OnSignatureListener: the bitmap on OK, null on cancel. Touch events extend one Path, which is
 * redrawn in full onto a bitmap shown by an ImageView. The dialog must be opened through show,
 * because show stores the dialog that onTouch and onClick use and reroutes the buttons to onClick.
 */
package com.ixredex.suzuki_app.promotion.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixredex.suzuki_app.R;

public final class SignatureDialog extends AlertDialog.Builder implements View.OnClickListener, View.OnTouchListener {

    private final Paint paint;
    private final Path path;
    private AlertDialog alertDialog;
    private ImageView signatureView;
    private Bitmap signatureBitmap;
    private Canvas signatureCanvas;

    private OnSignatureListener signatureListener;

    public SignatureDialog(final Context context, int width, int height,  OnSignatureListener signatureListener) {
        super(context);
        path = new Path();
        paint = new Paint();
        this.signatureListener = signatureListener;

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);

        signatureView = new ImageView(context);
        signatureView.setBackgroundColor(Color.WHITE);
        signatureView.setOnTouchListener(this);

        FrameLayout container = new FrameLayout(context);
        // An empty child with the requested width and zero height makes the container at least
        // that wide, while the drawing view fills that width at the given height.
        container.addView(new View(context), new FrameLayout.LayoutParams(width, 0));
        container.addView(signatureView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));

        setTitle(R.string.signature);
        setView(container);
        setPositiveButton(R.string.ok, null);
        setNegativeButton(R.string.cancel, null);
        setNeutralButton(R.string.delete, null);
    }

    @Override
    public AlertDialog show() {
        alertDialog = super.show();
        // A listener set on the button itself replaces AlertDialog's default click handling, so
        // the dialog no longer closes by itself; onClick decides when to dismiss.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
        // the delete button is enabled once drawing has started
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(null);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(this);
        return alertDialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.button1: 
            	// With nothing drawn, a separate warning dialog appears and the signature dialog
            	// stays open.
            	if (path.isEmpty()) {
            		new AlertDialog.Builder(getContext())
            			.setTitle(R.string.caution)
            			.setMessage(R.string.please_sign)
            			.setNeutralButton(R.string.ok, null)
            			.show();
            	}
            	else {
            		if (signatureListener != null) {
                        signatureListener.onSignature(signatureBitmap);
                    }
            		alertDialog.dismiss();
            	}
            	break;
            case android.R.id.button2: 
            	if (signatureListener != null) {
            		signatureListener.onSignature(null);
            	}
            	alertDialog.dismiss();
            	break;
            case android.R.id.button3: 
            	// The bitmap is certain to exist here, because this button gets its listener only
            	// once the bitmap has been created.
            	path.reset();
            	signatureBitmap.eraseColor(Color.TRANSPARENT);
    			signatureView.invalidate();
            	break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (signatureBitmap == null) {
                    // The bitmap is created on the first touch, when the view has been laid out
                    // and its size is known.
                    signatureBitmap = Bitmap.createBitmap(signatureView.getWidth(), signatureView.getHeight(), Bitmap.Config.ARGB_8888);
                    signatureCanvas = new Canvas(signatureBitmap);
                    signatureView.setImageBitmap(signatureBitmap);
                    alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(this);
                }
                // Starting 2 pixels above the touch point gives the segment drawn by the
                // fall-through a length, so a single tap leaves a short mark.
                path.moveTo(x, y - 2);
                // fall through to draw the first segment
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                // Each event clears the bitmap and redraws the whole path, so the image always
                // matches the path.
                signatureBitmap.eraseColor(Color.TRANSPARENT);
                signatureCanvas.drawPath(path, paint);
                signatureView.invalidate();
                break;
        }
        return true;
    }

    public interface OnSignatureListener {
        void onSignature(Bitmap signature);
    }

}
