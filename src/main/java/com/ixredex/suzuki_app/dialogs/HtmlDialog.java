/*
 * Shows HTML content with a title in a custom dialog layout, inflated once in the constructor.
 * setHTML, setTitle and setPositiveButton look their views up in that stored root, so they can be
 * called before the dialog is shown.
 */
package com.ixredex.suzuki_app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;

public class HtmlDialog extends Dialog {

    /**
     * Root of the inflated layout, set in init so every setter can find its child views.
     */
    private LinearLayout view;

    public HtmlDialog(Context context) {
        super(context);
        init();
    }

    private void init() {

        requestWindowFeature(1025);

        view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_html, null);

        setContentView(view);
    }

    public void setHTML(String html) {
        WebView webView = view.findViewById(R.id.html_webview);
        // Loaded as given, not as URL-encoded data, so '#' and '%' stay text; non-ASCII text in
        // the HTML decodes as UTF-8.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * An overload taking String, so String arguments land here rather than in
     * Dialog.setTitle(CharSequence). It writes to the layout's title view, not to the window
     * title.
     */
    public void setTitle(String title) {
        TextView titleView = view.findViewById(R.id.html_dialog_title);
        titleView.setText(title);
    }

    /**
     * The OK button becomes visible only once this is called. A click reports BUTTON_POSITIVE to
     * the listener, if there is one, and then dismisses in either case.
     */
    public void setPositiveButton(final DialogInterface.OnClickListener listener) {
        view.findViewById(R.id.ok).setVisibility(View.VISIBLE);
        view.findViewById(R.id.ok).setOnClickListener(view -> {
            if(listener != null) {
                listener.onClick(HtmlDialog.this, Dialog.BUTTON_POSITIVE);
            }
            dismiss();
        });
    }
}
