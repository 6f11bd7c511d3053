/*
 * Stand-in for the support library's alert dialog, which no reachable registry serves: it hands
 * on to android.app.AlertDialog. Its builder a: a(String) title, a() not cancelable, a(View)
 * content, b(String) message, a / b(String, listener) positive / negative button, b() creates,
 * c() creates and shows.
 */
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class b {
    private final AlertDialog dialog;

    b(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class a {
        private final AlertDialog.Builder builder;

        public a(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public a a(String title) {
            builder.setTitle(title);
            return this;
        }

        public a a() {
            builder.setCancelable(false);
            return this;
        }

        public a a(View view) {
            builder.setView(view);
            return this;
        }

        public a b(String message) {
            builder.setMessage(message);
            return this;
        }

        public a a(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public a b(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public b b() {
            return new b(builder.create());
        }

        public b c() {
            b dialog = b();
            dialog.show();
            return dialog;
        }
    }
}
